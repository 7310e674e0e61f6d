/*
 * Install step that looks for a saved configuration properties file under the product's
 * installer/_uninst/configured tree. If it finds one, it passes those properties to
 * StringUtil.substituteFile for the Unix and Windows collector scripts in itcamdc/bin. install()
 * calls init() first, and init() fills the File fields and configuredProps. install() treats a
 * null configuredFile as nothing configured and stops. The other lifecycle methods have empty
 * bodies.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updateNewCynCollectScript;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.Properties;

public class Action extends ActionBean {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-N95\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
    public static final String ID = "@(#)04 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/updateNewCynCollectScript/Action.java, am_installer, itcam61_refresh, 20071106122007 10/25/07 06:49:20";
    public static final String MAINT = "@(#)";

    private File dcHome = null;
    private File itcamdc = null;
    private File itcamdcBin = null;
    private File itcamInstDir = null;
    private File itcamInstConfiguredDir = null;
    /**
     * Stays null until init() reads a properties file, so it also serves as the found flag that
     * install() and the search loop test.
     */
    private File configuredFile = null;
    private Properties configuredProps = new Properties();

    static Class actionClass;

    /**
     * At class initialisation actionClass is still null, so loadClass resolves this class by name;
     * a ClassNotFoundException there surfaces as NoClassDefFoundError.
     */
    private static Logger logger = Logger.get(actionClass == null ? (actionClass = loadClass("com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updateNewCynCollectScript.Action")) : actionClass);

    static final String UNIX_CYN_COLLECTOR_FILE_NAME = "cyn_collector.sh";
    static final String WIN_CYN_COLLECTOR_FILE_NAME = "cyn_collector.cmd";
    static final String VAR_TIVOLI_COMMON_DIR = "@{TIVOLI_COMMON_DIR}";
    static final String VAR_AM_HOME = "@{AM_HOME}";
    static final String VAR_JAVA_HOME = "@{JAVA_HOME}";
    static final String LOG_COMMON_DIR_KEY = "log.common.dir";
    static final String JAVA_HOME_KEY = "JAVA_HOME";
    static final String AM_HOME_KEY = "AM_HOME";
    
    public void prepareInstall() throws UpdateException {
        
    }

    /**
     * Builds every path from the product directory, then searches for the properties file. The
     * early returns leave configuredFile null and configuredProps empty.
     */
    private void init() throws UpdateException{
		dcHome = new File(getActionContext().getUpdateContext().getProductDir());
		itcamInstDir = new File(dcHome, "installer");
		itcamInstConfiguredDir = new File(itcamInstDir, "_uninst/configured");
		itcamdc = new File(dcHome, "itcamdc");
		itcamdcBin = new File(itcamdc, "bin");
		
		if(!itcamInstConfiguredDir.exists()){
			logger.info("there is no configured file under the directory\"" + itcamInstConfiguredDir.toString() );
			return;
		}
		
		File[] fileArray = itcamInstConfiguredDir.listFiles();
		
		// listFiles gives null when the path is not a directory or cannot be read, so both null
		// and zero entries end the search.
		if (fileArray == null || fileArray.length <= 0) {
			return;
		}
		File[] configuredPropFiles = null;
		
		// use the first properties file found in a configured subdirectory
		for (int i = 0; i < fileArray.length; i++) {
			
			// Plain files directly under configured are ignored; only files one directory level
			// down are considered.
			if (fileArray[i].isDirectory()) {
				configuredPropFiles = fileArray[i].listFiles();
				
				if (configuredPropFiles == null) {
					continue;
				}
				for (int j = 0; j < configuredPropFiles.length; j++) {
					
					// The extension test is case-insensitive, so a file named dc.PROPERTIES
					// matches just like dc.properties.
					if (!configuredPropFiles[j].isDirectory() 
							&& configuredPropFiles[j].getName().toLowerCase().endsWith(".properties")) {						
						J2Utils.readProperties(configuredProps, configuredPropFiles[j]);
						configuredFile = configuredPropFiles[j];
						// This break leaves only the inner loop; the null check below is what ends
						// the outer loop once a file has been read.
						break;
					}
				}
			}
			if (null != configuredFile) {
				return;
			}
		}//for end
    }
    
    /**
     * Runs init() on every call, so the File fields always reflect the current product directory
     * before any script is touched.
     */
    public void install() throws UpdateException {
			
		init();
		
    	if (configuredFile == null) {
			logger.info("there is no dc configured , so don't replace those variables in the cyn_collector script files\n");
    		return;
    	}
    	// Both scripts are substituted with the same property set taken from the single file
    	// init() chose.
    	StringUtil.substituteFile(new File(itcamdcBin, UNIX_CYN_COLLECTOR_FILE_NAME), configuredProps, false);
    	StringUtil.substituteFile(new File(itcamdcBin, WIN_CYN_COLLECTOR_FILE_NAME), configuredProps, false);    	
    }
	
	private void replaceVariables(File file, String[] variableArray) {
	}

	public void prepareUninstall() throws UpdateException {
    		
    }
    
    public void uninstall() throws UpdateException { 
    }

    public void rollbackInstall() throws UpdateException {
    }

    public void rollbackUninstall() throws UpdateException {
    }

    /**
     * Used only for the logger's class lookup above.
     */
    static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
