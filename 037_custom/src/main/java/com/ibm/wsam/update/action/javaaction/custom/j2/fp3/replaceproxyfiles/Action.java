/*
 * Fills in variables in the proxy server control scripts and in proxy.properties under itcamdc in
 * the product directory, using values from the configured server properties. init reads the first
 * file listed in each server directory under installer/_uninst/configured into one shared
 * Properties. After each read it takes msHome from MS_AM_HOME. install skips all substitution when
 * MS_AM_HOME is missing or empty, and turns any UpdateException into a warning so the update
 * carries on.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.replaceproxyfiles;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.Properties;

public class Action extends ActionBean {
	// Constants
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n" +
		"5724-N95\n\n" +
		"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	public static final String ID =
		"@(#)56 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/replaceproxyfiles/Action.java, am_installer, itcam61_refresh, 20071106122007 8/15/07 00:57:01";
	public static final String MAINT = "@(#)";

	private File dcHome = null;
	/**
	 * Gathers entries from every server file read; when the same key appears more than once, the
	 * file read last wins.
	 */
	private Properties serverConfProperties = new Properties();
	
	/**
	 * Static, so a value set by an earlier init in the same JVM remains if a later init reads no
	 * file.
	 */
	private static String msHome = null;
	
	private static Logger logger = Logger.get(Action.class);

	private void init() throws UpdateException {
		dcHome = new File(getActionContext().getUpdateContext().getProductDir());
		
		File configuredDir =
			new File(dcHome, "installer/_uninst/configured");
		if (configuredDir.exists()) {
			File[] configuredServers = configuredDir.listFiles();
			if (configuredServers != null) {
				for (int i = 0; i < configuredServers.length; i++) {
					File[] configuredPropertiesFile =
						configuredServers[i].listFiles();	
					// Only the first entry from listFiles is read, and File.listFiles does not
					// guarantee any order, so with several files per server the one chosen can
					// vary.
					if (configuredPropertiesFile != null && configuredPropertiesFile.length > 0 && configuredPropertiesFile[0].exists()) {
						J2Utils.readProperties(serverConfProperties, configuredPropertiesFile[0]);	
						msHome = serverConfProperties.getProperty("MS_AM_HOME");
					}	

				}
			}
		}	
	}

	public void install() throws UpdateException {
		
		// Every UpdateException from init or from substitution is caught below and logged as a
		// warning, so install does not fail the update for this step.
		try {
			init();		
			// An empty or absent MS_AM_HOME means there is nothing to substitute, so no file is
			// touched.
			if (null == msHome || msHome.equals("")) {
				return;
			}
			
			String proxyJ2EEWinFile = dcHome.getAbsolutePath() + File.separator 
				+ "itcamdc" + File.separator
				+ "bin" + File.separator +"proxyserverctrl_j2ee.bat";
			
			String proxyJ2EEUnixFile = dcHome.getAbsolutePath() + File.separator
				+ "itcamdc" + File.separator
				+ "bin" + File.separator +"proxyserverctrl_j2ee.sh";
			
			String proxyWASWinFile = dcHome.getAbsolutePath() + File.separator 
				+ "itcamdc" + File.separator
				+"bin" + File.separator + "proxyserverctrl_ws.bat";
			
			String proxyWASUnixFile = dcHome.getAbsolutePath() + File.separator
				+ "itcamdc" + File.separator
				+"bin" + File.separator +"proxyserverctrl_ws.sh";
			
			String proxyPropFile = dcHome.getAbsolutePath() + File.separator
			 + "itcamdc" + File.separator
			 +"etc" + File.separator + "proxy.properties";
			
			// Windows and Unix scripts are both listed for each server type, so all of them are
			// processed whatever the platform.
			String[] fileNames = {proxyJ2EEWinFile, proxyJ2EEUnixFile, proxyWASWinFile, proxyWASUnixFile, proxyPropFile};
			StringUtil.substituteFiles(fileNames, serverConfProperties, false);
		} catch (UpdateException e) {
			//just issue warning.
			logger.warn("Warning: fail to replace the variables of proxy shell/batch script and properites");
		}
	}
	
	public void prepareInstall() throws UpdateException {
		// nothing to do
	}

	public void prepareUninstall() throws UpdateException {
		// nothing to do
	}

	public void rollbackInstall() throws UpdateException {
		// nothing to do
	}

	public void rollbackUninstall() throws UpdateException {
		// nothing to do
	}

	public void uninstall() throws UpdateException {
		// nothing to do
	}
	
	/**
	 * Runs install on a fresh instance outside the update framework and prints any UpdateException
	 * that reaches it.
	 */
	public static void main(String[] args)
	{
	     Action a = new Action();
	     try
	     {
	     	a.install();
	     	
	     }catch(UpdateException e)
	     {
	     	e.printStackTrace();
	     }
	    
	}
}
