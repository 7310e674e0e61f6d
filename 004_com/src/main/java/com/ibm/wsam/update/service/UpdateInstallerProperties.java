/*
 * Loads installer.properties from the class path when constructed, then parses its version
 * property into an UpdateVersion that getVersion returns. A missing resource, a missing version or
 * an unparsable version raises InternalError, while an error reading the stream raises
 * UpdateException.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.utils.EnhancedProperties;

import java.io.IOException;
import java.io.InputStream;

/**
 * Contains data read from the <code>installer.properties</code> file packaged
 * as a class resource. It contains information
 * about the update installer including its version.
 */
public class UpdateInstallerProperties extends EnhancedProperties {

    /**
     * Set only by the constructor; package-private, so classes in the same package can read it
     * directly.
     */
    UpdateVersion version;

    public UpdateInstallerProperties() throws UpdateException {
        InputStream is = getClass().getClassLoader().getResourceAsStream(
                "com/ibm/wsam/update/resources/installer.properties");
        // getResourceAsStream returns null instead of throwing when the resource is absent.
        if (is == null) {
            throw new InternalError(
                MessageService.getMessage(
                        "Internal error: {0}", "installer.properties is missing"));
        }
        try {
            this.load(is);
        } catch (IOException e) {
            throw new UpdateException(
                        "Failed to read installer.properties: {0}", e);
        } finally {
            // Runs whether or not loading succeeded; a close failure is swallowed so it cannot
            // replace a load error.
            try {
                is.close();
            } catch (IOException e) {
                // ignore failure to close the resource stream
            }
        }
        String versionString = getProperty("version");
        if (versionString == null) {
            throw new InternalError(
                    MessageService.getMessage(
                            "Internal error: {0}", 
                            "version is missing from installer.properties"));
        }
        // An UpdateException from parsing becomes InternalError, so callers see UpdateException
        // only for read failures.
        try {
            version = new UpdateVersion(versionString);
        } catch (UpdateException e) {
            throw new InternalError(
                    MessageService.getMessage(
                        "Internal error: {0}", 
                        "version in installer.properties is wrong"));
        }
    }

    public UpdateVersion getVersion() {
        return version;
    }
}
