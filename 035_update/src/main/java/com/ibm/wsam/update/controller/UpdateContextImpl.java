/*
 * Holds the settings and services of one update run, built from the input properties. The
 * constructor checks the product location, treats the product as DC when bin/setenv.sh is absent,
 * requires the matching version file, names a timestamped log file under logs/update, optionally
 * configures logging, and logs the input with password values masked. The file service, product
 * environment and product version are created on first request under the object lock and reused
 * afterwards. Controllers in the same package record the current action, the computed new product
 * version and the InstallShield wizard objects through package-private setters.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.installer.UpdateInstaller;
import com.ibm.wsam.update.installer.UpdateInstallerProperties;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.logging.LoggingManager;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.ProductVersion;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.service.UpdateInstallerVersion;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

/**
 * The implementation of the UpdateContext interface 
 * 
 */
public class UpdateContextImpl implements UpdateContext, UpdateInstallerVersion
{
    
	/**
	 * The caller's Properties object is kept by reference, and every property lookup reads it.
	 */
	private Properties inputProperties;
    private ProductVersion productVersion;
    private ProductVersion newProductVersion;
    private ProductEnvironment productEnv; // service to get access to platform specific product control issues
    private String productDir;
    private UpdateFileService updateFileService;
    private boolean isWindows;
    private String logFileName;
    private boolean isDcProduct;
    private int action;
    private WizardAction wizardAction;
    private WizardBeanEvent wizardEvent;
    private UpdateInstallerProperties installerProperties;
    
