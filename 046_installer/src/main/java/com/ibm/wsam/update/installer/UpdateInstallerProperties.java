/*
 * Loads installer settings from a properties resource on the classpath and exposes them through
 * one lazily created shared instance. The constructor reads the resource, parses the required
 * version, and builds the UpdateInstaller implementation named in the properties. A missing
 * resource, a missing key or any parse or construction failure becomes an InternalError. Getters
 * then return the stored values, while minorUpdateVersion is parsed anew on each call.
 */
package com.ibm.wsam.update.installer;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.utils.EnhancedProperties;

import java.io.IOException;
import java.io.InputStream;

public class UpdateInstallerProperties extends EnhancedProperties {
    /**
     * Shared instance; null until the first getInstance call creates it.
     */
    static UpdateInstallerProperties instance;

    UpdateVersion version;
    String prodNameLowerCase;
    String prodName;
    UpdateInstaller updateInstaller;

    /**
     * Private so that instances come only through getInstance; every failure is raised as an
     * unchecked InternalError.
     */
    private UpdateInstallerProperties() {
        InputStream is = getClass().getClassLoader().
            getResourceAsStream("com/ibm/wsam/update/resources/installer.properties");

        if (is == null) {
            throw new InternalError(
                MessageService.getMessage( "Internal error: {0}", "installer.properties is missing") );
        }

        try {
            load(is);
        } catch ( IOException e ) {
            throw new InternalError(
                MessageService.getMessage( "Failed to read installer.properties: {0}", e) );
        } finally {
            // Runs in finally, so the stream is closed whether or not load succeeded; a failure to
            // close is ignored.
            try { is.close();} catch (IOException e1) { ; }
        }

        // A value that UpdateVersion rejects is reported as a wrong version, and the parser's own
        // message is dropped.
        String versionString = getRequiredProperty("version");
        try {
            this.version = new UpdateVersion(versionString);
        } catch ( UpdateException e ) {
            throw new InternalError( MessageService.getMessage("Internal error: {0}",
                    "version in installer.properties is wrong") );
        }

        try {
            // The named class is loaded reflectively and built with its no-argument constructor; a
            // missing class, a failed construction or a type that is not an UpdateInstaller all
            // end in the catch below.
            Class updateInstallerClass =
                    Class.forName( getRequiredProperty("updateInstallerClass") );
            updateInstaller = (UpdateInstaller) updateInstallerClass.newInstance();
        } catch ( Exception e ) {
            throw new InternalError( MessageService.getMessage("Internal error: {0}",
                    "can't create UpdateInstaller: " + e.getMessage()) );
        }
    }

    /**
     * Unlike getProperty, which returns null for an absent key, this throws an InternalError
     * naming the key.
     */
    private String getRequiredProperty( String name ) {
        String val = getProperty( name );
        if ( val == null ) {
            throw new InternalError( MessageService.getMessage("Internal error: {0}",
                    "missing property: " + name) );
        }
        return val;
    }

    public static UpdateInstallerProperties getInstance() {
        if ( instance == null ) {
            instance = new UpdateInstallerProperties();
        }
        return instance;
    }

    public UpdateVersion getVersion() {
        return version;
    }

    public UpdateInstaller getUpdateInstaller() {
        return updateInstaller;
    }

    public String getBuildDate() {
        // Returns a fixed default when buildDate is absent.
        return getProperty("buildDate", "07/05/13");
    }

    /**
     * The lowest update version this installer can install (property minorUpdateVersion).
     */
    public UpdateVersion getMinorUpdateVersion() {
        // Not cached, so each call looks up and parses the property again.
        try {
            return new UpdateVersion( getRequiredProperty("minorUpdateVersion") );
        } catch ( UpdateException e ) {
            throw new InternalError( MessageService.getMessage("Internal error: {0}",
                    "minorUpdateVersion in installer.properties is wrong") );
        }
    }

}
