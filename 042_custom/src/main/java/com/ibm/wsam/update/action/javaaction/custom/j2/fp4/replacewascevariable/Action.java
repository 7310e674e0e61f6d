/*
 * During install, writes configuration property values into every entry of the
 * itcamdc/etc/wasce/common directory of the product home. init loads the first file of each
 * configured-server directory into one shared Properties object and reads MS_AM_HOME from it.
 * install does nothing when that value is null or empty, and otherwise hands all entries of the
 * directory to StringUtil.substituteFiles. Failures raised as UpdateException are logged as a
 * warning instead of failing install. The other lifecycle methods do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.replacewascevariable;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This class is for replace the variables in wasce/common when install FP004 
 */
public class Action extends ActionBean {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-N95\n\n(C) Copyright Example Vendor 2008 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	public static final String ID = "@(#)07 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp4/replacewascevariable/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 9/18/08 21:32:18";
	public static final String MAINT = "@(#)";

	/** the datacollector home dir*/
	private File dcHome = null;
	/** kept the properties read from the properties file */
	private Properties serverConfProperties = new Properties();
	/** to store the MS_AM_HOME from the properties taken from the properties file */
	private static String msHome = null;

	/**
	 * Instance of Logger 
	 */
	private static Logger logger = Logger.get(loadClass("com.ibm.wsam.update.action.javaaction.custom.j2.fp4.replacewascevariable.Action"));

	/**
	 * Resolves the class for the logger by name; a missing class becomes NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		try {
			return (Class.forName(className));
		} catch(ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}

	/**
	 * a method to read the file to read the properties from the properties file and it also reads the MS_AM_HOME
	 * property from properties file
	 */
	private void init() throws UpdateException
	{
		dcHome = new File(getActionContext().getUpdateContext().getProductDir());

		File configuredDir = new File(dcHome, "installer/_uninst/configured");
		if(configuredDir.exists())
		{
			File[] configuredServers = configuredDir.listFiles();
			if(configuredServers != null)
			{
				for(int i=0; i<configuredServers.length; i++)
				{
					File[] configuredPropertiesFile = configuredServers[i].listFiles();
					// Only the first listed entry of each server directory is read; listFiles
					// returns entries in no guaranteed order.
					if(configuredPropertiesFile != null && configuredPropertiesFile.length > 0 && configuredPropertiesFile[0].exists())
					{

						J2Utils.readProperties(serverConfProperties, configuredPropertiesFile[0]);
						// msHome is read from the merged properties, so a value set by an earlier
						// file survives a later file that lacks the key. The field is static, so
						// all instances share it.
						msHome = serverConfProperties.getProperty("MS_AM_HOME");
					}
				}

			}
		}
	}

	public void install() throws UpdateException
	{

		// An UpdateException from init or substitution only logs a warning, so install still
		// completes.
		try
		{
			init();
			// An empty or missing MS_AM_HOME skips substitution entirely.
			if( null == msHome || msHome.equals("") )
				return;
			ArrayList fileNames = new ArrayList();
			File tempFile = new File(dcHome, "itcamdc/etc/wasce/common");
			if(tempFile.exists())
			{
				// The listing is not recursive; each direct entry, including any subdirectory, is
				// passed on as a path.
				File[] fileList = tempFile.listFiles();
				if(fileList!=null && fileList.length > 0)
				{
					for(int i=0;i<fileList.length;i++)
					{
						fileNames.add(fileList[i].getAbsolutePath());
					}
					// Called only when the directory has at least one entry.
					StringUtil.substituteFiles ((String[]) fileNames.toArray (new String[]{}) ,serverConfProperties, false);
				}
			}
		}
		catch(UpdateException e){
			logger.warn("Warning: fail to replace the variables of properites");
		}
	}

	public void prepareInstall() throws UpdateException
	{
	}

	public void prepareUninstall() throws UpdateException
	{

	}

	/**
	 * Rollback and uninstall do not restore the substituted files.
	 */
	public void rollbackInstall() throws UpdateException
	{
	}

	public void rollbackUninstall() throws UpdateException
	{

	}

	public void uninstall() throws UpdateException 
	{

	}
	/**
	 * Empty entry point; it does nothing.
	 */
	public static void main(String[] v) 
	{ 
	}
}
