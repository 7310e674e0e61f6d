package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updatewlsportal;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.WLSPortalUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.WebLogicRuntime;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Adjusts WebLogic start scripts, portal files and runtime directories for every configured
 * WebLogic server; uninstall repeats rollbackInstall.
 */
public class Action extends ActionBean {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-N95\n\n"
			+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by "
			+ "GSA ADP Schedule Contract with IBM Corp.\n\n";

	public static final String ID = "@(#)64 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/updatewlsportal/Action.java, am_installer, itcam61_refresh, 20071106122007 8/15/07 00:57:22";

	public static final String MAINT = "@(#)";

	private static final long serialVersionUID = -1946458191790771124L;

	/** Dchome */
	private File dcHome = null;

	/** list element is configure property */
	private List serverConfigures = new ArrayList();

	/** prepared product home */
	private File preparedProductHome = null;

	/** backup dir relative to the DC home */
	public static final String BACKUP_DIR = "installer" + File.separator
			+ "update-back";

	private static Logger logger = Logger.get(Action.class);

	/**
	 * Gathers every *.properties file one directory below installer/_uninst/configured whose
	 * SERVER_TYPE contains "wls". Each call appends again, so calling it twice on one instance
	 * would list every server twice.
	 */
	private void init() throws UpdateException {
		dcHome = new File(getActionContext().getUpdateContext()
				.getProductDir());
		File configuredDir = new File(dcHome,
				"installer/_uninst/configured");
		/* Servers/config property directory */
		if (configuredDir.exists()) {
			File[] configuredServers = configuredDir.listFiles();
			if (null != configuredServers) {
				for (int i = 0; i < configuredServers.length; i++) {
					if (configuredServers[i].isDirectory()) {
						/* *.properties */
						File[] configuredProperties = configuredServers[i]
								.listFiles();
						/* get properties */
						if (null != configuredProperties) {
							for (int j = 0; j < configuredProperties.length; j++) {
								if (!configuredProperties[j].isDirectory()) {
									if (configuredProperties[j].getName()
											.toLowerCase().endsWith(
													".properties")) {
										Properties env = new Properties();
										J2Utils.readProperties(env,
												configuredProperties[j]);
										// A properties file without SERVER_TYPE is not a
										// WebLogic entry.
										if (env.getProperty("SERVER_TYPE", "")
												.indexOf("wls") != -1) {
											serverConfigures.add(env);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		preparedProductHome = new File(getActionContext()
				.getUpdateContext().getFileService()
				.getTmpProductPrepareDir());
	}

	/**
	 * have been configured with the same Dchome and admin managed server
	 */
	private boolean isAdminWithSameDC(Properties env) {
		boolean is = false;
		/* get admin server info */
		String adminHost = env.getProperty("WLHOST");
		String adminPort = env.getProperty("WLPORT");
		/* installation host */
		String instHost = env.getProperty("INST_WLHOST");
		String serverHome = env.getProperty("SERVER_HOME");
		// Only checked when the admin host equals the install host; otherwise the loop never runs
		// and the result is false.
		for (int i = 0; is == false && adminHost != null
				&& adminHost.equalsIgnoreCase(instHost)
				&& i < serverConfigures.size(); i++) {
			Properties temp = (Properties) serverConfigures.get(i);
			/* get every server as admin server */
			/* and not itself */
			if (!temp.equals(env)) {
				/* current managed server */
				if (isManaged(temp)) {
					continue;
				}
				String tempHost = temp.getProperty("INST_WLHOST");
				String tempPort = temp.getProperty("INST_WLPORT");
				/* has been installed, can get admin info from WLHOME */
				String tempServerHome = temp.getProperty("SERVER_HOME");
				if (null == serverHome || null == tempServerHome) {
					continue;
				}
				/* compare server home with the admin */
				File serverHomeDir = new File(serverHome);
				File tempServerHomeDir = new File(tempServerHome);
				if (serverHomeDir.equals(tempServerHomeDir)) {
					/* host & port */
					if (null != adminPort
							&& adminPort.equalsIgnoreCase(tempPort)) {
						if (adminHost.equalsIgnoreCase(tempHost)) {
							is = true;
						} else {
							/* get internet address */
							try {
								// Host names that differ as strings still match when both resolve
								// to the same address; a lookup failure counts as no match.
								String ip1 = InetAddress.getByName(
										adminHost).getHostAddress();
								String ip2 = InetAddress.getByName(
										tempHost).getHostAddress();
								if (ip1.equalsIgnoreCase(ip2)) {
									is = true;
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
		return is;
	}

	/**
	 * update all custom script
	 * 
	 * @throws UpdateException
	 */
	private void updateScript() throws UpdateException {
		// for each server.
		for (int i = 0; i < serverConfigures.size(); i++) {
			Properties env = (Properties) serverConfigures.get(i);
			/* get server version */
			String version = env.getProperty("SERVER_VERSION");
			/* enable weblogic portal */
			if ("p8".equalsIgnoreCase(version)) {
				if ("true".equalsIgnoreCase(env
						.getProperty("CUSTOM_SCRIPT_ENABLED"))) {
					/* get server start script (managed or admin server script) */
					String script = env.getProperty("WL_STARTSH");
					/* modify start script */
					File file = new File(script);
					if (file.exists()) {
						String content = FileUtils.read(file);
						content = WLSPortalUtils.modifyScript8(
								content, env.getProperty("WLINST"));
						FileUtils.save(file, content);
					}
					/* modify portal files */
					if (isManaged(env)) {
						/*
						 * have been configured with the same Dchome to
						 * update admin & manaaged server together check
						 * have been configured or not
						 */
						/* host & port */
						if (!isAdminWithSameDC(env)) {
							WebLogicRuntime.modifyPortal8(env);
						}
					}
				} else {
					/* admin server no need to modify portal files */
					/* have been configured with the same Dchome */
					if (!isAdminWithSameDC(env)) {
						if (this.isManaged(env)) {
							/* weblogic portal files */
							WebLogicRuntime.modifyPortal8(env);
						}
					}
				}
			} else if (version.indexOf("9") != -1 && "true".equalsIgnoreCase(env.getProperty("CUSTOM_SCRIPT_ENABLED"))) {
				/* get server start script (managed or admin server script) */
				String script = env.getProperty("WL_STARTSH");
				/* modify script */
				File file = new File(script);
				if (file.exists()) {
					String content = FileUtils.read(file);
					// Only start scripts naming all three markers count as portal domains; others
					// are left untouched.
					if (content.indexOf("thirdparty") != -1
							&& content.indexOf("autonomy") != -1
							&& content.indexOf("portal domain") != -1) {
						/*
						 * runtime/<autonomy> wlsp9 instance,
						 * rename every file
						 */
						String runtimeDir = WLSPortalUtils.getRunitimeDir(content, env);
						// Example: a runtime dir "node1.wls9srv" becomes "node1.wlsp9srv"; only
						// the first "wls9" changes.
						String toRuntimeDir = runtimeDir.replaceFirst(
								"wls9", "wlsp9"); // rename directory
						File dir = new File(dcHome, "runtime"
								+ File.separator + runtimeDir);
						File newRuntimeDir = new File(dcHome,
								"runtime" + File.separator
										+ toRuntimeDir);
						if (dir.exists()) {
							// copy directory
							FileUtils.copydir(dir, newRuntimeDir);
							/* rename file, set to parent */
							File[] files = newRuntimeDir.listFiles();
							if (null != files) {
								for (int j = 0; j < files.length; j++) {
									/* wls9 instance */
									if (files[j].getName().startsWith("wls9")) {
										File instRuntimeDir = files[j]
												.getParentFile();
										files[j]
												.renameTo(new File(
														instRuntimeDir,
														files[j]
																.getName()
																.replaceFirst(
																		"wls9",
																		"wlsp9")));
									}
								}
							}
							// delete old directories
							FileUtils.deldir(dir);
						}
						// The script is rewritten even when the runtime directory was absent.
						content = WLSPortalUtils.modifyScript9(
								content, env.getProperty("WLINST"));
						FileUtils.save(file, content);
					}
				}
			}
		}
	}

	/**
	 * rollback all custom scripts
	 * 
	 * @throws UpdateException
	 */
	private void rollbackScript() throws UpdateException {
		//for each server.
		for (int i = 0; i < serverConfigures.size(); i++) {
			Properties env = (Properties) serverConfigures.get(i);
			/* get server version */
			String version = env.getProperty("SERVER_VERSION");
			/* enable weblogic portal */
			if ("p8".equalsIgnoreCase(version)) {
				if ("true".equalsIgnoreCase(env
						.getProperty("CUSTOM_SCRIPT_ENABLED"))) {
					/* get server start script (managed or admin server script) */
					String script = env.getProperty("WL_STARTSH");
					/* roll back start script */
					File file = new File(script);
					if (file.exists()) {
						String content = FileUtils.read(file);
						content = WLSPortalUtils.rollbackScript8(
								content, env.getProperty("WLINST"));
						FileUtils.save(file, content);
					}
					/* roll back portal files */
					if (isManaged(env)) {
						/*
						 * have been configured with the same Dchome to
						 * update admin & manaaged server together check
						 * have been configured or not
						 */
						/* host & port */
						if (!isAdminWithSameDC(env)) {
							WebLogicRuntime.rollbackPortal8(env);
						}
					}
				} else {
					/* admin server no need to modify portal files */
					/* have been configured with the same Dchome */
					if (!isAdminWithSameDC(env)) {
						if (this.isManaged(env)) {
							/* weblogic portal files */
							WebLogicRuntime.rollbackPortal8(env);
						}
					}
				}
			} else if (version.indexOf("9") != -1 && "true".equalsIgnoreCase(env.getProperty("CUSTOM_SCRIPT_ENABLED"))) {
				/* get server start script (managed or admin server script) */
				String script = env.getProperty("WL_STARTSH");
				/* roll back script */
				File file = new File(script);
				if (file.exists()) {
					String content = FileUtils.read(file);
					if (content.indexOf("thirdparty") != -1
							&& content.indexOf("autonomy") != -1
							&& content.indexOf("portal domain") != -1) {
						/*
						 * runtime/<autonomy> wlsp9 instance,
						 * rename every file back
						 */
						String runtimeDir = WLSPortalUtils.getRunitimeDir(content, env);
						String toRuntimeDir = runtimeDir.replaceFirst(
								"wls9", "wlsp9"); // rename directory
						File dir = new File(dcHome, "runtime"
								+ File.separator + runtimeDir);
						File newRuntimeDir = new File(dcHome,
								"runtime" + File.separator
										+ toRuntimeDir);
						// Restores only when the wlsp9 copy exists; any current wls9 directory is
						// replaced by it.
						if (newRuntimeDir.exists()) {
							/* clean source directory */
							if (dir.exists()) {
								FileUtils.deldir(dir);
							}
							/* copy directory */
							FileUtils.copydir(newRuntimeDir, dir);
							/* rename file, set to parent */
							File[] files = dir.listFiles();
							if (null != files) {
								for (int j = 0; j < files.length; j++) {
									/* wlsp9 instance */
									if (files[j].getName().startsWith("wlsp9")) {
										File instRuntimeDir = files[j]
												.getParentFile();
										File renamed = new File(
														instRuntimeDir,
														files[j]
																.getName()
																.replaceFirst(
																		"wlsp9",
																		"wls9"));
										if (files[j].renameTo(renamed)) {
											files[j] = renamed;
										}
									}
									// A backup such as "a.xml.j2-FP0003.bak" is copied over
									// "a.xml" and then removed. This runs after the rename, so
									// files[j] names the new path when the first check has
									// just renamed it.
									if (files[j].getName().endsWith(
											".j2-FP0003.bak")) {
										File toFile = new File(files[j]
												.getParentFile(), files[j]
												.getName().substring(
														0,
														files[j]
																.getName()
																.indexOf(
																		".j2-FP0003.bak")));
										FileUtils.copy(files[j], toFile);
										files[j].delete();
									}
								}
							}
							// delete old directories
							FileUtils.deldir(newRuntimeDir);
						}
						content = WLSPortalUtils.rollbackScript9(
								content, env.getProperty("WLINST"));
						FileUtils.save(file, content);
					}
				}
			}
		}
	}

	/**
	 * move the wlsp8 directory to its backup directory
	 */
	private void removeWLP8Dir() throws UpdateException {
		// Only the first configured server's type is checked; init already keeps wls types only,
		// so any entry passes.
		if (serverConfigures.size() <= 0) {
			return;
		}
		Properties env = (Properties) serverConfigures.get(0);
		if (env.getProperty("SERVER_TYPE").indexOf("wls") == -1) {
			return;
		}
		File wlp8Dir = new File(dcHome, "itcamdc" + File.separator
				+ "etc" + File.separator + "wls" + File.separator
				+ "wlsp8");
		File newWlp8Dir = new File(dcHome, "itcamdc" + File.separator
				+ "etc" + File.separator + "wls" + File.separator
				+ "j2-FP0003" + "bak-" + "wlsp8");
		if (!wlp8Dir.exists()) {
			return;
		}
		/* if newWlp8Dir exist, clean it firstly */
		if (newWlp8Dir.exists()) {
			FileUtils.deldir(newWlp8Dir);
		}
		FileUtils.copydir(wlp8Dir, newWlp8Dir);
		// The source is deleted only after the copy, so a failed copy leaves the original in
		// place.
		FileUtils.deldir(wlp8Dir);
	}

	/**
	 * reverse work to removeWLP8Dir
	 */
	private void recoverWLP8Dir() throws UpdateException {
		if (serverConfigures.size() <= 0) {
			return;
		}
		Properties env = (Properties) serverConfigures.get(0);
		if (env.getProperty("SERVER_TYPE").indexOf("wls") == -1) {
			return;
		}
		File wlp8Dir = new File(dcHome, "itcamdc" + File.separator
				+ "etc" + File.separator + "wls" + File.separator
				+ "wlsp8");
		File newWlp8Dir = new File(dcHome, "itcamdc" + File.separator
				+ "etc" + File.separator + "wls" + File.separator
				+ "j2-FP0003" + "bak-" + "wlsp8");
		File wlspDir = new File(dcHome, "itcamdc" + File.separator
				+ "etc" + File.separator + "wls" + File.separator
				+ "wlsp");

		// Without the backup made by removeWLP8Dir there is nothing to restore, and wlsp is left
		// as it is.
		if (!newWlp8Dir.exists()) {
			return;
		}
		/* if wlp8Dir exist, clean it firstly */
		if (wlp8Dir.exists()) {
			FileUtils.deldir(wlp8Dir);
		}
		FileUtils.copydir(newWlp8Dir, wlp8Dir);
		FileUtils.deldir(newWlp8Dir);
		/* clean wlsp directory */
		if (wlspDir.exists()) {
			// The wlsp directory is deleted only after wlsp8 has been restored.
			FileUtils.deldir(wlspDir);
		}
	}

	/**
	 * is managed server
	 */
	private boolean isManaged(Properties env) {
		// Any failure to decide is logged and treated as not managed.
		boolean isManagedServer = false;
		try {
			isManagedServer = WebLogicRuntime.getWebLogicUtils()
					.isManagedServer(env);
		} catch (Exception e) {
			logger.error("", e);
		}
		return isManagedServer;
	}

	public void install() throws UpdateException {
		init();
		updateScript();
		// Scripts are edited before wlsp8 is moved to its backup; rollbackInstall undoes both in
		// the same order.
		this.removeWLP8Dir();
	}

	public void prepareInstall() throws UpdateException {
	}

	public void prepareUninstall() throws UpdateException {
	}

	public void rollbackInstall() throws UpdateException {
		init();
		this.rollbackScript();
		this.recoverWLP8Dir();

	}

	public void rollbackUninstall() throws UpdateException {
	}

	/**
	 * same as rollback install
	 */
	public void uninstall() throws UpdateException {
		init();
		this.rollbackScript();
		this.recoverWLP8Dir();
	}
}
