/*
 * Builds and holds the shared context for one update run. The constructor checks that the
 * product.location input property names an existing directory. It picks the required version file
 * by whether bin/setenv.sh exists, then starts logging into a new timestamped file, and any failed
 * check throws UpdateException. The file service, product environment and product version are
 * created on first request and then reused, and each receives this context. The action code and
 * the wizard action and event are set after construction by the controller in the same package;
 * until a wizard action is set, isInstallShieldUsed reports false.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.LoggingManager;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.ProductVersion;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class UpdateContextImpl implements UpdateContext {

    private static final String PRODUCT_LOCATION_PROPERTY = "product.location";

    private Properties       inputProperties;
    private ProductVersion   productVersion;
    private ProductEnvironment productEnv;
    private String           productDir;
    private UpdateFileService updateFileService;
    private boolean          isWindows;
    private String           logFileName;
    private boolean          isDcProduct;
    private int              action;
    private WizardAction     wizardAction;
    private WizardBeanEvent  wizardEvent;

    /**
     * The order matters: the directory and version-file checks run before the log directory is
     * created under the product, so a wrong location fails without writing anything into it.
     */
    UpdateContextImpl(Properties inputProperties) throws UpdateException {

        this.inputProperties = inputProperties;
        productDir = getRequiredProperty(PRODUCT_LOCATION_PROPERTY);
        File productDirFile = new File(productDir);
        if (!productDirFile.exists() || !productDirFile.isDirectory()) {
            throw new UpdateException(
                    "Wrong product location specified: {0}", productDir);
        }
        // Later paths are built from the absolute form, so a relative location such as "prod"
        // given from /opt becomes /opt/prod everywhere after this point.
        productDir = productDirFile.getAbsolutePath();
        // Products without bin/setenv.sh use "version.properties", others "am-version.properties"
        String setEnvPath = productDir + File.separator + "bin" + File.separator + "setenv.sh";
        // The presence of setenv.sh, not any input property, decides isDcProduct and with it which
        // version file name is required below.
        isDcProduct = !(new File(setEnvPath)).exists();
        String versionPath;
        if (isDcProduct) {
            versionPath = productDir + File.separator + "etc" + File.separator + "version.properties";
        }
        else {
            versionPath = productDir + File.separator + "etc" + File.separator + "am-version.properties";
        }
        // Only the version file's existence is checked here; a missing file stops the run before
        // logging is set up.
        if(!new File(versionPath).exists()){
            throw new UpdateException(
                    "No version file {0} found, verify that the correct product location specified",
                    versionPath);
        }

        // Initialize logging into a new timestamped file under logs/update
        String logDirSp = productDir
                + File.separator
                + "logs"
                + File.separator
                + "update"
                + File.separator;
        UpdateFileService.createDir(logDirSp);
        // Locale.US keeps the stamp in ASCII digits: 14 digits from year down to second. Two runs
        // started in the same second would therefore compute the same log file name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.US);
        String timeStamp = simpleDateFormat.format(new Date());
        logFileName = logDirSp
                + "update_" + timeStamp
                + ".log";
        LoggingManager.getInstance().configure(logFileName, inputProperties);
        MessageService.printStdout("Logging details into {0}", logFileName);
        
        // The flag is set only from whether the os.name system property starts with "Windows", and
        // it is fixed for the life of the context.
        isWindows = System.getProperty("os.name").startsWith("Windows");
        
    }

    public Properties getInputProperties() {
        return inputProperties;
    }

    /**
     * Throws only when the key is absent; an empty or whitespace-only value is returned unchanged.
     */
    public String getRequiredProperty(String key) throws UpdateException {
        String result = inputProperties.getProperty(key);
        if (result == null) {
            throw new UpdateException(
                    "Required property {0} is missing from the input file", key);
        }
        return result;
    }

    /**
     * Synchronized lazy creation, so concurrent callers get the same instance; the service is
     * built with this context passed to it.
     */
    public synchronized UpdateFileService getFileService()
            throws UpdateException {
        if (updateFileService == null) {
            updateFileService = new UpdateFileService(this);
        }
        return updateFileService;
    }

    /**
     * Same lazy, synchronized pattern as getFileService, with one environment object per context.
     */
    public synchronized ProductEnvironment getProductEnvironment()
            throws UpdateException {
        if (productEnv == null) {
            productEnv = new ProductEnvironment(this);
        }
        return productEnv;
    }

    public boolean isWindows() {
        return isWindows;
    }

    public String getProductDir() {
        return productDir;
    }

    /**
     * Same lazy, synchronized pattern; the version object is built on first request and reused
     * afterwards.
     */
    public synchronized ProductVersion getProductVersion()
            throws UpdateException {
        if (productVersion == null) {
            productVersion = new ProductVersion(this);
        }
        return productVersion;
    }

    public String getLogFile() {
        return logFileName;
    }

    public boolean isDcProduct() {
        return isDcProduct;
    }

    /**
     * Stays 0 until the controller calls setAction.
     */
    public int getAction() {
        return action;
    }

    void setAction(int action) {
        this.action = action;
    }

    public WizardAction getWizardAction() {
        return wizardAction;
    }

    void setWizardAction(WizardAction wa) {
        wizardAction = wa;
    }

    public WizardBeanEvent getWizardBeanEvent() {
        return wizardEvent;
    }
    void setWizardBeanEvent(WizardBeanEvent we) {
        wizardEvent = we;
    }
    
    /**
     * Becomes true once setWizardAction receives a non-null action; the internal.skipis path in
     * UpdateController passes null, so there it stays false.
     */
    public boolean isInstallShieldUsed() {
        return wizardAction != null;
    }

}
