/*
 * Fills in variables in five proxy control scripts and proxy.properties under itcamdc in the
 * product dir, using values read from the configured-server files. init merges those files into
 * one Properties and records MS_AM_HOME. install returns early when no such value was found. It
 * passes the five paths and the merged properties to StringUtil.substituteFiles. Every other
 * lifecycle method does nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2.replaceproxyfiles;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.Properties;

public class Action extends ActionBean {
	
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
			+ "5724-N95\n\n" + "(C) Copyright IBM Corp. 2004, 2006 "
			+ "All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication "
			+ "or\ndisclosure restricted by GSA ADP Schedule "
			+ "Contract with IBM Corp.\n\n";
	
	public static final String ID = "@(#)80 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/replaceproxyfiles/Action.java, am_installer, itcam61 5/24/07 07:01:22";
	
	public static final String MAINT = "@(#)";
	
	/** The ITCAM DC Home **/
	private File dcHome = null;
	
	/** The configure Properties **/
	private Properties serverConfProperties = new Properties();
	
	/** The prepared product dir **/
	private File preparedProductHome = null;
	
	/** The file listener.sar in the prepared product dir **/
	private File listenerSar = null;
	
	/**
	 * These hold property key names, not values.
	 */
	private static String AM_MS_HOME="MS_AM_HOME";
	private static String PORT_KERNEL_CODEBASE01="PORT_KERNEL_CODEBASE01";
	/**
	 * This is static, so it is shared by every instance. It keeps the value from the last init
	 * until another init changes it.
	 */
	private static String msHome=null;
	
	/** the suffix of backup files **/
	public static final String BACKUP_SUFIX = ".j2-FP0002.bak";
	
	private static Logger logger = Logger.get(Action.class);
	
	/**
	 * Reads only the first entry that listFiles returns from each configured subdirectory. All
	 * entries go into the one serverConfProperties, so a key in a later file replaces the same key
	 * from an earlier one.
	 */
	private void init() throws UpdateException {
		this.dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
		File configuredDir = new File(dcHome, "installer/_uninst/configured");
		if (configuredDir.exists()) {
			File[] configuredServers = configuredDir.listFiles();
			if (configuredServers != null) {
				for (int i = 0; i < configuredServers.length; i++) {
					File[] configuredPropertiesFile = configuredServers[i]
							.listFiles();
					if(configuredPropertiesFile != null && configuredPropertiesFile.length >0 && configuredPropertiesFile[0].exists()){
						J2Utils.readProperties(serverConfProperties, configuredPropertiesFile[0]);
						// The value is reassigned after each file, so the last file read decides
						// msHome. It is null if that file lacks the key.
						msHome = serverConfProperties.getProperty(AM_MS_HOME);
					}
				
				}
			}
		}
	}
	
	public void install() throws UpdateException {
		
		try{
		this.init();
		
		// A null or empty MS_AM_HOME means no file is changed.
		if(null == msHome || msHome.equals("")){
			// no managing server home configured
			return;
		}
		// replace the content of proxyshellfiles, proxyshellfilesws, proxy.properties
		String proxyJ2EEWinFile=new StringBuffer().append(dcHome.getAbsolutePath()).append(File.separator)
												  .append("itcamdc").append(File.separator)
												  .append("bin").append(File.separator)
												  .append("proxyserverctrl_j2ee.bat").toString();
		String proxyJ2EEUnixFile=new StringBuffer().append(dcHome.getAbsolutePath()).append(File.separator)															  
												  .append("itcamdc").append(File.separator)
												  .append("bin").append(File.separator)
												  .append("proxyserverctrl_j2ee.sh").toString();
		String proxyWASWinFile=new StringBuffer().append(dcHome.getAbsolutePath()).append(File.separator)															   
												  .append("itcamdc").append(File.separator)
												  .append("bin").append(File.separator)
												  .append("proxyserverctrl_ws.bat").toString();
		String proxyWASUnixFile=new StringBuffer().append(dcHome.getAbsolutePath()).append(File.separator)															   
												  .append("itcamdc").append(File.separator)
												  .append("bin").append(File.separator)
												  .append("proxyserverctrl_ws.sh").toString();
		String proxyPropFile=new StringBuffer().append(dcHome.getAbsolutePath()).append(File.separator)															   
												  .append("itcamdc").append(File.separator)
												  .append("etc").append(File.separator)
												  .append("proxy.properties").toString();

		
		String[] fileNames={
				proxyJ2EEWinFile,
				proxyJ2EEUnixFile,
				proxyWASWinFile,
				proxyWASUnixFile,
				proxyPropFile
			};
		// The merged properties are the substitution source for all five files. The last argument
		// is passed as false.
		StringUtil.substituteFiles(fileNames, serverConfProperties, false);
		}catch(UpdateException e){
			// Any UpdateException from init or the substitution becomes a warning, so install
			// never reports failure to its caller.
			logger.warn("Warning: fail to replace the variables of proxy shell/batch script and properites");
		}
	}
	
	public void prepareInstall() throws UpdateException {
		// do nothing
	}
	
	public void prepareUninstall() throws UpdateException {
		// do nothing
	}
	
	public void rollbackInstall() throws UpdateException {
		// do nothing
	}
	
	public void rollbackUninstall() throws UpdateException {
		// do nothing
	}
	
	public void uninstall() throws UpdateException {
		// do nothing
	}
	
	/**
	 * Runs install on a new instance and prints the stack trace of any UpdateException it throws.
	 */
	public static void main(String[] args){
		Action a = new Action();
		try {
			a.install();
		} catch (UpdateException e) {
			e.printStackTrace();
		}
	}
	
}
