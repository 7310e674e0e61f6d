/*
 * Declares what the update code needs from its host: input properties, product directory, log
 * file, DC and Windows flags, the current action, the wizard objects, and access to the file
 * service, product environment and product version. It also fixes the property keys and values for
 * the update location and the uninstall choice, and the codes for six actions.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.util.Properties;

public interface UpdateContext {
    public static final String PROP_UPDATES_LOCATION = "updates.location";
    public static final String PROP_UNINSTALL_UPDATES = "uninstall.updates";
    public static final String VAL_UNINSTALL_UPDATES_ALL = "all";
    public static final String VAL_UNINSTALL_UPDATES_LAST = "last";

    public static final String UPDATE_VE = "updateVe";
    /**
     * Evaluates to updateVe.appName, and the next constant to updateVe.wasHome.
     */
    public static final String UPDATE_VE_APP_NAME = UPDATE_VE + '.' + "appName";
    public static final String UPDATE_VE_WAS_HOME = UPDATE_VE + '.' + "wasHome";

    /* possible actions */
    public static final int ACTION_PREPARE_INSTALL = 0;
    public static final int ACTION_PREPARE_UNINSTALL = 1;
    public static final int ACTION_INSTALL = 2;
    public static final int ACTION_UNINSTALL = 3;
    public static final int ACTION_ROLLBACK_INSTALL = 4;
    public static final int ACTION_ROLLBACK_UNINSTALL = 5;

    public Properties getInputProperties();

    public String getRequiredProperty(final String properyName) throws UpdateException;

    public UpdateFileService getFileService() throws UpdateException;
    
    public ProductEnvironment getProductEnvironment() throws UpdateException;

    public ProductVersion getProductVersion() throws UpdateException;

    public boolean isWindows();

    public String getProductDir();

    public String getLogFile();

    /**
     * ProductEnvironment and ProductVersion use this to choose between the DC and non-DC file
     * names and property keys.
     */
    public boolean isDcProduct();

    public int getAction();

    public WizardAction getWizardAction();

    public WizardBeanEvent getWizardBeanEvent();

    public boolean isInstallShieldUsed();
}
