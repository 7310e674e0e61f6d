/*
 * Applies and reverses a fix-pack change to portal server start scripts and runtime directories,
 * for each configured server recorded under the product's installer directory. Each of install,
 * rollbackInstall and uninstall first calls init, which sets dcHome and fills serverConfigures;
 * every later step reads both. install rewrites the scripts, moves runtime directories from a wls9
 * to a wlsp9 prefix and moves the wlsp8 config directory to a backup name. rollbackInstall and
 * uninstall run the reverse steps, and the other hooks do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2.updatewlsportal;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.WebLogicRuntime;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.WLSPortalUtils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Action extends ActionBean {
	public final static String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
			+ "5724-N95\n\n"
			+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	public final static String ID = "@(#)88 1.4 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/updatewlsportal/Action.java, am_installer, itcam61, 20070903071903 7/2/07 21:02:29";

	public final static String MAINT = "@(#)";
	
	private static final long serialVersionUID = -1946458191790771124L;

	/**
	 * Product directory set by init; every runtime and itcamdc path below is resolved against it.
	 */
	private File dcHome = null;
	
	/**
	 * One Properties object per kept configuration file, in listFiles order; init only appends to
	 * it.
	 */
	private List serverConfigures = new ArrayList();		

	private File preparedProductHome = null;
	
	/**
	 * A file in a restored runtime directory whose name ends with this is copied back to the name
	 * without it.
	 */
	public static final String BACKUP_SUFIX = ".j2-FP0002.bak";
	/**
	 * Prefixed to "wlsp8" to name the backup of the wlsp8 config directory.
	 */
	public static final String BACKUP_PRFIX = "j2-FP0002bak-";
	/**
	 * Relative path "installer" + separator + "update-back", built with the platform separator.
	 */
	public static final String BACKUP_DIR = new StringBuffer().append("installer").append(File.separator).append("update-back").toString();
	
	private static Logger logger = Logger.get(Action.class);
	
	private void init() throws UpdateException {
		dcHome = new File(getActionContext().getUpdateContext().getProductDir());	
		
		// Forward slashes are accepted by java.io.File on every platform, so this path is not
		// separator-dependent.
		File configuredDir = new File(dcHome, "installer/_uninst/configured");
		if (configuredDir.exists()) {
			// listFiles returns null on an I/O error or a non-directory, hence the null checks
			// here and below.
			File[] configuredServers = configuredDir.listFiles();
			if (configuredServers!=null) {
			for (int i = 0; i < configuredServers.length; i++) {
				if (configuredServers[i].isDirectory()) {
					File[] configuredProperties = configuredServers[i].listFiles();
					if (configuredProperties!=null) {
						for (int j = 0; j < configuredProperties.length; j++) {
							// Only plain files one level below each server directory are read, and
							// the extension match ignores case, so "server1.PROPERTIES" is kept.
							if (!(configuredProperties[j].isDirectory()) && (configuredProperties[j].getName().toLowerCase().endsWith(".properties"))) {
								Properties env = new Properties();
								J2Utils.readProperties(env, configuredProperties[j]);
								// Only entries whose type contains "wls" are kept; a properties
								// file without SERVER_TYPE is skipped.
								if (env.getProperty("SERVER_TYPE", "").indexOf("wls")!=-1) {
									serverConfigures.add(env);
								}
							}
						}
					}
				}
			}
			}
		}
		
		preparedProductHome = new File(getActionContext().getUpdateContext().getFileService().getTmpProductPrepareDir());
	}
	
	/**
	 * Returns true when env's admin host (WLHOST) equals its own instance host, and some other
	 * non-managed entry has the same SERVER_HOME, an INST_WLPORT equal to env's WLPORT and a host
	 * matching WLHOST. For example, WLHOST=hostA, INST_WLHOST=hostA, WLPORT=7001 and an admin
	 * entry with INST_WLHOST=hostA, INST_WLPORT=7001 and the same SERVER_HOME yields true.
	 */
	private boolean isAdminWithSameDC(Properties env) {
		boolean is = false;
		
		String adminHost = env.getProperty("WLHOST");
		String adminPort = env.getProperty("WLPORT");
		String instHost = env.getProperty("INST_WLHOST");
		
		String serverHome = env.getProperty("SERVER_HOME");
		
		// equalsIgnoreCase returns false for a null argument, so a missing INST_WLHOST also gives
		// false.
		if (adminHost != null && adminHost.equalsIgnoreCase(instHost)) {
			for (int i = 0; i < serverConfigures.size(); i++) {
				Properties temp = (Properties) serverConfigures.get(i);
				// Properties.equals compares contents, so any entry with exactly env's keys and
				// values is skipped, not only env itself.
				if (!temp.equals(env)) {
					if (isManaged(temp)) continue;
					String tempHost = temp.getProperty("INST_WLHOST");
					String tempPort = temp.getProperty("INST_WLPORT");
					
					String tempServerHome = temp.getProperty("SERVER_HOME");
					
					if (serverHome != null && tempServerHome != null) {
						File serverHomeDir = new File(serverHome);
						File tempServerHomeDir = new File(tempServerHome);
						
						// File.equals compares path strings, so two different spellings of one
						// directory do not match.
						if (serverHomeDir.equals(tempServerHomeDir)) {
							if (adminPort != null && adminPort.equalsIgnoreCase(tempPort)) {
								if (adminHost.equalsIgnoreCase(tempHost)) {
									is = true;
								} else {
									// When the names differ, both are resolved and the IP address
									// strings compared; a lookup failure leaves is false and the
									// search goes on.
									try {
										if (InetAddress.getByName(adminHost).getHostAddress().equalsIgnoreCase(InetAddress.getByName(tempHost).getHostAddress())) {
											is = true;
										}
									} catch (Exception e) {
										
									} 
								}
							} 
						} 
					} 
					// Stops at the first matching admin entry.
					if (is) {
						return is;
					}
				} 
			}
		}
		
		return is;
	}
	
	/**
	 * For each server, a version of "p8" has its start script rewritten when custom scripts are
	 * enabled, and managed servers whose admin server is not configured here get modifyPortal8. A
	 * version containing "9" is changed only when its script holds all three portal markers.
	 */
	private void updateScript() throws UpdateException {
		for (int i=0; i<serverConfigures.size(); i++) {			
			Properties env = (Properties)serverConfigures.get(i);
			
			String version = env.getProperty("SERVER_VERSION");
			
			if ("p8".equalsIgnoreCase(version)) {
				if ("true".equalsIgnoreCase(env.getProperty("CUSTOM_SCRIPT_ENABLED"))) {
					String script = env.getProperty("WL_STARTSH"); 
					File file = new File(script);
					if (file.exists()) {
						String content = FileUtils.read(file) ;
						content = WLSPortalUtils.modifyScript8(content, env.getProperty("WLINST"));
						FileUtils.save(file, content);
					} 
					
					// isManaged runs first, so the admin search runs only for managed servers; the
					// else branch tests in the reverse order.
					if (isManaged(env) && !(isAdminWithSameDC(env))) {				
						WebLogicRuntime.modifyPortal8(env);
					}
				} else if (!(isAdminWithSameDC(env)) && isManaged(env)) {
					WebLogicRuntime.modifyPortal8(env);
				}
				
			} else if (version.indexOf("9")!=-1) {
				if ("true".equalsIgnoreCase(env.getProperty("CUSTOM_SCRIPT_ENABLED"))) {
					String script = env.getProperty("WL_STARTSH"); 
					File file = new File(script);
					
					if (file.exists()) {
						String content = FileUtils.read(file) ;
						
						// All three substrings must appear; otherwise neither the script nor the
						// runtime directory is touched.
						if (content.indexOf("thirdparty") !=-1 && content.indexOf("autonomy") !=-1 && content.indexOf("portal domain") !=-1) { 
							
							String runtimeDir = WLSPortalUtils.getRunitimeDir(content, env);
							// replaceFirst treats "wls9" as a regex and changes only the first
							// occurrence, so "wls9_srv" becomes "wlsp9_srv".
							String toRuntimeDir = runtimeDir.replaceFirst("wls9", "wlsp9");
							
							File dir = new File(dcHome, new StringBuffer().append("runtime").append(File.separator).append(runtimeDir).toString());
							
							File newRuntimeDir = new File(dcHome, new StringBuffer().append("runtime").append(File.separator).append(toRuntimeDir).toString());
							
							// If the old runtime directory is missing, only the script is
							// rewritten.
							if (dir.exists())	{
								// Copying before deleting keeps the original if the copy throws.
								FileUtils.copydir(dir, newRuntimeDir);
								
								File[] files = newRuntimeDir.listFiles();
								if (files != null) {
									for (int j=0; j<files.length; j++) {
										// Only direct children are renamed; nested names keep
										// their wls9 prefix.
										if (files[j].getName().startsWith("wls9")) {
											File instRuntimeDir = files[j].getParentFile();
											files[j].renameTo(new File(instRuntimeDir, files[j].getName().replaceFirst("wls9", "wlsp9")));
										}
									}
								}
								
								FileUtils.deldir(dir);
							} 
							
							content =  WLSPortalUtils.modifyScript9(content, env.getProperty("WLINST"));
							FileUtils.save(file, content); 
						} 
					} 
				}
			}
		}
	}
	
	/**
	 * Mirrors updateScript, calling the rollback helpers and moving the wlsp9 runtime directory
	 * back to its wls9 name.
	 */
	private void rollbackScript() throws UpdateException {
		for (int i=0; i<serverConfigures.size(); i++) {			
			Properties env = (Properties)serverConfigures.get(i);
			
			String version = env.getProperty("SERVER_VERSION");
			
			if ("p8".equalsIgnoreCase(version)) {
				if ("true".equalsIgnoreCase(env.getProperty("CUSTOM_SCRIPT_ENABLED"))) {
					String script = env.getProperty("WL_STARTSH"); 
					File file = new File(script);
					if (file.exists()) {
						String content = FileUtils.read(file) ;
						content = WLSPortalUtils.rollbackScript8(content, env.getProperty("WLINST"));
						FileUtils.save(file, content);
					} 
					
					if (isManaged(env) && !(isAdminWithSameDC(env))) {				
						WebLogicRuntime.rollbackPortal8(env);
					}
				} else if (!(isAdminWithSameDC(env)) && isManaged(env)) {
					WebLogicRuntime.rollbackPortal8(env);
				}
			} else if (version.indexOf("9")!=-1) {
				if ("true".equalsIgnoreCase(env.getProperty("CUSTOM_SCRIPT_ENABLED"))) {
					String script = env.getProperty("WL_STARTSH"); 
					File file = new File(script);
					
					if (file.exists()) {
						String content = FileUtils.read(file) ;
						
						if (content.indexOf("thirdparty") !=-1 && content.indexOf("autonomy") !=-1 && content.indexOf("portal domain") !=-1) { 
							String runtimeDir = WLSPortalUtils.getRunitimeDir(content, env);
							
							String toRuntimeDir = runtimeDir.replaceFirst("wls9", "wlsp9");
							
							File dir = new File(dcHome, new StringBuffer().append("runtime").append(File.separator).append(runtimeDir).toString());
							
							File newRuntimeDir = new File(dcHome, new StringBuffer().append("runtime").append(File.separator).append(toRuntimeDir).toString());
							
							// Restoring happens only if the wlsp9 directory exists; an existing
							// wls9 directory is replaced by it.
							if (newRuntimeDir.exists()) {
								if (dir.exists())
									FileUtils.deldir(dir);
								FileUtils.copydir(newRuntimeDir, dir);
								
								File[] files = dir.listFiles();
								
								if (files != null) {
									for (int j=0; j<files.length; j++) {
										if (files[j].getName().startsWith("wlsp9")) {
											File instRuntimeDir = files[j].getParentFile();
											File renamed = new File(instRuntimeDir, files[j].getName().replaceFirst("wlsp9", "wls9"));
											// files[j] is updated on a successful rename so the
											// suffix check below sees the current name.
											if (files[j].renameTo(renamed)) {
												files[j] = renamed;
											}
										} 
										// For example, "a.xml.j2-FP0002.bak" is copied to "a.xml"
										// and then deleted.
										if (files[j].getName().endsWith(BACKUP_SUFIX)) {
											File toFile = new File(files[j].getParentFile(), files[j].getName().substring(0, (files[j].getName().indexOf(BACKUP_SUFIX))));
											FileUtils.copy(files[j],toFile);
											files[j].delete();
										}
									}
								}	
								
								FileUtils.deldir(newRuntimeDir);
							} 
							
							content =  WLSPortalUtils.rollbackScript9(content, env.getProperty("WLINST"));
							FileUtils.save(file, content);
						} 
					} 
				}
			}
		}
	}
	
	/**
	 * Moves itcamdc/etc/wls/wlsp8 to j2-FP0002bak-wlsp8, replacing any earlier backup; only the
	 * first entry is checked, and init keeps only entries whose SERVER_TYPE contains "wls".
	 */
	private void removeWLP8Dir() throws UpdateException {
		if (serverConfigures.size() > 0) {
			Properties env  = (Properties)serverConfigures.get(0);										
			if (env.getProperty("SERVER_TYPE").indexOf("wls")!=-1) {
				File wlp8Dir = new File(dcHome, new StringBuffer().append("itcamdc").append(File.separator).append("etc").append(File.separator).append("wls").append(File.separator).append("wlsp8").toString());
				File newWlp8Dir = new File(dcHome, new StringBuffer().append("itcamdc").append(File.separator).append("etc").append(File.separator).append("wls").append(File.separator).append(BACKUP_PRFIX).append("wlsp8").toString());
				
				if (wlp8Dir.exists()) {
					if (newWlp8Dir.exists())
						FileUtils.deldir(newWlp8Dir);
					FileUtils.copydir(wlp8Dir, newWlp8Dir);
					FileUtils.deldir(wlp8Dir);
				}				
			} 
		}
	}
	
	/**
	 * Restores wlsp8 from its backup and then removes the wlsp directory, but only when the backup
	 * exists.
	 */
	private void recoverWLP8Dir() throws UpdateException {
		if (serverConfigures.size() > 0) {
			Properties env  = (Properties)serverConfigures.get(0);										
			if (env.getProperty("SERVER_TYPE").indexOf("wls")!=-1) {
				File wlp8Dir = new File(dcHome, new StringBuffer().append("itcamdc").append(File.separator).append("etc").append(File.separator).append("wls").append(File.separator).append("wlsp8").toString());
				File newWlp8Dir = new File(dcHome, new StringBuffer().append("itcamdc").append(File.separator).append("etc").append(File.separator).append("wls").append(File.separator).append(BACKUP_PRFIX).append("wlsp8").toString());
				File wlspDir = new File(dcHome, new StringBuffer().append("itcamdc").append(File.separator).append("etc").append(File.separator).append("wls").append(File.separator).append("wlsp").toString());
				
				if (newWlp8Dir.exists()) {
					if (wlp8Dir.exists())
						FileUtils.deldir(wlp8Dir);
					FileUtils.copydir(newWlp8Dir, wlp8Dir);
					FileUtils.deldir(newWlp8Dir);
					
					if (wlspDir.exists())
						FileUtils.deldir(wlspDir);
				}				
			}
		}
	}
	
	/**
	 * Asks the runtime helper whether env describes a managed server; any exception is logged and
	 * counts as not managed.
	 */
	private boolean isManaged(Properties env) {
		boolean isManagedServer= false;
		try {
			isManagedServer = WebLogicRuntime.getWebLogicUtils().isManagedServer(env);
		} catch (Exception e) {
			logger.error("", e);
		}
		return isManagedServer;
	}
	
	/**
	 * init must come first because both later steps read serverConfigures and dcHome.
	 */
	public void install() throws UpdateException {
		init();
		updateScript();		
		removeWLP8Dir();
	}
	
	public void prepareInstall() throws UpdateException {
		
	}

	public void prepareUninstall() throws UpdateException {
		
	}

	public void rollbackInstall() throws UpdateException {
		init();
		rollbackScript();
		recoverWLP8Dir();
	}

	public void rollbackUninstall() throws UpdateException {
		
	}

	/**
	 * Performs the same steps as rollbackInstall.
	 */
	public void uninstall() throws UpdateException {
		init();
		rollbackScript();
		recoverWLP8Dir();
	}

}
