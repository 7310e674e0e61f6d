/*
 * Replaces listener.sar in the deploy directory of each configured JBoss server with a copy from
 * the prepared product tree, first saving the current file beside it, and restores that saved copy
 * on rollback or uninstall. init reads every properties file under installer/_uninst/configured in
 * the product directory and keeps those whose SERVER_TYPE contains "jboss". backup, overwrite and
 * rollback then walk that list, each using the server's JBOSS_SERVER_DIR. Every public entry point
 * that does work calls init first, because the server list and source paths are filled only there.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.replacejbossfile;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
		"@(#)54 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/replacejbossfile/Action.java, am_installer, itcam61_refresh, 20071106122007 8/15/07 00:56:58";
	public static final String MAINT = "@(#)";

	private File dcHome = null;
	/**
	 * Holds one Properties per JBoss server found by init; init appends to it and never clears it.
	 */
	private List serverConfigures = new ArrayList();
	private File preparedProductHome = null;
	private File listenerSar = null;

	private static Logger logger = Logger.get(Action.class);

	/**
	 * Scans two levels: each entry of the configured directory is treated as a server directory,
	 * and each file inside it as a properties file. listFiles returns null for a non-directory,
	 * hence the null checks. The "jboss" match is case-sensitive.
	 */
	private void init() throws UpdateException {
		dcHome = new File(getActionContext().getUpdateContext().getProductDir());

		File configuredDir =
			new File(dcHome, "installer/_uninst/configured");
		if (configuredDir.exists()) {
			File[] configuredServers = configuredDir.listFiles();
			if (configuredServers != null) {
				for (int i = 0; i < configuredServers.length; i++) {
					File[] configuredProperties =
						configuredServers[i].listFiles();
					if (configuredProperties != null) {
						for (int j = 0; j < configuredProperties.length; j++) {
							Properties env = new Properties();
							J2Utils.readProperties(env, configuredProperties[j]);
							String serverType = env.getProperty(
									"SERVER_TYPE");
							if (serverType != null && serverType.indexOf("jboss") != -1) {
								serverConfigures.add(env);
							}
						}
					}
				}
			}
		}
		// listenerSar is the source file overwrite copies for every server whose SERVER_VERSION is
		// not "3".
		preparedProductHome = new File(getActionContext().getUpdateContext().getFileService().getTmpProductPrepareDir());
		listenerSar = new File(preparedProductHome,
			"lib" + File.separator
			+ "jboss" + File.separator
			+ "listener.sar");
	}

	private void backupFile(String script) throws UpdateException {
		File file = new File(script);
		backupFile(file);
	}

	/**
	 * Picks the first unused backup name so earlier backups are not overwritten: if
	 * listener.sar.j2-FP0003.bak exists it tries .bak.1, then .bak.2, and so on. A missing source
	 * throws instead of being skipped.
	 */
	private void backupFile(File source) throws UpdateException {
		if (source.exists()) {
			File dest = new File(source.getAbsolutePath() +
				".j2-FP0003.bak");
			int i = 1;
			while (dest.exists()) {
				dest = new File(source.getAbsolutePath() +
					".j2-FP0003.bak" + "." + i);
				i++;
			}
			FileUtils.copy(source, dest);
		} else {
			throw new UpdateException(source + " not found!");
		}
	}

	private void backup() throws UpdateException {
		for (int i = 0; i < serverConfigures.size(); i ++) {
			Properties env = (Properties) serverConfigures.get(i);

			// back up listener.sar
			String serverDirStr = env.getProperty("JBOSS_SERVER_DIR");
			File serverDir = ((serverDirStr == null) ? null : new File(serverDirStr));
			// A server with no JBOSS_SERVER_DIR, or with a directory that no longer exists, is
			// skipped silently; a backup is taken only when listener.sar is already present.
			if ((serverDir != null) && serverDir.exists()) {
				File sourceFile = new File(serverDir,
					"deploy" + File.separator
					+ "listener.sar");
				if (sourceFile.exists()) {
					backupFile(sourceFile);
				}
			}
		}
	}

	/**
	 * Restores only from the unnumbered backup, script plus ".j2-FP0003.bak". A missing backup is
	 * logged rather than thrown, so rollback goes on with the remaining servers.
	 */
	private void rollbackFile(String script) throws UpdateException {
		File file = new File(script + ".j2-FP0003.bak");
		if (file.exists()) {
			rollbackFile(file);
		} else {
			logger.error(script + " not found! " +
				"Cannot roll back " + script + "!");
		}
	}

	/**
	 * Finds the target by cutting the path at the first ".j2-FP0003.bak", so
	 * /s/deploy/listener.sar.j2-FP0003.bak.1 becomes /s/deploy/listener.sar. It then copies the
	 * backup over the target and deletes the backup. A path without the suffix is left untouched.
	 */
	private void rollbackFile(File source) throws UpdateException {
		if (source.exists()) {
			String sourceName = source.getAbsolutePath();
			if (sourceName.indexOf(".j2-FP0003.bak") != -1) {
				File dest = new File(sourceName.substring(0,
					sourceName.indexOf(".j2-FP0003.bak")));
				FileUtils.copy(source, dest);
				source.delete();
			}
		} else {
			throw new UpdateException(source + " not found!");
		}
	}

	private void rollback() throws UpdateException {
		for (int i = 0; i < serverConfigures.size(); i ++) {
			Properties env = (Properties) serverConfigures.get(i);

			// restore listener.sar
			String serverDirStr = env.getProperty("JBOSS_SERVER_DIR");
			File serverDir = ((serverDirStr == null) ? null : new File(serverDirStr));
			if ((serverDir != null) && serverDir.exists()) {
				File sourceFile = new File(serverDir,
					"deploy" + File.separator
					+ "listener.sar");
				// A restore is attempted only while listener.sar currently exists in deploy.
				if (sourceFile.exists()) {
					rollbackFile(sourceFile.getAbsolutePath());
				}
			}
		}
	}

	private void overwrite() throws UpdateException {
		// replace listener.sar
		for (int i = 0; i < serverConfigures.size(); i ++) {
			Properties env = (Properties) serverConfigures.get(i);

			String serverDirStr = env.getProperty("JBOSS_SERVER_DIR");
			File serverDir = ((serverDirStr == null) ? null : new File(serverDirStr));
			if ((serverDir != null) && serverDir.exists()) {
				String version = null;
				File destFile = new File(serverDir,
					"deploy" + File.separator
					+ "listener.sar");
				// Only the deploy directory has to exist, not listener.sar, so the copy can create
				// the file where none existed.
				if (destFile.getParentFile().exists()) {
					version = env.getProperty("SERVER_VERSION");
					// A SERVER_VERSION of "3", in any case, selects listener3.sar, and nothing is
					// copied when that file is absent. Any other value, including null, copies
					// listener.sar.
					if ("3".equalsIgnoreCase(version)) {
						File temp = new File(preparedProductHome,
							"lib" + File.separator
							+ "jboss" + File.separator
							+ "listener3.sar");
						if (temp.exists()) FileUtils.copy(temp, destFile);
					} else {
						FileUtils.copy(listenerSar, destFile);
					}
				}
			}
		}
	}

	/**
	 * backup must run before overwrite so that the existing listener.sar is saved before it is
	 * replaced.
	 */
	public void install() throws UpdateException {
		init();
		backup();
		overwrite();
	}

	public void prepareInstall() throws UpdateException {
		// nothing to do
	}

	public void prepareUninstall() throws UpdateException {
		// nothing to do
	}

	public void rollbackInstall() throws UpdateException {
		init();
		rollback();
	}

	public void rollbackUninstall() throws UpdateException {
		// nothing to do
	}

	/**
	 * Undoes an install in the same way rollbackInstall does.
	 */
	public void uninstall() throws UpdateException {
		init();
		rollback();
	}
}
