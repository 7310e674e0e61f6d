/*
 * On install, init resolves the product directory, picks the first known plug-in jar present in
 * installer/components, and records the file service's temporary prepare directory.
 * replaceVariable then puts the absolute installer path in place of the @{PRODUCT_INSTALLER_HOME}
 * placeholder in installer/etc/appserver_UI.xml. Rollback of install and uninstall run init alone.
 * Private helpers can back up, restore or replace the detected jar, using the BACKUP_SUFIX name
 * beside it and the jar of the same name under the prepared directory's lib tree.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2.updateconfigurator;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;

public class Action extends ActionBean {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Systems\n\n5724-N95\n\n(C) Copyright Example Systems 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Systems.\n\n";

	public static final String ID = "@(#)84 1.3 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/updateconfigurator/Action.java, am_installer, itcam61, 20070903071903 6/6/07 02:29:58";

	public static final String MAINT = "@(#)";

	private java.io.File dcHome = null;

	private java.io.File preparedProductHome = null;

	private java.io.File componentDir = null;

	public static final String WEBLOGIC_PLUGIN_FILE_NAME = "weblogicplug-in.jar";

	public static final String JBOSS_PLUGIN_FILE_NAME = "jbossplug-in.jar";

	public static final String J2SE_PLUGIN_FILE_NAME = "j2seplug-in.jar";

	public static final String TOMCAT_PLUGIN_FILE_NAME = "tomcatplug-in.jar";

	public static final String SAP_PLUGIN_FILE_NAME = "netweaverplug-in.jar";

	public static final String ORACLE_PLUGIN_FILE_NAME = "oracleplug-in.jar";

	public static final String WASCE_PLUGIN_FILE_NAME = "wasceplug-in.jar";

	/**
	 * Stays null when none of the listed jars exists; the helpers check for this.
	 */
	private java.io.File currentPlugFile = null;

	/**
	 * The backup lives beside the jar, for example components/j2seplug-in.jar.j2-FP0002.bak.
	 */
	public static final String BACKUP_SUFIX = ".j2-FP0002.bak";

	/**
	 * Only the UI file placeholder is rewritten here; the plug-in jar is left as it is.
	 */
	public void install() throws UpdateException {
		init();
		replaceVariable(dcHome);
	}

	public void prepareInstall() throws UpdateException {

	}

	public void prepareUninstall() throws UpdateException {

	}

	/**
	 * Runs detection only, so no file is changed on rollback.
	 */
	public void rollbackInstall() throws UpdateException {
		init();

	}

	public void rollbackUninstall() throws UpdateException {
	}

	private void init() throws UpdateException {
		// Runs the lookup once per instance. preparedProductHome is set last, so if
		// getTmpProductPrepareDir throws, the next call repeats the whole lookup.
		if (dcHome == null || preparedProductHome == null) {
			dcHome = new File(getActionContext().getUpdateContext().getProductDir());
			componentDir = new File(dcHome, "installer" + File.separator
					+ "components");
			//Try to determine which plug-in it is.
			if (new File(componentDir, WEBLOGIC_PLUGIN_FILE_NAME).exists()) {
				currentPlugFile = new File(componentDir,
						WEBLOGIC_PLUGIN_FILE_NAME);
			}

			else if (new File(componentDir, JBOSS_PLUGIN_FILE_NAME).exists()) {
				currentPlugFile = new File(componentDir,
						JBOSS_PLUGIN_FILE_NAME);
			}

			else if (new File(componentDir, J2SE_PLUGIN_FILE_NAME).exists()) {
				currentPlugFile = new File(componentDir, J2SE_PLUGIN_FILE_NAME);
			}

			else if (new File(componentDir, TOMCAT_PLUGIN_FILE_NAME).exists()) {
				currentPlugFile = new File(componentDir,
						TOMCAT_PLUGIN_FILE_NAME);
			}

			else if (new File(componentDir, SAP_PLUGIN_FILE_NAME).exists()) {
				currentPlugFile = new File(componentDir, SAP_PLUGIN_FILE_NAME);
			}

			else if (new File(componentDir, ORACLE_PLUGIN_FILE_NAME).exists()) {
				currentPlugFile = new File(componentDir, ORACLE_PLUGIN_FILE_NAME);
			}

			else if (new File(componentDir, WASCE_PLUGIN_FILE_NAME).exists()) {
				currentPlugFile = new File(componentDir, WASCE_PLUGIN_FILE_NAME);
			}

			// overwrite reads replacement jars from lib/<folder>/ beneath this directory.
			preparedProductHome = new File(getActionContext()
					.getUpdateContext().getFileService()
					.getTmpProductPrepareDir());
		}
	}

	/**
	 * For product dir /opt/dc, the placeholder in /opt/dc/installer/etc/appserver_UI.xml is
	 * replaced with /opt/dc/installer. A missing file is skipped without error.
	 */
	private void replaceVariable(File dcHome) throws UpdateException {
		File uiXml = new File(dcHome, "installer"+File.separator+"etc"+File.separator+"appserver_UI.xml");
		if(uiXml.exists()){
			String content = FileUtils.read(uiXml);
			// The plain indexOf test avoids rewriting the file when it has no placeholder. The
			// search string given to replace has its braces escaped with backslashes.
			if(content.indexOf("@{PRODUCT_INSTALLER_HOME}")!=-1){
				File installerDir = new File(dcHome, "installer");
				content = StringUtil.replace(content, "@\\{PRODUCT_INSTALLER_HOME\\}", installerDir.getAbsolutePath());
				FileUtils.save(uiXml, content);
			}
		}
		
	}
	
	/**
	 * Copies the detected jar to its suffixed sibling; does nothing when no plug-in was found.
	 */
	private void backup() throws UpdateException {
		if (currentPlugFile != null) {
			FileUtils.copy(currentPlugFile, new File(componentDir,
					currentPlugFile.getName() + BACKUP_SUFIX));
		}
	}

	/**
	 * Restores only when a backup exists: deletes the current jar, copies the backup back, then
	 * deletes the backup, so each backup can be restored once.
	 */
	private void rollback() throws UpdateException {
		if (currentPlugFile != null) {
			File backFile = new File(componentDir, currentPlugFile.getName()
					+ BACKUP_SUFIX);
			if (backFile.exists()) {
				currentPlugFile.delete();
				FileUtils.copy(backFile, currentPlugFile);
				backFile.delete();
			}
		}
	}

	/**
	 * Picks the source by a substring of the detected jar's name. For example, j2seplug-in.jar
	 * maps to <prepared>/lib/j2se/j2seplug-in.jar, and the netweaver name maps to the
	 * lib/netweaver folder.
	 */
	private void overwrite() throws UpdateException {
		if (currentPlugFile != null && preparedProductHome != null
				&& preparedProductHome.exists()) {
			File source = null;
			if (currentPlugFile.getName().indexOf("weblogic") != -1) {
				source = new File(preparedProductHome, "lib" + File.separator
						+ "wls" + File.separator + WEBLOGIC_PLUGIN_FILE_NAME);
			} else if (currentPlugFile.getName().indexOf("jboss") != -1) {
				source = new File(preparedProductHome, "lib" + File.separator
						+ "jboss" + File.separator + JBOSS_PLUGIN_FILE_NAME);
			} else if (currentPlugFile.getName().indexOf("tomcat") != -1) {
				source = new File(preparedProductHome, "lib" + File.separator
						+ "tomcat" + File.separator + TOMCAT_PLUGIN_FILE_NAME);
			} else if (currentPlugFile.getName().indexOf("j2se") != -1) {
				source = new File(preparedProductHome, "lib" + File.separator
						+ "j2se" + File.separator + J2SE_PLUGIN_FILE_NAME);
			} else if (currentPlugFile.getName().indexOf("oracle") != -1) {
				source = new File(preparedProductHome, "lib" + File.separator
						+ "oracle" + File.separator + ORACLE_PLUGIN_FILE_NAME);

			}

			else if (currentPlugFile.getName().indexOf("netweaver") != -1) {
				source = new File(preparedProductHome, "lib" + File.separator
						+ "netweaver" + File.separator + SAP_PLUGIN_FILE_NAME);
			}

			else if (currentPlugFile.getName().indexOf("wasce") != -1) {
				source = new File(preparedProductHome, "lib" + File.separator
						+ "wasce" + File.separator + WASCE_PLUGIN_FILE_NAME);
			}

			// The current jar is deleted only after the prepared source is confirmed to exist, and
			// then it is replaced by a copy.
			if (source.exists()) {
				currentPlugFile.delete();
				FileUtils.copy(source, currentPlugFile);
			}

		}

	}

	/**
	 * Like rollbackInstall, it only runs detection and leaves the files unchanged.
	 */
	public void uninstall() throws UpdateException {
		init();
	}
}
