/*
 * During install, writes configuration property values into the password_updater scripts in the
 * itcamdc bin directory of the product home. init loads a properties file from each
 * configured-server directory into one shared Properties object and takes MS_AM_HOME from it.
 * install stops when that value is null or empty; otherwise it passes whichever scripts exist to
 * StringUtil.substituteFiles with those properties. The other lifecycle methods do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.replacevariable;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public class Action extends ActionBean 
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-N95\n\n(C) Copyright Example Vendor 2008 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	public static final String ID = "@(#)32 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp4/replacevariable/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 10/14/08 02:04:31";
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
    private static Logger logger = Logger.get(loadClass("com.ibm.wsam.update.action.javaaction.custom.j2.fp4.replacevariable.Action"));
    
    /**
     * Resolves the class for the logger by name, turning a missing class into
     * NoClassDefFoundError.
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
    				// Only the first entry listFiles returns is read for each server directory,
    				// and File.listFiles gives no ordering guarantee.
    				if(configuredPropertiesFile != null && configuredPropertiesFile.length > 0 && configuredPropertiesFile[0].exists())
    				{
    					
    					// All files load into the same Properties, so later keys replace earlier
    					// ones. msHome reads the merged set: if one file sets MS_AM_HOME=/a and a
    					// later one lacks it, msHome is still /a.
    					J2Utils.readProperties(serverConfProperties, configuredPropertiesFile[0]);
    					msHome = serverConfProperties.getProperty("MS_AM_HOME");
    				}
    			}
    					
    		}
    	}
    }
  
	public void install() throws UpdateException
	{
		
		// An UpdateException from init or substitution is logged as a warning and install returns
		// normally.
		try
		{
			init();
			// Without MS_AM_HOME no script is touched.
			if( null == msHome || msHome.equals("") )
				return;			
			// Paths are relative to the product home.
			String[] files = new String[]
	        {
			"itcamdc/bin/password_updater.cmd",
			"itcamdc/bin/password_updater.sh"
	        };

	        ArrayList fileNames = new ArrayList();

	        for (int i = 0; i < files.length; i++)
	        {
	        	File tempFile = new File(dcHome, files[i]);
				if (tempFile.exists())
				{
					// Joins the home path and the relative path with "/", e.g. /opt/dc plus
					// itcamdc/bin/password_updater.sh gives
					// /opt/dc/itcamdc/bin/password_updater.sh.
					String targetFileName = dcHome+"/"+files[i];
					fileNames.add(targetFileName);
				}
				
	        }
			
	        // If neither script exists, an empty array is passed.
	        StringUtil.substituteFiles ((String[]) fileNames.toArray (new String[]{}) ,serverConfProperties, false);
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
	 * Substituted scripts are not restored on rollback or uninstall.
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
