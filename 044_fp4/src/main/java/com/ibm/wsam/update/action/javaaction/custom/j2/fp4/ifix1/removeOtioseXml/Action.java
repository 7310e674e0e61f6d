/*
 * Retires the shared toolkit_bcie_config_j2se.xml under itcamdc/etc/j2se by renaming it with a
 * .removed suffix. It then gives each configured server a copy of the template in a directory
 * named after its SERVER_VERSION property, with that server's properties substituted in.
 * initServers fills serverConfigures from the .properties files under
 * installer/_uninst/configured, and install and uninstall each call it before walking that list.
 * Uninstall renames the shared file back and deletes the per-version files. The exception is a
 * file that install marked with a .kept file because it already existed; for that one only the
 * marker is removed.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.ifix1.removeOtioseXml;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * j2_fp4.ifix1-action 
 */
public class Action extends ActionBean
{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
		+ "5724-N95\n\n"
		+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	
	public static final String ID = "@(#)03 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp4/ifix1/removeOtioseXml/Action.java, am_ppe.probe_j2, itcam61_fp5, FP4J2_merge_FP5 4/9/09 20:52:55";

	/**
	 * maintenance history
	 */
	public static final String MAINT = "";
	
    private static Logger logger = Logger.get(Action.class);
    
    /**
     * Product install directory, set by initServers and set again by install and uninstall from
     * the same update context value.
     */
    private File dcHome = null;
    
    //could be several servers
    List serverConfigures = new ArrayList();
    
    private void initServers() throws UpdateException 
    {
    	dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
		// With no configured directory the list stays empty, so install only renames the shared
		// file and uninstall only renames it back.
		File configuredDir = new File(dcHome, "installer/_uninst/configured");
		if(! configuredDir.exists())
		{
			return;
		}
		File [] configuredServers = configuredDir.listFiles();
		// listFiles gives null when the path is not a directory or cannot be read.
		if(configuredServers == null)
		{
			return;
		}
		for(int i=0; i<configuredServers.length; i++)
		{
			// Each server is a subdirectory. Only plain files directly inside it whose names end
			// in .properties, in any letter case, are loaded, so SERVER.PROPERTIES counts and
			// nested folders are not searched.
			if(! configuredServers[i].isDirectory())
            {
                continue;
            }
			File [] configuredProperties = configuredServers[i].listFiles();
            if(configuredProperties == null)
            {
                continue;
            }
            for(int j=0; j<configuredProperties.length; j++)
            {
                if(configuredProperties[j].isDirectory())
                {
                    continue;
                }
                if(! configuredProperties[j].getName().toLowerCase().endsWith(".properties"))
                {
                    continue;
                }
                Properties env = new Properties();
                J2Utils.readProperties(env,configuredProperties[j]);
                serverConfigures.add(env);
            }
		}
    }
    
