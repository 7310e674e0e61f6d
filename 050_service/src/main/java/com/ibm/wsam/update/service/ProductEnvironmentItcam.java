/*
 * Fills the installer-input properties for this product's environment while the object is being
 * built. For a DC product the values come from config_dc/dcInputs.txt under the product directory
 * and then from the first dcInputs.txt found below _uninst/configured. Otherwise they come from
 * bin/setenv.sh, a fixed APPSERVER value of was, and two optional update input properties. Both
 * branches end by recording the lower-cased OS name, and getVeEarName maps application names to
 * EAR names.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.utils.FilePattern;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class ProductEnvironmentItcam extends ProductEnvironment {

	private static final String KERNEL_HOST01 = "KERNEL_HOST01";

	private static final String KERNEL_HOST02 = "KERNEL_HOST02";

	private static final String AM_HOME_SFU = "AM_HOME_SFU";

	private static final String AM_HOME = "AM_HOME";

	private static final String TIVOLI_COMMON_DIR = "TIVOLI_COMMON_DIR";

	private static final String JAVA_HOME = "JAVA_HOME";

	private static final String PRODUCT_NAME_KEY = "PRODUCT_NAME";
	
	private final static String PRODUCT_NAME_VALUE = "ITCAM";

	private static final String WELNOMEX_HOME_OS = "WELNOMEX_HOME_OS";

	public static final String COMMON_LOGGING_DIR_UNIX = "/var/ibm/tivoli/common";

	public static final String COMMON_LOGGING_DIR_WIN = "/Program Files/ibm/tivoli/common";

	public static final String COMMON_LOGGING_DIR_OS400 = "/QIBM/UserData/tivoli/common";

	public ProductEnvironmentItcam(UpdateContext updateContext)
	        throws UpdateException
	{
		super(updateContext);
		
		updateContext.getProductVersion();
		// Both files go through readInstallerInputs, with the configured copy read second. Only
		// the first pattern match is read, and there may be no match at all.
		if (updateContext.isDcProduct()){
			String propsFile = "/config_dc/dcInputs.txt";     
			propsFile = updateContext.getProductDir() + propsFile.replace('/',File.separatorChar);
			readInstallerInputs(propsFile);
			
			FilePattern dcInputs = new FilePattern("**/dcInputs.txt");
			String dir = updateContext.getProductDir() + "/_uninst/configured/";
            dir = dir.replace('/', File.separatorChar);
            ArrayList dcInputsColl = dcInputs.findMatchingFies(dir);
            Iterator iter = dcInputsColl.iterator();
            if (iter.hasNext()) {
                String dcInputsFile = dir + File.separator + (String)iter.next();
                readInstallerInputs(dcInputsFile);
            }
			
		} else {
	        // The non-DC branch needs bin/setenv.sh to exist, and without it construction fails
	        // with UpdateException.
	        Properties props = getInstallerInputs();
	        loadPropertiesFromSetenv(props, updateContext);
	        
	        props.setProperty("APPSERVER","was");
	        
	        // The update input keys are stored under the environment names WAS_HOME and
	        // INSTALL_VE.
	        copyFromInputProperty(UpdateContext.UPDATE_VE_WAS_HOME,"WAS_HOME");
	        copyFromInputProperty(UpdateContext.UPDATE_VE,"INSTALL_VE");
		}
        // This runs for both branches and comes last, so it replaces any OS value that the inputs
        // files set.
        getInstallerInputs().setProperty("OS",System.getProperty("os.name").toLowerCase());
	}

	/**
	 * A null from getInputProperty means the input is absent, and then envProp is left as it was.
	 */
	private void copyFromInputProperty(String inputProp, String envProp) {
		String ip = updateContext.getInputProperty(inputProp, null);
		if (ip != null) {
			getInstallerInputs().setProperty(envProp,ip);
		}
	}


	/**
	 * octigate maps to ITCAM_Application and help-ws51 maps to eclipseHelp. Any other name is
	 * returned unchanged.
	 */
	public String getVeEarName(String appName)  {
		String name;
		if (appName.equals("octigate")){
			name = "ITCAM_Application";
		} else if (appName.equals("help-ws51")) {
			name = "eclipseHelp";
		} else {
			name = appName;
		}
		return name; 
	}   
	
	/**
	 * setenv.sh is parsed as a Java properties file, so only KEY=value lines are read. A missing
	 * file aborts with UpdateException, and the stream is closed even if load fails.
	 */
	private void loadPropertiesFromSetenv(Properties props, UpdateContext updateContext) throws UpdateException
	{
		Properties setenvProps = new Properties();
		try {
			FileInputStream is = new FileInputStream(updateContext.getProductDir() + "/bin/setenv.sh");
			try {
				setenvProps.load(is);
			} finally {
				is.close();
			}
		} catch (FileNotFoundException e) {
			throw new UpdateException(e.getMessage(),e);
		} catch (IOException e) {
			throw new UpdateException(e.getMessage(),e);
		}
		
		// KERNEL_HOST02 falls back to the resolved KERNEL_HOST01, which falls back to localhost. A
		// file with only KERNEL_HOST01=h1 gives h1 for both, and a file with neither key gives
		// localhost for both.
		String kernelHost01 = setenvProps.getProperty(KERNEL_HOST01, "localhost");
		props.setProperty(KERNEL_HOST01, kernelHost01);
		props.setProperty(KERNEL_HOST02, setenvProps.getProperty(KERNEL_HOST02, kernelHost01));

		// Missing AM_HOME_SFU, WELNOMEX_HOME_OS and JAVA_HOME keys are stored as empty strings, so
		// these keys always exist afterwards.
		props.setProperty(AM_HOME_SFU, setenvProps.getProperty(AM_HOME_SFU,""));
		// AM_HOME is taken from WELNOMEX_HOME_OS, not from an AM_HOME key.
		props.setProperty(AM_HOME, setenvProps.getProperty(WELNOMEX_HOME_OS,""));
		
		props.setProperty(JAVA_HOME, setenvProps.getProperty(JAVA_HOME,""));
	}

}
