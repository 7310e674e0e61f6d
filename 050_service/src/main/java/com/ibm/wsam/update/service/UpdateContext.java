/*
 * Declares what service code uses to reach the update's input properties, the product location,
 * the file and product services, and the wizard state. It also holds the property keys and
 * constant codes that implementations and callers share.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.util.Properties;

/*
 * Used for the communication between InstallShield beans and the "service" beans;
 * gives the service beans access to the input properties and the wizard state.
 */
public interface UpdateContext {
    public static final String PRODUCT_LOCATION_PROPERTY = "product.location";  
    public static final String DMGR_HOST_PROPERTY = "dmgr.host";
    public static final String DMGR_PORT_PROPERTY = "dmgr.port";
    public static final String DMGR_CONN_TYPE_PROPERTY = "dmgr.connection.type";
    public static final String DMGR_USER_PROPERTY = "dmgr.user";    
    public static final String DMGR_PASSWORD_PROPERTY = "dmgr.password";
    public static final String UPDATE_DB = "updateDb";
    public static final String PROP_UPDATES_LOCATION = "updates.location";
    public static final String PROP_UNINSTALL_UPDATES = "uninstall.updates";      
    
    public static final String UPDATE_VE_APP_NAME = "updateVe.appName";
    public static final String PROP_WLS_LIBRARY_FILE = "wls.library";

    /**
     * When these two inputs are set, ProductEnvironmentItcam copies them to the installer-input
     * keys INSTALL_VE and WAS_HOME.
     */
    public static final String UPDATE_VE = "updateVe";
    public static final String UPDATE_VE_WAS_HOME = "updateVe.wasHome"; 

    public Properties getInputProperties();
    /**
     * getRequiredInputProperty signals a missing value with UpdateException, while
     * getInputProperty returns defaultValue instead. ProductEnvironmentItcam passes null as the
     * default to detect an absent input.
     */
    public String getRequiredInputProperty(String name) throws UpdateException;
    public String getInputProperty(String name, String defaultValue); 
    public UpdateFileService getFileService() throws UpdateException;
    public ProductEnvironment getProductEnvironment() throws UpdateException;
    public ProductVersion getProductVersion() throws UpdateException;
    public boolean isWindows();
    public String getProductDir();
    public String getLogFile();
    /**
     * isDcProduct decides which input sources ProductEnvironmentItcam reads, and getProductDir is
     * the base for every path it builds.
     */
    public boolean isDcProduct();
    public int getAction();
    
    public static final String VAL_UNINSTALL_UPDATES_ALL = "all";
    public static final String VAL_UNINSTALL_UPDATES_LAST = "last";
    
    /**
     * Distinct codes 0 to 5 returned by getAction: install and uninstall, each with a prepare step
     * and a rollback step.
     */
    public static final int ACTION_PREPARE_INSTALL = 0;        
    public static final int ACTION_PREPARE_UNINSTALL = 1;
    public static final int ACTION_INSTALL = 2;
    public static final int ACTION_UNINSTALL = 3;
    public static final int ACTION_ROLLBACK_INSTALL = 4;
    public static final int ACTION_ROLLBACK_UNINSTALL = 5;

	public WizardAction getWizardAction();
	public WizardBeanEvent getWizardBeanEvent();
	public boolean isInstallShieldUsed();

}
