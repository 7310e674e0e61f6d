/*
 * Declares what update routines need from their caller: input properties, the file service, the
 * product environment and version, the platform, the product directory, the log file, the
 * requested action and the InstallShield wizard objects. Constants name the input property keys
 * and their allowed values. The ACTION_ constants give integer codes from 0 to 5 for the prepare,
 * perform and rollback steps of install and uninstall.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.util.Properties;

/**
 * Defines interface needed by update installation routines
 * to get required parameters and log messages. 
 */
public interface UpdateContext
{
    public final static String PROP_UPDATES_LOCATION = "updates.location";

    public final static String PROP_UNINSTALL_UPDATES = "uninstall.updates";
    public final static String UPDATE_VE_APP_NAME = "updateVe.appName"; 

    public static final String PROP_WLS_LIBRARY_FILE = "wls.library";
    public static final String UPDATE_VE = "updateVe";
    public static final String UPDATE_VE_WAS_HOME = "updateVe.wasHome"; 

    /**
     * Allowed values for the uninstall.updates property.
     */
    public final static String VAL_UNINSTALL_UPDATES_ALL = "all";
    public final static String VAL_UNINSTALL_UPDATES_LAST = "last";

    public final static int ACTION_PREPARE_INSTALL = 0;
    public final static int ACTION_PREPARE_UNINSTALL = 1;
    public final static int ACTION_INSTALL = 2;
    public final static int ACTION_UNINSTALL = 3;
    public final static int ACTION_ROLLBACK_INSTALL = 4;
    public final static int ACTION_ROLLBACK_UNINSTALL = 5;
    
    public Properties getInputProperties();
    public String getRequiredInputProperty(String propertyName) throws UpdateException; 
    public String getInputProperty(String propertyName, String defaultValue);

    public UpdateFileService getFileService() throws UpdateException;

    public ProductEnvironment getProductEnvironment() throws UpdateException;    
    public ProductVersion getProductVersion() throws UpdateException;
    
    public boolean isWindows();
    public String getProductDir();    
    public String getLogFile();
    
    /**
     * ProductVersion uses this to choose between etc/version.properties with probe.* keys and
     * etc/am-version.properties with ITCAM_* keys.
     */
    public boolean isDcProduct();

    public int getAction(); 
    public WizardAction getWizardAction();

    public WizardBeanEvent getWizardBeanEvent();
    
    public boolean isInstallShieldUsed();
}
