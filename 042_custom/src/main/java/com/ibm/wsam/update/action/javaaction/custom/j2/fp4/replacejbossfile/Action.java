/*
 * Replaces the listener.sar archive in the deploy directory of each configured JBoss server with
 * the copy from the prepared product tree, and puts the old archive back on rollback or uninstall.
 * init scans the configured-server directories under the product home, keeps the properties of
 * each file whose SERVER_TYPE contains "jboss", and resolves the prepared archive path. Every
 * public method that does work runs init first. install backs up each deployed archive to a
 * ".j2-FP0004.bak" name, then overwrite copies the new archive and records in addedFiles any path
 * that had no archive before.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.replacejbossfile;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Action extends ActionBean 
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-N95\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	public static final String ID = "@(#)30 1.1.1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp4/replacejbossfile/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 12/18/08 00:54:16";
	public static final String MAINT = "@(#) 193263";
	
	/** the datacollector home dir*/
	private File dcHome = null;
	/** kept the properties read from jboss server configure files*/
	private List serverConfigures = new ArrayList();
	/**
	 * Temporary prepare directory of the update, which holds the new itcamdc files; set by init.
	 */
	private File preparedProductHome = null;
	
	/**
	 * Archive copied to every server whose SERVER_VERSION is not "3".
	 */
	private File listenerSar = null;
	/** listener.sar files that install copied where there was none; known only in the run of the install */
	private transient List addedFiles = null;
	
	private static Logger logger = Logger.get(loadClass("com.ibm.wsam.update.action.javaaction.custom.j2.fp4.replacejbossfile.Action"));
	
    /**
     * Resolves the class for the logger by name; a missing class is rethrown as
     * NoClassDefFoundError while the class is initialised.
     */
    static Class loadClass(String className) {
        try {
            return (Class.forName(className));
        } catch(ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }
    
    /**
     * Entries are appended to serverConfigures without clearing it first, so each call adds every
     * JBoss configuration found again.
     */
    private void init() throws UpdateException
    {
    	dcHome = new File(getActionContext().getUpdateContext().getProductDir());
    	File configuredDir = new File(dcHome, "installer/_uninst/configured");
    	if(configuredDir.exists())
    	{
    		// Each child of the configured directory is treated as one server's directory;
    		// listFiles returns null for a plain file, which is then skipped.
    		File[] configuredServers = configuredDir.listFiles();
    		if(configuredServers != null)
    		{
    			for(int i=0; i<configuredServers.length; i++)
    			{
    				File[] configuredProperties = configuredServers[i].listFiles();
    				if(configuredProperties != null)
    				{
    					for(int j=0; j<configuredProperties.length; j++)
    					{
    						// Only plain files are loaded as properties; nested directories are
    						// ignored.
    						if(configuredProperties[j].isDirectory())
    							continue;
    						Properties serverProps = new Properties();
    						J2Utils.readProperties(serverProps, configuredProperties[j]);
    						String vendor = serverProps.getProperty("SERVER_TYPE");
    						// Case-sensitive substring test: "jboss4" matches, "JBoss" does not.
    						if(vendor != null && vendor.indexOf("jboss") != -1)
    							serverConfigures.add(serverProps);
    					}
    				}
    			}
    		}
    	}
    	preparedProductHome = new File(getActionContext().getUpdateContext().getFileService().getTmpProductPrepareDir());
    	listenerSar = new File(preparedProductHome, "itcamdc"+File.separator+"lib"+File.separator+"jboss"+File.separator+"listener.sar");
    }
    
    /**
     * Wraps the path in a File and delegates to the File overload.
     */
    private void backupFile(String path) throws UpdateException
	{
		File file = new File(path);
		backupFile(file);
	}
	
	/**
	 * Picks a free backup name. If listener.sar.j2-FP0004.bak and .bak.1 both exist, the loop
	 * moves to .bak.1 (i becomes 2), then to .bak.2 (i becomes 3), and copies there. A missing
	 * source throws.
	 */
	private void backupFile(File source) throws UpdateException
	{
		if(source.exists())
		{
			File dest = new File(source.getAbsolutePath()+".j2-FP0004.bak");
			int i = 1;
			// pick the first backup name that is not taken yet
			while(dest.exists()) 
			{
				dest = new File(source.getAbsolutePath()+".j2-FP0004.bak" + "." + i);
				i ++;
			}
			FileUtils.copy(source, dest);
		}
		else
		{
			throw new UpdateException(source+" not found!");
		}
	}
	
	private void backup() throws UpdateException
	{
		// Servers with no JBOSS_SERVER_DIR, a missing directory or no deployed archive are
		// skipped, so backupFile never sees a missing source from here.
		for(int i=0; i<serverConfigures.size(); i++)
		{
			Properties serverProps = (Properties)serverConfigures.get(i);
			String serverDirStr = serverProps.getProperty("JBOSS_SERVER_DIR");
			File serverDir = (serverDirStr == null)?null:new File(serverDirStr);
			if(serverDir != null && serverDir.exists())
			{
				File sourceFile = new File(serverDir, "deploy"+File.separator+"listener.sar");
				if(sourceFile.exists())
				{
					backupFile(sourceFile);
				}
			}
		}
	}
	
	/**
	 * Restores from path+".j2-FP0004.bak" only; a file that install added in this run is removed.
	 * Otherwise a missing backup is logged, not thrown, so rollback goes on to the other servers.
	 */
	private void rollbackFile(String path) throws UpdateException
	{
		// Only the unnumbered backup name is tried; numbered .bak.N copies from repeated backups
		// stay in place.
		File file = new File(path+".j2-FP0004.bak");
		if(file.exists())
		{
			rollbackFile(file);
		}
		else if(addedFiles != null && addedFiles.remove(path))
		{
			// remove has already dropped the path, so a second rollback does not try to delete it
			// again.
			if(!new File(path).delete())
				logger.error("Cannot remove "+path+"!");
		}
		else
		{
			logger.error(path+" not found! Cannot roll back "+path+"!");
		}
	}
	
	/**
	 * Strips everything from the first ".j2-FP0004.bak" onward to get the target, e.g.
	 * /s/deploy/listener.sar.j2-FP0004.bak becomes /s/deploy/listener.sar, then copies and deletes
	 * the backup. A name without the marker is left untouched.
	 */
	private void rollbackFile(File source) throws UpdateException
	{
		if(source.exists())
		{
			String sourceName = source.getAbsolutePath();
			if(sourceName.indexOf(".j2-FP0004.bak") != -1)
			{
				File dest = new File(sourceName.substring(0, sourceName.indexOf(".j2-FP0004.bak")));
				FileUtils.copy(source, dest);
				source.delete();
			}
		}
		else
		{
			throw new UpdateException(source+" not found!");
		}
	}
	
	/**
	 * Only servers whose deployed archive still exists are processed.
	 */
	private void rollback() throws UpdateException
	{
		for(int i=0; i<serverConfigures.size(); i++)
		{
			Properties serverProps = (Properties)serverConfigures.get(i);
			String serverDirStr = serverProps.getProperty("JBOSS_SERVER_DIR");
			File serverDir = (serverDirStr == null)?null:new File(serverDirStr);
			if(serverDir != null && serverDir.exists())
			{
				File sourceFile = new File(serverDir, "deploy"+File.separator+"listener.sar");
				if(sourceFile.exists())
				{
					rollbackFile(sourceFile.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * The deploy directory must already exist; it is not created, and such servers are skipped.
	 */
	private void overwrite() throws UpdateException
	{
		
		for(int i=0; i<serverConfigures.size(); i++)
		{
			Properties serverProps = (Properties)serverConfigures.get(i);
			String serverDirStr = serverProps.getProperty("JBOSS_SERVER_DIR");
			File serverDir = (serverDirStr == null)?null:new File(serverDirStr);
			if(serverDir != null && serverDir.exists())
			{
				File destFile = new File(serverDir, "deploy"+File.separator+"listener.sar");
				if(destFile.getParentFile().exists())
				{
					// The path is recorded before copying so rollback deletes the new archive
					// instead of looking for a backup that was never made.
					if(!destFile.exists())
					{
						if(addedFiles == null)
							addedFiles = new ArrayList();
						addedFiles.add(destFile.getAbsolutePath());
					}
					String version = serverProps.getProperty("SERVER_VERSION");
					// JBoss 3 servers get their own listener archive
					if("3".equalsIgnoreCase(version))
					{
						File temp = new File(preparedProductHome, "itcamdc"+File.separator+"lib"+File.separator+"jboss"+File.separator+"listener3.sar");
						if(temp.exists())
							FileUtils.copy(temp, destFile);
					}
					else
					{
						FileUtils.copy(listenerSar, destFile);
					}
				}
			}
			
		}
	}
	
  	/**
  	 * backup must run before overwrite, or the backups would hold the new archive.
  	 */
  	public void install() throws UpdateException
	{
  		init();
		backup();
		overwrite();
	}
  	
	/**
	 * No work is needed in the prepare phases.
	 */
	public void prepareInstall() throws UpdateException
	{
		
	}
	public void prepareUninstall() throws UpdateException
	{
		
	}

	/**
	 * init rebuilds the server list before the backups are copied back.
	 */
	public void rollbackInstall() throws UpdateException
	{
		init();
		rollback();
	}
	
	public void rollbackUninstall() throws UpdateException
	{

	}
	
  	/**
  	 * Uninstall restores the archives the same way as rollbackInstall.
  	 */
  	public void uninstall() throws UpdateException 
  	{
		init();
		rollback();
  	}
  	
}