    public void install() throws UpdateException {
    	
    	initServers();
    	
    	dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
		File etcj2se = new File(dcHome, "itcamdc/etc/j2se");
		if(etcj2se.exists())
		{
			File otioseXml = new File(etcj2se, "toolkit_bcie_config_j2se.xml");
			if(otioseXml.exists() && otioseXml.isFile())
			{
				try{
                    // A failed rename is only logged, and the per-server copies below are still
                    // made.
                    if(!(otioseXml.renameTo(new File(etcj2se,"toolkit_bcie_config_j2se.xml.removed"))))
                    {
                        logger.error("Rename from itcamdc/etc/j2se/toolkit_bcie_config_j2se.xml to toolkit_bcie_config_j2se.xml.removed failed.");
                    }
                }catch(SecurityException e)
                {
                    logger.error("Rename from itcamdc/etc/j2se/toolkit_bcie_config_j2se.xml to toolkit_bcie_config_j2se.xml.removed failed. Denies write access.");
                }
			}
		}
		
		// Without the template no per-server file is created or edited, but the shared file has
		// already been renamed by this point.
		File tempj2se = new File(dcHome, "itcamdc/etc/j2se/template/toolkit_bcie_config_j2se.xml");
        if(!tempj2se.exists())
        {
            return;
        }
  
		// Records the files copied in this run, so a second server of the same version finds its
		// file existing but does not mark it kept. For example, with two servers of version 7 the
		// first copies the template and the second skips both the copy and the marker.
		List created = new ArrayList();
		for(int i=0; i<serverConfigures.size(); i++)
        {
            String myapp = ((Properties)serverConfigures.get(i)).getProperty("SERVER_VERSION");
            
            File appj2se = new File(this.dcHome, "itcamdc/etc/j2se/"+myapp+"/toolkit_bcie_config_j2se.xml");
            if(!appj2se.exists())
            {
            	FileUtils.copy(tempj2se, appj2se);
            	created.add(appj2se);
            }
            else if(!created.contains(appj2se))
            {
            	// A file that was there before this install gets a .kept marker, so uninstall
            	// leaves it in place.
            	markKept(appj2se);
            }
            // Substitution runs on every server's file, including files that existed before, and
            // runs once for each server that shares a file.
            StringUtil.substituteFile(appj2se,(Properties)serverConfigures.get(i),false);
        }
    }
    
    private void markKept(File appj2se)
    {
    	try{
    		new File(appj2se.getParentFile(), appj2se.getName() + ".kept").createNewFile();
    	}catch(IOException e)
    	{
    		logger.error("Creating marker for kept file " + appj2se.getPath() + " failed.");
    	}
    }
    
    /**
     * The preparation and rollback steps do nothing for this action.
     */
    public void prepareInstall() throws UpdateException {
    }
    
    public void prepareUninstall() throws UpdateException {
    }
    
    public void rollbackInstall() throws UpdateException {
    }
    
    public void rollbackUninstall() throws UpdateException {
    }
    
    public void uninstall() throws UpdateException {
        
    	initServers();
    	
    	dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
		File etcj2se = new File(dcHome, "itcamdc/etc/j2se");
		if(etcj2se.exists())
		{
			// If no .removed file exists, for example because install found no shared file,
			// nothing is renamed.
			File otioseXml = new File(etcj2se, "toolkit_bcie_config_j2se.xml.removed");
			if(otioseXml.exists() && otioseXml.isFile())
			{
				try{
					if(!(otioseXml.renameTo(new File(etcj2se,"toolkit_bcie_config_j2se.xml"))))
					{
						logger.error("Rename from itcamdc/etc/j2se/toolkit_bcie_config_j2se.xml.removed to toolkit_bcie_config_j2se.xml failed.");
					}
				}catch(SecurityException e)
				{
					logger.error("Rename from itcamdc/etc/j2se/toolkit_bcie_config_j2se.xml.removed to toolkit_bcie_config_j2se.xml failed. Denies write access.");
				}
			}
		}
		
		// Every per-server file that exists is deleted, except one that was already there
		// before install and was marked as kept by it. Servers of the same version share one file.
		List handled = new ArrayList();
		for(int i=0; i<serverConfigures.size(); i++)
        {
            String myapp = ((Properties)serverConfigures.get(i)).getProperty("SERVER_VERSION");
            
            File appj2se = new File(this.dcHome, "itcamdc/etc/j2se/"+myapp+"/toolkit_bcie_config_j2se.xml");
            if(handled.contains(appj2se))
            {
            	continue;
            }
            handled.add(appj2se);
            // Deleting the marker leaves the kept file itself in place, with the edits install
            // made to it.
            File keptMarker = new File(appj2se.getParentFile(), appj2se.getName() + ".kept");
            if(keptMarker.exists())
            {
            	keptMarker.delete();
            }
            else if(appj2se.exists())
            {
            	appj2se.delete();
            }
        }
    }
}
