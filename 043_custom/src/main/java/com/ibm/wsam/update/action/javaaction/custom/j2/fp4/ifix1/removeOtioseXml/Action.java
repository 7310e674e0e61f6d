/*
 * Renames itcamdc/etc/j2se/toolkit_bcie_config_j2se.xml to a .removed name and gives each
 * configured server version its own copy under itcamdc/etc/j2se/<SERVER_VERSION>/. Each copy is
 * built from the template and filled in from that server's properties. initServers must run first
 * in install and uninstall, since both walk the serverConfigures list it fills. uninstall undoes
 * install: it renames the .removed file back, deletes each per-version file and restores any .orig
 * copy install saved.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.ifix1.removeOtioseXml;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Action extends ActionBean {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-N95\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	public static final String ID = "@(#)03 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp4/ifix1/removeOtioseXml/Action.java, am_ppe.probe_j2, itcam61_refresh, 090714_FP4J2IF3 4/9/09 20:52:55";
	public static final String MAINT = "";
	private static Logger logger = Logger.get(Action.class);
	
	private File dcHome = null;
	/**
	 * Entries are only appended, never cleared, so each initServers call adds every properties
	 * file again.
	 */
	List serverConfigures = new ArrayList();
	
	/**
	 * Collects each .properties file, matched case-insensitively, inside each subdirectory of
	 * installer/_uninst/configured; plain files at the top level and nested directories are
	 * skipped. A missing directory or a failed listing adds nothing and raises no error.
	 */
	private void initServers() throws UpdateException{
		dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
		File configuredDir = new File(dcHome,"installer/_uninst/configured");
		if(configuredDir.exists()){
			File[] configuredServers = configuredDir.listFiles();
			if(configuredServers!=null){
				for(int i=0; i<configuredServers.length; i++){
					if(!configuredServers[i].isDirectory()){
						continue;
					}
					File[] configuredProperties = configuredServers[i].listFiles();
					if(configuredProperties!=null){
						for(int j=0; j<configuredProperties.length; j++){
							if(configuredProperties[j].isDirectory()) continue;
							if(configuredProperties[j].getName().toLowerCase().endsWith(".properties")){
								Properties env = new Properties();
								J2Utils.readProperties(env,configuredProperties[j]);
								serverConfigures.add(env);
							}
						}
					}
				}
			}else{
				return;
			}
		}else{
			return;
		}
	}
	
	public void install() throws UpdateException {
		initServers();
		dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
		//Rename the old xml file
		File etcj2se = new File(dcHome,"itcamdc/etc/j2se");
		if(etcj2se.exists()){
			File otioseXml = new File(etcj2se,"toolkit_bcie_config_j2se.xml");
			if(otioseXml.exists() && otioseXml.isFile()){
				String otioseXmlPath = "itcamdc/etc/j2se/toolkit_bcie_config_j2se.xml";
				String newPath = "toolkit_bcie_config_j2se.xml.removed";
				try{
					// renameTo signals failure by returning false; failures are only logged and
					// install goes on to the per-version files.
					if(!otioseXml.renameTo(new File(etcj2se,newPath))){
						logger.error("Rename from " + otioseXmlPath + " to " + newPath + " failed.");
					}
				}catch(SecurityException e){
					logger.error("Rename from " + otioseXmlPath + " to " + newPath + " failed. Denies write access.");
				}
			}
		}
		
		File tempj2se = new File(dcHome,"itcamdc/etc/j2se/template/toolkit_bcie_config_j2se.xml");
		// Without the template no per-version file is created or changed, and install ends here.
		if(tempj2se.exists()){
			List created = new ArrayList();
			for(int i=0; i<serverConfigures.size(); i++){
				// StringBuffer appends a missing SERVER_VERSION as the text null, so such a server
				// maps to itcamdc/etc/j2se/null/.
				String myapp = ((Properties)serverConfigures.get(i)).getProperty("SERVER_VERSION");
				File appj2se = new File(dcHome,new StringBuffer().append("itcamdc/etc/j2se/").append(myapp).append("/toolkit_bcie_config_j2se.xml").toString());
				// Example: two servers share a SERVER_VERSION and no file exists yet. The first
				// copies the template and records it in created. The second finds the file in
				// created, so no .orig is taken of the template copy, and substitution runs on it
				// again with the second server's properties.
				if(!appj2se.exists()){
					FileUtils.copy(tempj2se,appj2se);
					created.add(appj2se);
				}else if(!created.contains(appj2se)){
					File backup = new File(appj2se.getPath() + ".orig");
					// An existing .orig is never overwritten, so it keeps the content from before
					// the first install across repeated runs.
					if(!backup.exists()){
						FileUtils.copy(appj2se,backup);
					}
				}
				StringUtil.substituteFile(appj2se,(Properties)serverConfigures.get(i),false);				
			}
		}else{
			return;
		}
	}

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
		//Rename back
		File etcj2se = new File(dcHome,"itcamdc/etc/j2se");
		if(etcj2se.exists()){
			File otioseXml = new File(etcj2se,"toolkit_bcie_config_j2se.xml.removed");
			if(otioseXml.exists() && otioseXml.isFile()){
				String otioseXmlPath = "toolkit_bcie_config_j2se.xml.removed";
				String newPath = "toolkit_bcie_config_j2se.xml";
				try{
					if(!otioseXml.renameTo(new File(etcj2se,newPath))){
						logger.error("Rename from itcamdc/etc/j2se/" + otioseXmlPath + " to " + newPath + " failed.");
					}
				}catch(SecurityException e){
					logger.error("Rename from itcamdc/etc/j2se/" + otioseXmlPath + " to " + newPath + " failed. Denies write access.");
				}
			}
		}
		
		// Deletes every per-version file, then puts back any copy install saved of a file it found
		// already present.
		List handled = new ArrayList();
		for(int i=0; i<serverConfigures.size(); i++){
			String myapp = ((Properties)serverConfigures.get(i)).getProperty("SERVER_VERSION");
			File appj2se = new File(dcHome,new StringBuffer().append("itcamdc/etc/j2se/").append(myapp).append("/toolkit_bcie_config_j2se.xml").toString());
			// File.equals compares the paths, which are built identically here, so servers sharing
			// a SERVER_VERSION are handled once and the backup is restored only once.
			if(handled.contains(appj2se)){
				continue;
			}
			handled.add(appj2se);
			if(appj2se.exists()){
				appj2se.delete();
			}
			File backup = new File(appj2se.getPath() + ".orig");
			if(backup.exists() && backup.isFile()){
				// If the rename fails, only a log entry is written; the per-version file stays
				// deleted and the .orig stays in place.
				if(!backup.renameTo(appj2se)){
					logger.error("Rename from " + backup.getPath() + " to " + appj2se.getPath() + " failed.");
				}
			}
		}
	}
}
