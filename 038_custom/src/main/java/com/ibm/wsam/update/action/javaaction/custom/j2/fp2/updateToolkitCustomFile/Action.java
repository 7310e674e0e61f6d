/*
 * During install, walks every entry directly under <productDir>/runtime and, where that entry has
 * a custom subdirectory, appends a line setting com.ibm.tivoli.itcam.dc.ctg.enablectg=false to its
 * toolkit_custom.properties. When itcamdc/etc/ctg.filters exists, it also copies that file into
 * the same custom directory. Uninstall and install rollback walk the same directories and delete
 * the copied ctg.filters. Both paths first call init, which rebuilds every path from the update
 * context's product directory. An UpdateException in either path is logged as a warning and not
 * passed to the caller.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2.updateToolkitCustomFile;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;

/**
 * 
 * Description: Appends the CTG property to toolkit_custom.properties in each
 * runtime/<nodename><servername>/custom dir and copies ctg.filters there.
 * Rollback and uninstall remove the copied ctg.filters file.
 * 
 * The file is not backed up and not renamed. It is just copied.
 */
public class Action extends ActionBean {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Systems\n\n5724-N95\n\n(C) Copyright Example Systems 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Systems.\n\n";

	public static final String ID = "@(#)80 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/updateToolkitCustomFile/Action.java, am_installer, itcam61 5/24/07 07:01:22";

	public static final String MAINT = "@(#)";

	private java.io.File dcHome = null;

	private java.io.File amHome = null;

	private java.io.File amHomeEtc = null;

	private java.io.File runTimeDir = null;

	private java.io.File source_ctg_filters_file = null;

	private java.util.Properties serverConfProperties = new java.util.Properties();

	private java.io.File preparedProductHome = null;

	private java.io.File listenerSar = null;

	private static String AM_MS_HOME = "MS_AM_HOME";

	private static String PORT_KERNEL_CODEBASE01 = "PORT_KERNEL_CODEBASE01";

	private static String msHome = null;

	private static String ctg_filter_FileName = "ctg.filters";

	public static final String BACKUP_SUFIX = ".j2-FP0002.bak";

	/**
	 * Static initializers run in text order, so actionClass is still null here; the ternary loads
	 * the class through loadClass and stores it before Logger.get uses it.
	 */
	private static Logger logger = Logger
			.get(Action.actionClass == null ? (Action.actionClass = loadClass("com.ibm.wsam.update.action.javaaction.custom.j2.fp2.updateToolkitCustomFile.Action"))
					: Action.actionClass);

	static Class actionClass;

	/**
	 * Must run before install or rollback, because the path fields start as null. For example,
	 * product dir /opt/dc gives runtime dir /opt/dc/runtime and source
	 * /opt/dc/itcamdc/etc/ctg.filters.
	 */
	private void init() throws UpdateException {

		dcHome = new File(getActionContext().getUpdateContext().getProductDir());

		runTimeDir = new File(dcHome, "runtime");

		amHome = new File(dcHome, "itcamdc");
		amHomeEtc = new File(amHome, "etc");

		source_ctg_filters_file = new File(amHomeEtc, ctg_filter_FileName);
	}

	public void install() throws UpdateException {

		try {

			init();
			// With no runtime directory there is nothing to update, so install returns quietly.
			if (runTimeDir.exists()) {
				// listFiles gives null when the path is not a readable directory, and an empty
				// array when it has no entries; both cases end the walk.
				java.io.File[] configRuntimeSubDirs = runTimeDir.listFiles();
				if (configRuntimeSubDirs != null
						&& configRuntimeSubDirs.length > 0) {
					for (int i = 0; i < configRuntimeSubDirs.length; i++) {
						// Every entry is tried, files included, but only one with an existing
						// custom child is touched.
						File customDir = new File(configRuntimeSubDirs[i],
								"custom");
						if (customDir.exists()) {
							File toolkitCustomFile = new File(customDir,
									"toolkit_custom.properties");
							// The leading newline keeps the property on its own line when the file
							// does not end in one. Nothing checks for an existing line, so each
							// install run appends it again.
							String deltaProperties = "\ncom.ibm.tivoli.itcam.dc.ctg.enablectg=false";
							FileUtils.append(toolkitCustomFile, deltaProperties);
							logger.info("CTG Source File:"
									+ source_ctg_filters_file.toString());
							// Without the source file the copy is skipped, but the property line
							// has already been appended.
							if (source_ctg_filters_file.exists()) {
								File dest_ctg_filters_file = new File(
										customDir, ctg_filter_FileName);
								FileUtils.copy(source_ctg_filters_file,
										dest_ctg_filters_file, true);
								logger.info("CTG Dest File :"
										+ dest_ctg_filters_file.toString());
							}
						}
					}
				} else {
					return;
				}
			} else {
				return;
			}

		} catch (UpdateException e) {
			// An exception stops the walk at the current directory. Directories already handled
			// keep their changes, and install then returns normally.
			logger
					.warn("Warning: fail to insert the ctg supporting properties into toolkit_custom.properties");
		}

	}

	public void prepareInstall() throws UpdateException {
	}

	public void prepareUninstall() throws UpdateException {
	}

	public void rollbackInstall() throws UpdateException {
		// I should remove the custom/ctg.filters
		rollback();
	}

	public void rollbackUninstall() throws UpdateException {
	}

	public void uninstall() throws UpdateException {
		rollback();
	}

	/**
	 * Mirrors install's walk but deletes only ctg.filters. The appended property line stays in
	 * toolkit_custom.properties.
	 */
	private void rollback() {
		try {
			init();
			if (runTimeDir.exists()) {
				java.io.File[] configRuntimeSubDirs = runTimeDir.listFiles();
				if (configRuntimeSubDirs != null
						&& configRuntimeSubDirs.length > 0) {
					for (int i = 0; i < configRuntimeSubDirs.length; i++) {
						File customDir = new File(configRuntimeSubDirs[i],
								"custom");
						if (customDir.exists()) {
							File dest_ctg_filters_file = new File(customDir,
									ctg_filter_FileName);
							if (dest_ctg_filters_file.exists()) {
								logger
										.info("removing the ctg.filter File :"
												+ dest_ctg_filters_file
														.toString());
								dest_ctg_filters_file.delete();
							}

						}
					}
				} else {
					return;
				}
			} else {
				return;
			}
		}
		// failures are only logged here, not thrown
		catch (UpdateException e) {
			logger
					.warn("Warning: failed to remove ctg.filters from custom dir");
		}
	}

	/**
	 * install catches UpdateException itself, so this handler is there only for the declared
	 * throws clause.
	 */
	public static void main(String[] args) {
		Action action = new Action();
		try {
			action.install();
		} catch (UpdateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an error, so a missing class makes the class
	 * initialization of Action fail.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
