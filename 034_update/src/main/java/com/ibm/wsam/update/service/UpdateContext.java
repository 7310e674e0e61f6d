package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.util.Properties;

/**
 * The UpdateContext is a common area to hold core information about the
 * environment.
 * 
 */
public interface UpdateContext {

    // Input property names
    public static final String PRODUCT_LOCATION_PROPERTY = "product.location";

    /**
     * Name of the input property holding the location of the updates.
     */
    public static final String PROP_UPDATES_LOCATION = "updates.location";

    /**
     * Takes VAL_UNINSTALL_UPDATES_ALL or VAL_UNINSTALL_UPDATES_LAST as its value.
     */
    public static final String PROP_UNINSTALL_UPDATES = "uninstall.updates";

    // New Input property names
    public static final String UPDATE_VE_APP_NAME = "updateVe.appName";

    public static final String DMGR_HOST_PROPERTY = "dmgr.host";

    public static final String DMGR_PORT_PROPERTY = "dmgr.port";

    public static final String DMGR_CONN_TYPE_PROPERTY = "dmgr.connection.type";

    public static final String DMGR_USER_PROPERTY = "dmgr.user";

    /**
     * Input property holding the password for the dmgr connection.
     */
    public static final String DMGR_PASSWORD_PROPERTY = "dmgr.password";

    public static final String PROP_WLS_LIBRARY_FILE = "wls.library";

    /**
     * Copied to INSTALL_VE for pre-DC installs.
     */
    public static final String UPDATE_VE = "updateVe";

    /**
     * Copied to WAS_HOME for pre-DC installs, where it drives WAS version detection.
     */
    public static final String UPDATE_VE_WAS_HOME = "updateVe.wasHome";

    public static final String UPDATE_DB = "updateDb";

    // values for prop uninstall.updates
    public static final String VAL_UNINSTALL_UPDATES_ALL = "all";

    public static final String VAL_UNINSTALL_UPDATES_LAST = "last";

    // Constants for the action.
    public final static int ACTION_PREPARE_INSTALL = 0; // prepare install

    public final static int ACTION_PREPARE_UNINSTALL = 1; // prepare uninstall

    public final static int ACTION_INSTALL = 2; // install update

    public final static int ACTION_UNINSTALL = 3; // uninstall update

    public final static int ACTION_ROLLBACK_INSTALL = 4; // rollback failed
                                                         // installation

    public final static int ACTION_ROLLBACK_UNINSTALL = 5; // rollback failed
                                                           // uninstallation

    /**
     * Return's the input properties that are passed in which can be set at
     * runtime
     * 
     * @return the Input properties
     */
    public Properties getInputProperties();

    /**
     * Return's the Input property given the key. If it doesn't exist this will
     * throw an exception
     * 
     * @param key
     *                  The Key to for the input property.
     * @return the input property value
     */
    public String getRequiredInputProperty(String key) throws UpdateException;

    /**
     * Returns the Input property with the associated key. If it doesn't exist
     * it will return the passed in default value.
     * 
     * @param key
     *                  The key of the input property to return.
     * @param defaultValue
     *                  The default value to use if it doesn't exist
     * @return The input parameter or the default value
     */
    public String getInputProperty(String key, String defaultValue);

    /**
     * @return The File Service for accessing file system
     */
    public UpdateFileService getFileService() throws UpdateException;

    /**
     * @return the currently installed product's environment
     */
    public ProductEnvironment getProductEnvironment() throws UpdateException;

    /**
     * @return the currently installed products version
     */
    public ProductVersion getProductVersion() throws UpdateException;

    /**
     * @return boolean if the is a Windows installed environment or not. Windows
     *              is parsed differently that non windows
     */
    public boolean isWindows();

    /**
     * @return the product directory or installLocation for this product
     */
    public String getProductDir();

    /**
     * @return the name of the file to be used for logging
     */
    public String getLogFile();

    /**
     * 
     * @return boolean value indicating environment is DC or Not
     */
    public boolean isDcProduct();

    /**
     * 
     * @return int which indicates the action from the ACTION_* variables.
     */
    public int getAction();

    /**
     * 
     * @return the current wizard action
     */
    public WizardAction getWizardAction();

    /**
     * 
     * @return the current wizard Bean event
     */
    public WizardBeanEvent getWizardBeanEvent();

    /**
     * 
     * @return whether the product is installed with InstallShield
     */
    public boolean isInstallShieldUsed();
}