    /**
     * The method uses the properties defined in the properties file, validates the
     * important attributes.
     */
    UpdateContextImpl(Properties inputProperties) throws UpdateException
    {
    	this(inputProperties, true);
    }
    
    
    /**
     * With initLogging false the log file is not configured; the logging set up before is kept.
     */
    public UpdateContextImpl(Properties inputProperties, boolean initLogging) throws UpdateException
    {
    	this.inputProperties = inputProperties;
 
    	// Throws UpdateException when the location property is missing.
    	productDir = getRequiredInputProperty(PRODUCT_LOCATION_PROPERTY);

    	// assign full product path
    	File productDirFile = new File(productDir);
    	// A path that is missing or names a plain file is rejected before any derived paths are
    	// built.
    	if (!productDirFile.exists() || !productDirFile.isDirectory())
    		throw new UpdateException("Wrong product location specified: {0}" , productDir);
    	
    	// Absolute form keeps the derived bin, etc and logs paths independent of the working
    	// directory.
    	productDir = productDirFile.getAbsolutePath();
    	
    	String setEnvPath = productDir + File.separator + "bin" + File.separator + "setenv.sh";
    	// Absence of the shell environment script is the only test that marks a product as DC.
    	isDcProduct = ! new File( setEnvPath ).exists();
    	
    	String versionPath = productDir + File.separator;
    	
    	// For example, a DC product reads <dir>/itcamdc/etc/version.properties, any other reads
    	// <dir>/etc/am-version.properties.
    	versionPath += isDcProduct 
    	                 ? ("itcamdc" + File.separator + "etc" + File.separator + "version.properties")
    	                 : ("etc" + File.separator + "am-version.properties");
    	
    	if (!new File(versionPath).exists()) 
    		throw new UpdateException("No version file {0} found, verify that the correct product location specified" , versionPath);

    	
    	// ... and create the log file
    	String logDirSp = productDir + File.separator + "logs" + File.separator + "update" + File.separator;
		// The log directory is created even when initLogging is false, because the log file name
		// is always computed.
		UpdateFileService.createDir(logDirSp);
		// Locale.US gives a fixed 14-digit stamp, year first down to seconds, so names sort by
		// time.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		String timeStamp = simpleDateFormat.format(new Date());
		logFileName = logDirSp + "update_" + timeStamp + ".log";
    	
    	// When false, the name is still stored and returned by getLogFile, but logging is not
    	// reconfigured.
    	if (initLogging) {
    	LoggingManager.getInstance().configure( logFileName , inputProperties );
    	MessageService.printStdout("Logging details into {0}" , logFileName );
    	}

    	installerProperties = UpdateInstallerProperties.getInstance();
    	
    	// Fetched here rather than held in a static field, so it is obtained after logging may
    	// have been configured.
    	Logger logger = Logger.get( this.getClass() );
    	logger.info("Update installer version {0}, build {1}" , installerProperties.getVersion() , installerProperties.getBuildDate() );
    	
		// Platform is decided once from the JVM's os.name at construction.
		isWindows = System.getProperty("os.name").startsWith("Windows");

		logInputProperties(); // do it after logging configured
    }
    
    
    private void logInputProperties()
    {
    	Enumeration props = inputProperties.propertyNames();
    	Logger logger = Logger.get( this.getClass() );
    	logger.info("Input Propeties: ");
    	
    	while (props.hasMoreElements())
    	{
    		String key = (String)props.nextElement();
    		String value = inputProperties.getProperty(key);
    		
    		// Any key containing "password" in any case, e.g. "db.Password", has its value masked.
    		if (key.toLowerCase(Locale.US).indexOf("password") > -1)
    			value = "******";
    		
    		logger.info("  {0} = {1}", key, value);
    	}
    }
    
    
    public Properties getInputProperties()
    {
    	return (inputProperties);
    }
    
    
    /**
     * Only an absent key fails; an empty value is returned as is.
     */
    public String getRequiredInputProperty(String key) throws UpdateException
    {
    	String result = inputProperties.getProperty(key);
    	if (result == null)
    		throw new UpdateException("Required property {0} is missing from the input file" , key);
    	return (result);
    }
    
    
    /**
     * Create the UpdateFileService that implements a number of file system API
     */
    public synchronized UpdateFileService getFileService() throws UpdateException
    {
    	// Lazy and synchronized, so concurrent callers get the same single service.
    	if (updateFileService == null)
       	updateFileService = new UpdateFileService(this);
    	return(updateFileService);
    }
    
    
    public synchronized ProductEnvironment getProductEnvironment() throws UpdateException
    {
    	// The product environment comes from the installer singleton and is created once per
    	// context.
    	if( productEnv == null)
    	    productEnv = UpdateInstaller.getInstance().createProductEnvironment( this );
    	return productEnv;
    }
    
    
    public boolean isWindows() {
    	return isWindows;
    }
    
    
    public String getProductDir()
    {
    	return(productDir);
    }
    
    
    /**
     * Created once from this context and cached; later calls return the same object.
     */
    public synchronized ProductVersion getProductVersion() throws UpdateException
    {
    	if (productVersion == null)
    		productVersion = new ProductVersion(this);
    	return(productVersion);
    }
    
    
    /**
     * The product version the prepared updates lead to; the current version until a prepare
     * install has computed it.
     */
    public synchronized ProductVersion getNewProductVersion() throws UpdateException
    {
    	if (newProductVersion == null)
    		return getProductVersion();
    	return newProductVersion;
    }
    
    
    void setNewProductVersion(ProductVersion newProductVersion)
    {
    	this.newProductVersion = newProductVersion;
    }
    
    
    public String getLogFile()
    {
    	return logFileName;
    }
    
    
	public boolean isDcProduct() {
		return isDcProduct;
	}
	
	
	/**
	 * the code of the action being performed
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
	 * InstallShield counts as used only when a wizard action has been set.
	 */
	public boolean isInstallShieldUsed() {
		return wizardAction != null;
	}
	
	
	/**
	 * Returns def when the key is absent, unlike getRequiredInputProperty, which throws.
	 */
	public String getInputProperty(String key, String def) {
		return inputProperties.getProperty(key, def);
	}
	
	
	public UpdateVersion getVersion() {
		// Reads the installer properties obtained in the constructor, the same values logged
		// there.
		return installerProperties.getVersion();
	}
	
	
	public String getBuildDate() {
		return installerProperties.getBuildDate();
	}
}
