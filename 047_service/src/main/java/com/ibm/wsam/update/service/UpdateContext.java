package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.util.Properties;

/**
 * Provides access to various functions that are used by UpdateAction.
 */
public interface UpdateContext {
    public static final String PRODUCT_LOCATION_PROPERTY = "product.location";

    public static final String PROP_UPDATES_LOCATION = "updates.location";

    public static final String PROP_UNINSTALL_UPDATES = "uninstall.updates";

    public static final String UPDATE_VE_APP_NAME = "updateVe.appName";

    public static final String DMGR_HOST_PROPERTY = "dmgr.host";

    public static final String DMGR_PORT_PROPERTY = "dmgr.port";

    public static final String DMGR_CONN_TYPE_PROPERTY = "dmgr.connection.type";

    public static final String DMGR_USER_PROPERTY = "dmgr.user";

    public static final String DMGR_PASSWORD_PROPERTY = "dmgr.password";

    public static final String PROP_WLS_LIBRARY_FILE = "wls.library";

    public static final String UPDATE_VE = "updateVe";

    public static final String UPDATE_VE_WAS_HOME = "updateVe.wasHome";

    public static final String UPDATE_DB = "updateDb";

    /**
     * Commas delimited list of action beans names (without "-at-product") that
     * should be skipped during install.
     */
    public static final String INSTALL_ACTIONS_SKIP = "install.actions.skip";

    /**
     * Commas delimited list of action beans names (without "-at-product") that
     * should be skipped during uninstall.
     */
    public static final String UNINSTALL_ACTIONS_SKIP = "uninstall.actions.skip";

    public static final String ACTIONS_DELIMITER = ",";

    public static final String VAL_UNINSTALL_UPDATES_ALL = "all";

    public static final String VAL_UNINSTALL_UPDATES_LAST = "last";

    /**
     * The ACTION_* values are the codes returned by getAction().
     */
    public static final int ACTION_PREPARE_INSTALL = 0;

    public static final int ACTION_PREPARE_UNINSTALL = 1;

    public static final int ACTION_INSTALL = 2;

    public static final int ACTION_UNINSTALL = 3;

    public static final int ACTION_ROLLBACK_INSTALL = 4;

    public static final int ACTION_ROLLBACK_UNINSTALL = 5;

    /**
     * Returns all of installer input properties defined for current update
     * package.
     * 
     * @return all installer input properties or empty property set if no input
     *         properties is found.
     */
    Properties getInputProperties();

    /**
     * Returns installer input property value for specified key. If such
     * property is not found an error will be logged to log file.
     * 
     * @param propertyName
     *            the key of property.
     * @return property value. Property value will always be non-null value.
     * @throws UpdateException
     *             if property is not found.
     */
    String getRequiredInputProperty(String propertyName) throws UpdateException;

    /**
     * Returns installer input property value for specified key. If such
     * property is not found a default value will be used and warning will be
     * logged to log file.
     * 
     * @param propertyName
     *            the key of property.
     * @param defaultValue
     *            it's value will be return in case property will be undefined.
     * @return property value or defaultValue in case this property is not found.
     *         Returned value will be never null if defaultValue is non null.
     */
    String getInputProperty(String propertyName, String defaultValue);

    /**
     * Returns UpdateFileService implementation instance.
     * 
     * @return UpdateFileService instance.
     * @throws UpdateException
     */
    UpdateFileService getFileService() throws UpdateException;

    /**
     * Returns ProductEnvironment instance.
     * 
     * @return ProductEnvironment instance.
     * @throws UpdateException
     */
    ProductEnvironment getProductEnvironment() throws UpdateException;

    /**
     * Returns current product version that reads from version file.
     * 
     * @return ProductVersion instance that describes current product version.
     * @throws UpdateException
     */
    ProductVersion getProductVersion() throws UpdateException;

    /**
     * Returns new product version - it is used in install/rollbackuninstall
     * actions.
     * 
     * @return ProductVersion instance that describes new product version.
     * @throws UpdateException
     */
    ProductVersion getNewProductVersion() throws UpdateException;

    /**
     * Returns true if current operating system is Windows (any).
     * 
     * @return true if current operating system is Windows (any).
     */
    boolean isWindows();

    /**
     * Returns product installation directory -- the value is taken from the
     * property ${productLocation}, or from CMS command line if given.
     * 
     * @return product installation directory without trailing
     *         file.separatorChar but with all non-canonical elements resolved.
     *         For example, ${productLocation}/. is reduced to
     *         ${productLocation}.
     */
    String getProductDir();

    /**
     * Returns log file name under WsamInstallDir/logs directory. A full log
     * file name contains ${productLocation} and may be very long.
     * 
     * @return log file name without path information.
     */
    String getLogFile();

    /**
     * Returns true in case product is ITCAM for DC product otherwise returns
     * false for ITCAM for MS product.
     * 
     * @return true in case product is ITCAM for DC product.
     */
    boolean isDcProduct();

    /**
     * Returns ACTION_* constant that is related to wizard panel where
     * UpdateAction wizard bean lies or related to external context (CMS
     * command line).
     * 
     * @return ACTION_* constant.
     */
    int getAction();

    /**
     * Provides access to Wizard object instance that is associated with
     * UpdateAction wizard bean.
     * 
     * @return Wizard object instance.
     */
    WizardAction getWizardAction();

    /**
     * Provides access to WizardBeanEvent object instance that is associated
     * with UpdateAction wizard bean.
     * 
     * @return WizardBeanEvent object instance.
     */
    WizardBeanEvent getWizardBeanEvent();

    /**
     * Returns true in case update is running in the context of wizard otherwise
     * returns false (CMS command line).
     * 
     * @return true in case update is running in the context of wizard otherwise
     *         returns false.
     */
    boolean isInstallShieldUsed();
}
