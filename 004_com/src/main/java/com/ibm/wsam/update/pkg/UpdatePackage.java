/*
 * Opens an update zip rooted at itcam/update and, on construction, deserializes its update.def
 * entry into an UpdateDefinition. It marks the package as a DC update when
 * dc/Installer-DC/etc/bom.dc is present. The constants name in-package paths for the DC and MS
 * installer and home directories.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.InputStream;
import java.io.ObjectInputStream;

public class UpdatePackage extends ZipPackage {
	public static final String INSTALLER_DC_PATH = "dc/Installer-DC";
	public static final String DC_HOME_PATH = "dc/dc_home";
    public static final String INSTALLER_MS_PATH = "ms/Installer-MS";
    public static final String MS_HOME_PATH = "ms/mgmt_home";
	public static final String UPDATE_XML = "update.xml";

    private UpdateDefinition updateDef;
    
    private boolean isDcUpdate;
    
    public UpdatePackage(String fileName) throws UpdateException {
        super(fileName, "itcam/update");
        parseUpdateXml();
        // The check runs only after update.def has been read successfully, so a bad definition
        // aborts construction first.
        isDcUpdate = containsFile(INSTALLER_DC_PATH + "/etc/bom.dc");
    }

    private void parseUpdateXml() throws UpdateException {
        try (InputStream in = openFile("update.def");
        	ObjectInputStream is = new ObjectInputStream(in)) {
            // The entry holds a version string followed by the definition, and the string must be
            // read first to reach the definition. Any failure, including a ClassCastException, is
            // wrapped in an UpdateException.
            String version = (String)is.readObject();
            updateDef = (UpdateDefinition)is.readObject();
		} catch (Exception e) {
            throw new UpdateException("Can''t read update.def: {0}", e);
		}
	}

    public UpdateDefinition getUpdateDefinition() {
        return updateDef;
    }

    public boolean isDcUpdate() {
        return isDcUpdate;
    }
    
    public UpdateVersion getUpdateVersion() {
        // The value is reached through definition, then header, then version.
        return getUpdateDefinition().getHeader().getUpdateVersion();
    }
}
