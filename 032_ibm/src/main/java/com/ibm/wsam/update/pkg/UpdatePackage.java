package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.installer.UpdateInstallerProperties;

import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * The class represents the update package for the current product. The
 * package is a ZIP file that contains installation files and an update
 * definition file.
 */
public class UpdatePackage extends ZipPackage {
    /**
     * Defines the path to install the Agent DC
     */
    public static final String INSTALLER_DC_PATH = "dc/Installer-DC";
    /**
     * Defines the path to the DC_Home root
     */
    public static final String DC_HOME_PATH = "dc/dc_home";
    /**
     * Defines the path to install the Agent MS 
     */
    public static final String INSTALLER_MS_PATH = "ms/Installer-MS";
    /**
     * Defines the path to the MS root
     */
    public static final String MS_HOME_PATH = "ms/mgmt_home";
    /**
     * Defines the path in the package where all actions are located.
     */
    public static final String ACTIONS_DIR = "actions";
    /**
     * The name of the XML update definition file in the package.
     */
    public static final String UPDATE_XML = "update.xml";
 
    /**
     * Hold the update definition data
     */
    private UpdateDefinition updateDef;

    /**
     * True if update has DC
     */
    private boolean isDcUpdate;
   
    private static String getZipRoot() {
        String prodName = UpdateInstallerProperties.getInstance()
                .getUpdateInstaller().getProductNameLowerCase();
        return prodName + "/update";
    }

    /**
     * Create the object for a package with a specified name.
     * 
     * @param fileName the name of the package file
     */
    public UpdatePackage(String fileName) throws UpdateException {
        super(fileName, getZipRoot());
        parseUpdateXml();
        isDcUpdate = containsFile(INSTALLER_DC_PATH + "/etc/bom.dc");
    }

    /**
     * Read the serialized update definition (update.def) and populate the
     * update object.
     */
    private void parseUpdateXml() throws UpdateException {
        try (InputStream in = openFile("update.def");
            ObjectInputStream is = new ObjectInputStream(in)) {
            String version = (String) is.readObject();
            updateDef = (UpdateDefinition) is.readObject();
        } catch (Exception e) {
            throw new UpdateException("Can''t read update.def: {0}", e);
        }
    }

    /**
     * @return the update definition object representing the
     *         update.def file.
     */
    public UpdateDefinition getUpdateDefinition() {
        return updateDef;
    }
    
    public boolean isDcUpdate() {
        return isDcUpdate;
    }
    
    /**
     * @return the update version object from the update definition
     */
    public UpdateVersion getUpdateVersion() {
        return getUpdateDefinition().getHeader().getUpdateVersion();
    }
    
    /**
     * @return the update header object from the update definition
     */
    public UpdateHeaderDefinition getUpdateHeader() {
        return getUpdateDefinition().getHeader();
    }
}
