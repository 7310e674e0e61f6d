/*
 * Replaces the listener.sar archive in the deploy directory of each configured server whose
 * SERVER_TYPE contains "jboss", keeping a backup so the old file can be put back. init fills
 * serverConfigures and the prepared-product paths, and every public entry point that does work
 * calls it first. install backs up each existing deploy/listener.sar before overwrite copies in
 * the new archive. uninstall and rollbackInstall both restore from those backups.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2.replacejbossfile;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Action extends ActionBean {
	
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
			+ "5724-N95\n\n" + "(C) Copyright IBM Corp. 2004, 2006 "
			+ "All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication "
			+ "or\ndisclosure restricted by GSA ADP Schedule "
			+ "Contract with IBM Corp.\n\n";
	
	public static final String ID = "@(#)78 1.3 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/replacejbossfile/Action.java, am_installer, itcam61, 20070903071903 6/6/07 02:29:54";
	
	public static final String MAINT = "@(#)";
	
	/** The ITCAM DC Home **/
	private File dcHome = null;
	
	/** The Jboss configure **/
	private List serverConfigures = new ArrayList();
	
	/** The prepared product dir **/
	private File preparedProductHome = null;
	
	/** The file listener.sar in the prepared product dir **/
	private File listenerSar = null;
	
	/** the suffix of backup files **/
	public static final String BACKUP_SUFIX = ".j2-FP0002.bak";
	
	private static Logger logger = Logger.get(Action.class);
	
	/**
	 * Rebuilds the server list from every file in each subdirectory of
	 * installer/_uninst/configured under the product dir. Each file is read into its own
	 * Properties. A missing configured directory or an unlistable entry simply yields fewer
	 * servers.
	 */
	private void init() throws UpdateException {
		this.dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
		File configuredDir = new File(dcHome, "installer/_uninst/configured");
		if (configuredDir.exists()) {
			File[] configuredServers = configuredDir.listFiles();
			if (configuredServers != null) {
				for (int i = 0; i < configuredServers.length; i++) {
					File[] configuredProperties = configuredServers[i]
						.listFiles();
					if (configuredProperties != null) {
						for (int j = 0; j < configuredProperties.length; j++) {
							Properties env = new Properties();
							// The match uses a case-sensitive indexOf, so "jboss4" is kept but
							// "JBoss" is not. A file with no SERVER_TYPE is tested as "" and
							// skipped.
							J2Utils.readProperties(env,
								configuredProperties[j]);
							// get jboss instance
							if (env.getProperty("SERVER_TYPE", "").indexOf(
								"jboss") != -1) {
								serverConfigures.add(env);
							}
						}
					}
				}
			}
		}
		// New archives are taken from the temporary prepare directory, not from the installed
		// product dir.
		this.preparedProductHome = new File(this.getActionContext()
			.getUpdateContext().getFileService().getTmpProductPrepareDir());
		
		// fixed file location
		this.listenerSar = new File(preparedProductHome, new StringBuffer()
			.append("lib").append(File.separator).append("jboss").append(
				File.separator).append("listener.sar").toString());
		
		
	}
	
	private void backupFile(String script) throws UpdateException {
		File file = new File(script);
		this.backupFile(file);
	}
	
	
	/**
	 * Picks the first free backup name so that earlier backups are never overwritten:
	 * /s/deploy/listener.sar goes to /s/deploy/listener.sar.j2-FP0002.bak, or to ...bak.1,
	 * ...bak.2 and so on if that name is taken.
	 */
	private void backupFile(File source) throws UpdateException {
		if (source.exists()) {
			File dest = new File(new StringBuffer().append(
					source.getAbsolutePath()).append(Action.BACKUP_SUFIX)
					.toString());
			for (int i = 1; dest.exists(); i++) {
				dest = new File(new StringBuffer().append(
						source.getAbsolutePath()).append(Action.BACKUP_SUFIX)
						.append(".").append(i).toString());
			}
			FileUtils.copy(source, dest);
		} else {
			// backup() checks that the file exists before calling this, so this throw is only
			// reached through other callers.
			throw new UpdateException(new StringBuffer().append(source).append(
					" not found!").toString());
		}
	}
	
	/**
	 * Servers whose JBOSS_SERVER_DIR is unset or absent, or that have no deploy/listener.sar yet,
	 * are skipped, so they get no backup.
	 */
	private void backup() throws UpdateException {
		for (int i = 0; i < serverConfigures.size(); i++) {
			Properties env = (Properties) serverConfigures.get(i);
			
			
			String serverDirStr = env.getProperty("JBOSS_SERVER_DIR");
			File serverDir = serverDirStr == null ? null : new File(
					serverDirStr);
			
			if (serverDir != null && serverDir.exists()) {
				File sourceFile = new File(serverDir, new StringBuffer().append(
						"deploy").append(File.separator).append("listener.sar")
						.toString());
				if (sourceFile.exists()) {
					this.backupFile(sourceFile);
				}
				
			}
		}
	}
	
	/**
	 * Takes the path of the live file and looks only for the unnumbered backup beside it, such as
	 * listener.sar.j2-FP0002.bak.
	 */
	private void rollbackFile(String script) throws UpdateException {
		File file = new File(new StringBuffer().append(script).append(
				Action.BACKUP_SUFIX).toString());
		if (file.exists()) {
			this.rollbackFile(file);
		} else {
			// A missing backup is logged rather than thrown, so rollback() goes on to the
			// remaining servers.
			logger.error(new StringBuffer().append(script).append(
					" not found! Cannot roll back ").append(script).append("!")
					.toString());
		}
	}
	
	/**
	 * Restores the file by cutting the name at the first BACKUP_SUFIX. A file whose name lacks the
	 * suffix is left as it is.
	 */
	private void rollbackFile(File source) throws UpdateException {
		if (source.exists()) {
			String sourceName = source.getAbsolutePath();
			if (sourceName.indexOf(Action.BACKUP_SUFIX) != -1) {
				// For /s/deploy/listener.sar.j2-FP0002.bak this gives /s/deploy/listener.sar.
				File dest = new File(sourceName.substring(0, sourceName
						.indexOf(Action.BACKUP_SUFIX)));
				FileUtils.copy(source, dest);
				// Deleting the backup frees the base name, so the next backupFile writes the
				// unnumbered name again.
				source.delete();
			}
		} else {
			throw new UpdateException(new StringBuffer().append(source).append(
					" not found!").toString());
		}
	}
	
	/**
	 * Visits the same servers and the same deploy/listener.sar path as backup(), and only where
	 * the live file still exists.
	 */
	private void rollback() throws UpdateException {
		for (int i = 0; i < serverConfigures.size(); i++) {
			Properties env = (Properties) serverConfigures.get(i);
			
			String serverDirStr = env.getProperty("JBOSS_SERVER_DIR");
			File serverDir = serverDirStr == null ? null : new File(
					serverDirStr);
			
			if (serverDir != null && serverDir.exists()) {
				File sourceFile = new File(serverDir, new StringBuffer().append(
						"deploy").append(File.separator).append("listener.sar")
						.toString());
				if (sourceFile.exists()) {
					this.rollbackFile(sourceFile.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * Writes the new archive into every matching server whose deploy directory exists, even where
	 * no old listener.sar was there to back up.
	 */
	private void overwrite() throws UpdateException {
		for (int i = 0; i < serverConfigures.size(); i++) {
			Properties env = (Properties) serverConfigures.get(i);
			
			
			String serverDirStr = env.getProperty("JBOSS_SERVER_DIR");
			File serverDir = (serverDirStr == null) ? null : new File(
					serverDirStr);
			
			if (serverDir != null && serverDir.exists()) {
				File destFile = new File(serverDir, new StringBuffer().append(
						"deploy").append(File.separator).append("listener.sar")
						.toString());
				
				// overwrite if the deploy directory exists
				if (destFile.getParentFile().exists()) {
					String version = env.getProperty("SERVER_VERSION");
					// A SERVER_VERSION of "3", in any case, selects lib/jboss/listener3.sar. Any
					// other value, or none, uses listenerSar.
					if ("3".equalsIgnoreCase(version)) {
						File temp = new File(this.preparedProductHome,
								new StringBuffer().append("lib").append(
										File.separator).append("jboss").append(
										File.separator).append("listener3.sar")
										.toString());
						// If listener3.sar is not in the prepared dir, the server keeps its
						// current file.
						if (temp.exists())
							FileUtils.copy(temp, destFile);
					} else {
						// for other jboss versions
						FileUtils.copy(this.listenerSar, destFile);
					}
				}
				
			}
		}
	}
	
	
	/**
	 * The backup must come before overwrite, or the file saved would be the new one.
	 */
	public void install() throws UpdateException {
		this.init();
		
		this.backup();
		
		// overwrite listener.sar with the one in the preparedProductHome.
		this.overwrite();
	}
	
	public void prepareInstall() throws UpdateException {
		// do nothing
	}
	
	public void prepareUninstall() throws UpdateException {
		// do nothing
	}
	
	/**
	 * Shares its steps with uninstall. Both reload the server list and restore from backups.
	 */
	public void rollbackInstall() throws UpdateException {
		this.init();
		
		this.rollback();
	}
	
	public void rollbackUninstall() throws UpdateException {
		// do nothing
	}
	
	public void uninstall() throws UpdateException {
		this.init();
		
		this.rollback();
	}
	
}
