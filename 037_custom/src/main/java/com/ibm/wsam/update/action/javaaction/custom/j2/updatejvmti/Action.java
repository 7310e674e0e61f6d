/*
 * Updates every server configuration saved under the product directory's
 * installer/_uninst/configured folder by editing its start script and its per-instance runtime
 * property files. install runs the steps in a fixed order: initServers fills serverConfigures and
 * sets dcHome, backup copies scripts and runtime files to names ending in SCRIPT_BACKUP_SUFIX, and
 * only then do the editing steps rewrite them and add GC logging options. Most steps branch on
 * substrings of SERVER_TYPE ("jboss", "j2se", "tomcat", "wls") and skip entries whose JAVA_VERSION
 * does not start with "1.5". uninstall and rollbackInstall both call rollBack, which copies the
 * backups back over the edited files.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.updatejvmti;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.ScriptsUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.WebLogicRuntime;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Install action whose state is the product directory and the list of loaded server
 * configurations; every step reads both, so neither is valid before initServers has run.
 */
public class Action extends ActionBean {

	private static final long serialVersionUID = -6313498736872608445L;
	
	/**
	 * Product directory from the update context, set by initServers; runtime, itcamdc and
	 * installer paths are all resolved against it.
	 */
	private File dcHome = null;

	/**
	 * One Properties per file found under installer/_uninst/configured/<server>/, in listing
	 * order; isAdminWithSameDC and containWLS9Node scan the whole list, so one entry's handling
	 * can depend on the others.
	 */
	List serverConfigures = new ArrayList();
	
	/**
	 * Appended to a file's absolute path to name its first backup; later backups add ".1", ".2"
	 * and so on, and rollbackFile strips everything from this suffix onward to find the original.
	 */
	public static final String SCRIPT_BACKUP_SUFIX = ".j2-IF0001.bak";
	
	/**
	 * Default GC log file name, placed in the start script's directory, or in SERVER_HOME for
	 * "wls" entries without a custom script.
	 */
	public static String GC_LOG = "gclog.log";

	static Class actionClass;

	/**
	 * actionClass is filled on first use through classForName, so the logger is bound to this
	 * class during static initialisation.
	 */
	private static Logger logger =
			Logger.get(actionClass == null ?
					actionClass = classForName("com.ibm.wsam.update.action.javaaction.custom.j2.updatejvmti.Action")
					: actionClass);
	
	/**
	 * backup must run before the editing steps so the copies hold unmodified content; addGC runs
	 * last, so its isContainGC checks see scripts already rewritten by updateToJVMTI.
	 */
	public void install() throws UpdateException {
		// read configured servers
		initServers();
		backup();
		removeWLSTMTPJITI_PROPS();
		copyJ2SETemplate();
		updateToJVMTI();
		addGC();
		
	}
	
	/**
	 * No preparation is needed; all work is done in install.
	 */
	public void prepareInstall() throws UpdateException {
		
	
	}

	/**
	 * For "wls" entries with a "1.5" JAVA_VERSION and CUSTOM_SCRIPT_ENABLED set to true, reads the
	 * whole start script, passes it with the key TMTPJITI_PROPS to J2Utils.removeLine, and saves
	 * the result over the script; a missing script is skipped without error.
	 */
	private void removeWLSTMTPJITI_PROPS() throws UpdateException {
		for (int i = 0; i < serverConfigures.size(); i++) {
			Properties env = (Properties) serverConfigures.get(i);
			String type = env.getProperty("SERVER_TYPE", "");
			// indexOf matches a substring, so any SERVER_TYPE containing "wls" qualifies.
			if (type.indexOf("wls")!= -1) {
				String version = env.getProperty("JAVA_VERSION");
				String scriptEnabled = env.getProperty("CUSTOM_SCRIPT_ENABLED");
				//only 1.5 need to be modified
				if (version.startsWith("1.5") && "true".equalsIgnoreCase(scriptEnabled)) {
					String script = env.getProperty("WL_STARTSH");
					File scriptFile = new File(script);
					if (scriptFile.exists()) {
						String content = FileUtils.read(scriptFile);
						FileUtils.save(scriptFile, J2Utils.removeLine(content, "TMTPJITI_PROPS"));
					}
				}
			}
		}
	}
	/**
	 * For "j2se" entries, fills the shared template's @{J2SEMAINCLASS} placeholders with the
	 * entry's J2SEMAINCLASS and writes the result to
	 * itcamdc/etc/j2se/<SERVER_VERSION>/toolkit_config_j2se.xml; nothing is written when the
	 * template is missing or the main class is unset.
	 */
	private void copyJ2SETemplate() throws UpdateException{
		for (int i = 0; i < serverConfigures.size(); i++) {
			Properties env = (Properties) serverConfigures.get(i);
			String type = env.getProperty("SERVER_TYPE", "");
			if (type.indexOf("j2se")!= -1) {
				File templateXML = new File(dcHome, "itcamdc" + File.separator + "etc" + 
						File.separator + "j2se" + File.separator + "template" + 
						File.separator + "toolkit_config_j2se.xml");
				if (templateXML.exists()) {
					String mainClass = env.getProperty("J2SEMAINCLASS");
					
					if (mainClass != null) {
						String content = FileUtils.read(templateXML);
						String application = env.getProperty("SERVER_VERSION");
						File dest = new File(dcHome, 
								"itcamdc" + File.separator + "etc" + File.separator + "j2se" + 
								File.separator + application + File.separator + "toolkit_config_j2se.xml");
						// The regex escapes make "@{J2SEMAINCLASS}" match literally, and
						// replaceAll substitutes every occurrence, e.g. each "@{J2SEMAINCLASS}"
						// becomes "com.example.Main".
						FileUtils.save(dest, content.replaceAll("\\@\\{J2SEMAINCLASS\\}", mainClass));
					}
				}
				
			}
		}
	}
	/**
	 * dcHome is set before the early returns, so it is valid even when no configurations are
	 * found; the list then stays empty and every later step does nothing. Each call appends, so a
	 * second call would duplicate entries.
	 */
	private void initServers() throws UpdateException {
		dcHome = new File(getActionContext().getUpdateContext().getProductDir());
		File configuredDir =  new File(dcHome, "installer/_uninst/configured");
		if (!configuredDir.exists()) {
			return;
		}	
		File[] configuredServers = configuredDir.listFiles();
		// listFiles returns null when the path is not a readable directory.
		if (configuredServers==null){
			return;
		}	
		for (int i=0;i<configuredServers.length;i++){
			File[] configuredProperties = configuredServers[i].listFiles();
			// Plain files directly under the configured folder give null here and are skipped;
			// only files one level deeper are loaded.
			if (configuredProperties==null){
				continue;
			}	
			for (int j=0;j<configuredProperties.length;j++){
				Properties env = new Properties();
				J2Utils.readProperties(env, configuredProperties[j]);
				serverConfigures.add(env);
			}
		}
	}

	/**
	 * The dc.properties backup serves as a marker: once it exists, the directory is not backed up
	 * again, so a second pass cannot copy files that were already edited. dc.properties is backed
	 * up last, so the marker appears only after the other four copies are made.
	 */
	private void backupRuntime(File instDir) throws UpdateException {
		File tempDC = new File(instDir, "dc.properties" + SCRIPT_BACKUP_SUFIX);
		if (!tempDC.exists() && instDir.exists()) {
			File file = new File(instDir, "jiti.properties");
			if (file.exists()) {
				backupFile(file);
			}
			file = new File(instDir, "jiti.bea.properties");
			if (file.exists()) {
				backupFile(file);
			}
			file = new File(instDir, "config.properties");
			if (file.exists()) {
				backupFile(file);
			}
			file = new File(instDir, "probeinjectormanagerchain.properties");
			if (file.exists()) {
				backupFile(file);
			}
			file = new File(instDir, "dc.properties");
			if (file.exists()) {
				backupFile(file);
			}
		}
	}
	
	/**
	 * For each entry, copies the start script and, for "1.5" entries, the runtime instance
	 * directory; the directory names built here must match the ones in updateToJVMTI and rollBack,
	 * e.g. SERVER_UNAME "srv1", HOST_NAME "hostA" and JBOSSINST "default" give
	 * runtime/srv1.hostA.default.
	 */
	private void backup() throws UpdateException{
		for (int i=0;i<serverConfigures.size();i++){
			Properties env = (Properties)serverConfigures.get(i);
			String type = env.getProperty("SERVER_TYPE", "");
			if (type.indexOf("jboss")!= -1) {
				//backup jboss
				File script = new File(env.getProperty("JBOSSSTARTSH"));
				// A script that already contains the marker string is not copied again, so the
				// backup keeps the earlier content.
				if (script.exists() && 
						FileUtils.read(script).indexOf("6-1-0-0-TIV-ITCAMfJ2EE_MP-FP0001") == -1) {
					//backup the script only it does not contain the version info
					backupFile(env.getProperty("JBOSSSTARTSH"));
				}
				String version = env.getProperty("JAVA_VERSION");
				//only 1.5 need to be modified
				if (version.startsWith("1.5")) {
					//backup jboss runtime
					File runtime = new File(dcHome, "runtime");
					File instDir = new File(runtime, 
							env.getProperty("SERVER_UNAME") + "." + 
							env.getProperty("HOST_NAME") + "." + 
							env.getProperty("JBOSSINST"));
					backupRuntime(instDir);
				}
			}else if (type.indexOf("j2se")!= -1) {
				//backup j2se single host
				File script = new File(env.getProperty("J2SESTARTSH"));
				if (script.exists() && 
						FileUtils.read(script).indexOf("6-1-0-0-TIV-ITCAMfJ2EE_MP-FP0001") == -1) {
					//backup the script only it does not contain the version info
					backupFile(env.getProperty("J2SESTARTSH"));
				}
				String version = env.getProperty("JAVA_VERSION");
				//only 1.5 need to be modified
				if (version.startsWith("1.5")) {
					//backup j2se single runtime
					File runtime = new File(dcHome, "runtime");
					File instDir = new File(runtime, 
							env.getProperty("SERVER_TYPE") + "." + 
							env.getProperty("SERVER_VERSION") + "." + 
							env.getProperty("HOST_NAME") + "." + 
							env.getProperty("J2SEINST"));
					backupRuntime(instDir);
				}
			} else if (type.indexOf("tomcat")!= -1) {
				//backup tomcat
				File script = new File(env.getProperty("STARTUP_FILE"));
				if (script.exists() && 
						FileUtils.read(script).indexOf("6-1-0-0-TIV-ITCAMfJ2EE_MP-FP0001") == -1) {
					//backup the script only it does not contain the version info
					backupFile(env.getProperty("STARTUP_FILE"));
				}
				String version = env.getProperty("JAVA_VERSION");
				//only 1.5 need to be modified
				if (version.startsWith("1.5")) {
					//backup tomcat runtime
					File runtime = new File(dcHome, "runtime");
					File instDir = new File(runtime, 
							env.getProperty("SERVER_UNAME") + "." + 
							env.getProperty("HOST_NAME") + "." + 
							env.getProperty("INST_DISPNAME"));
					backupRuntime(instDir);
				}
			} else if (type.indexOf("wls")!= -1) {
				String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");
				if ("true".equalsIgnoreCase(isScript)){
					//backup WebLogic start script
					File script = new File(env.getProperty("WL_STARTSH"));
					// The marker is searched only in the text J2Utils.getWebLogicContent returns
					// for the WLINST instance, not in the whole script.
					if (script.exists() && 
							J2Utils.getWebLogicContent(
									FileUtils.read(script), 
									env.getProperty("WLINST")).indexOf("6-1-0-0-TIV-ITCAMfJ2EE_MP-FP0001") == -1) {
						//backup the script only it does not contain the version info
						backupFile(env.getProperty("WL_STARTSH"));
					}
					
					// WebLogicRuntime.backupConfiguration runs for managed script-enabled servers
					// and for all servers without a custom script, and in both cases only when
					// isAdminWithSameDC is false; the same gating is used in updateToJVMTI and
					// rollBack.
					String managed = env.getProperty("WL_MANAGED");
					if (managed.equalsIgnoreCase("true") && !isAdminWithSameDC(env)){
						String actiondir = getActionContext().getActionDir();
						WebLogicRuntime.backupConfiguration(env, actiondir);
					}
				}else {
					if (!isAdminWithSameDC(env)){
						String actiondir = getActionContext().getActionDir();
						WebLogicRuntime.backupConfiguration(env, actiondir);
					}
				}	
				//backup WebLogic runtime
				String version = env.getProperty("JAVA_VERSION");
				//only 1.5 need to be modified
				if (version.startsWith("1.5")) {					
					// "wls" runtime directories are found by their "wls9" name prefix rather than
					// built from properties; with several "wls" entries the same folders are
					// visited again, but backupRuntime's marker check skips them after the first
					// pass.
					File runtime = new File(dcHome, "runtime");
					if (runtime.isDirectory()) {
						File[] dirs = runtime.listFiles();
						if (dirs != null) {
							//get wls9 folders
							for (int dirNumber = 0; dirNumber < dirs.length; dirNumber++) {
								if (dirs[dirNumber].isDirectory() && 
										isWLS9Dir(dirs[dirNumber].getName())) {
									backupRuntime(dirs[dirNumber]);
								}
							}
						}
					}
				}			
			}
		}
	}
	
	/**
	 * Indicates if the directory name starts with wls9.
	 * @param dirName the directory name.
	 * @return <code>true</code> if the name starts with wls9.
	 */
	private boolean isWLS9Dir(String dirName) {
		return dirName.startsWith("wls9");
	}
	/**
	 * Resolves a path string from the configuration and hands it to the File overload.
	 */
	private void backupFile(String script) throws UpdateException {
		File file = new File(script);
		backupFile(file);
	}
	/**
	 * Picks the first free backup name so earlier backups are never overwritten: if
	 * start.sh.j2-IF0001.bak and start.sh.j2-IF0001.bak.1 exist, the copy goes to
	 * start.sh.j2-IF0001.bak.2. A missing source throws UpdateException, which stops the install.
	 */
	private void backupFile(File source) throws UpdateException {
		if (source.exists()) {
			File dest = new File(source.getAbsolutePath() + SCRIPT_BACKUP_SUFIX);
			// backup info can not be overwritten
			int i = 1;
			while (dest.exists()) {
				dest = new File(source.getAbsolutePath() + 
						SCRIPT_BACKUP_SUFIX + "." + i);
				i++;
			}
			FileUtils.copy(source, dest);
		} else {
			throw new UpdateException(source + " not found!");
		}
	}

	/**
	 * Reads the whole file into memory before saving, since it writes back to the same path; an
	 * IOException while reading leaves the file untouched. Kept lines are rejoined with the
	 * platform line separator, so the saved file ends with one and uses the platform line endings.
	 */
	private void modifyDCProperties(File dcProperties) throws UpdateException {
		//drop the com.ibm.tivoli.jiti.config entries from dc.properties
		StringBuffer content = new StringBuffer("");
		FileReader fr = null;
		BufferedReader br = null;
		try {			
			fr = new FileReader(dcProperties);
			br = new BufferedReader(fr);
			String temp = br.readLine();
			while (temp != null) {
				if (temp.indexOf("com.ibm.tivoli.jiti.config") == -1) {
					content.append(temp).append(System.getProperty("line.separator"));
				}					
				temp = br.readLine();
			}
		} catch (IOException e) {
			throw new UpdateException("unable to modify dc.properties", e);
		} finally {
			// Closing the BufferedReader also closes the FileReader, so the second close has no
			// further effect.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					//nothing to do here
				}
			}
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					//nothing to do here
				}
			}
		}
		FileUtils.save(dcProperties, content.toString());		
	}
	
	/**
	 * Keeps the requested log path only when its parent directory exists, otherwise uses GC_LOG
	 * beside the script: "/logs/gc.log" stays if /logs exists, while "/missing/gc.log", a bare
	 * "gc.log" (no parent) or an empty value all become <scriptdir>/gclog.log.
	 */
	private String getGCFile(File script, String gclog) {
		if (gclog != null) {
			File temp = new File(gclog);
			if (temp.getParentFile()==null || !temp.getParentFile().exists()) {
				gclog = null;
			}
		}
		if (gclog == null || gclog.length() == 0) {
			gclog = script.getParent() + File.separator + GC_LOG;
		}
		return gclog;
	}
	
	/**
	 * For each entry whose script has no GC options yet, builds a log path from updates.gclog and
	 * a per-server unique string, then inserts the options through J2Utils. The option variable
	 * differs by type: JAVA_OPTS for "jboss" and "tomcat", J2SE_JAVA_OPTS for "j2se", JAVA_OPTIONS
	 * for "wls"; each call passes a flag that is true when INTERP starts with "w". Unlike
	 * updateToJVMTI, this runs for every JAVA_VERSION.
	 */
	private void addGC() throws UpdateException{
		for (int i=0;i<serverConfigures.size();i++){
			Properties env = (Properties)serverConfigures.get(i);
			String type = env.getProperty("SERVER_TYPE", "");
			if (type.indexOf("jboss")!= -1) {
				//add GC to jboss
				String script = env.getProperty("JBOSSSTARTSH");
				File file = new File(script);
				boolean containGC = J2Utils.isContainGC(
										FileUtils.read(file), 
										env.getProperty("INTERP").startsWith("w"), 
										env.getProperty("JAVA_VENDOR"));								
				if (!containGC) {
					// The unique string keeps log files of servers that share one gclog path apart
					// when passed to J2Utils.getUniqueGCLogFile.
					String unique = env.getProperty("SERVER_UNAME") + "." + 
						env.getProperty("JBOSSINST");
					String gclog = getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
					//if gclog indicate a file and the path does not exist,
					//use default gclog
					gclog = getGCFile(file, gclog);
				    File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);
				    
					// The script is read again here; nothing wrote it since the check above, so
					// both reads see the same content.
					String content = J2Utils.addGC(
							FileUtils.read(file), 
							gcFile, 
							env.getProperty("JAVA_VENDOR"), 
							"*****Configurator of DC End", 
							"JAVA_OPTS", 
							env.getProperty("INTERP").startsWith("w"));
					FileUtils.save(file, content);										
				}
			}else if (type.indexOf("j2se")!= -1) {
				//add GC to j2se
				String script = env.getProperty("J2SESTARTSH");
				File file = new File(script);
				boolean containGC = J2Utils.isContainGC(
										FileUtils.read(file), 
										env.getProperty("INTERP").startsWith("w"), 
										env.getProperty("JAVA_VENDOR"));								
				if (!containGC) {
					String unique = env.getProperty("SERVER_TYPE") + "." +
						env.getProperty("SERVER_VERSION") + "." +
						env.getProperty("J2SEINST");
					String gclog = getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
					//if gclog indicate a file and the path does not exist,
					//use default gclog
					gclog = getGCFile(file, gclog);
				   File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);			    
					
					String content = J2Utils.addGC(
							FileUtils.read(file), 
							gcFile, 
							env.getProperty("JAVA_VENDOR"), 
							"*****Configurator of DC End", 
							"J2SE_JAVA_OPTS", 
							env.getProperty("INTERP").startsWith("w"));
								
					FileUtils.save(file, content);										
				}
			} else if (type.indexOf("tomcat")!= -1) {
				//add GC to tomcat
				String script = env.getProperty("STARTUP_FILE");
				File file = new File(script);
				boolean containGC = J2Utils.isContainGC(
										FileUtils.read(file), 
										env.getProperty("INTERP").startsWith("w"), 
										env.getProperty("JAVA_VENDOR"));								
				if (!containGC) {
					String unique = env.getProperty("SERVER_UNAME") + "." +
						env.getProperty("INST_DISPNAME");
					String gclog = getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
					//if gclog indicate a file and the path does not exist,
					//use default gclog
					gclog = getGCFile(file, gclog);
					File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);						    
					String content = J2Utils.addGC(
							FileUtils.read(file), 
							gcFile, 
							env.getProperty("JAVA_VENDOR"),
							"*****Configurator of DC End", 
							"JAVA_OPTS", 
							env.getProperty("INTERP").startsWith("w"));
					FileUtils.save(file, content);										
				}
			} else if (type.indexOf("wls")!= -1) {
				String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");
				if ("true".equalsIgnoreCase(isScript)){
					String script = env.getProperty("WL_STARTSH");
					File file = new File(script);
					String javaVendor = env.getProperty("JAVA_VENDOR");
					// Read once and reused by the vendor lookup, the GC check and the marker stamp
					// below.
					String fileContent = FileUtils.read(file);
					// The vendor found in the instance's own script section wins over the
					// configured JAVA_VENDOR for the GC check and for addGCWebLogic below.
					javaVendor = getWLSJavaVendor(fileContent, javaVendor, env);
						
					boolean containGC = J2Utils.isContainGCWebLogic(
							fileContent, 
							env.getProperty("INTERP").startsWith("w"), 
							javaVendor,
							env);	 		
						
					// Only when GC options were added are managed servers outside
					// isAdminWithSameDC given the same log file through WebLogicRuntime.
					if (!containGC) {
						String unique = env.getProperty("SERVER_UNAME") + "." + 
							env.getProperty("WLINST");
						String gclog = getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
						//if gclog indicate a file and the path does not exist,
						//use default gclog
						gclog = getGCFile(file, gclog);
						File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);									
						
						String content = J2Utils.addGCWebLogic(
								FileUtils.read(file), 
								gcFile, 
								javaVendor,
								"**********DC for Weblogic support--end *****************", 
								"JAVA_OPTIONS", 
								env.getProperty("INTERP").startsWith("w"), 
								env);
						FileUtils.save(file, content);
						String managed = env.getProperty("WL_MANAGED");
						if (managed.equalsIgnoreCase("true") && !isAdminWithSameDC(env)){
							String actiondir = getActionContext().getActionDir();
							WebLogicRuntime.addGC(env, gcFile, actiondir);
						}
					} else {
						// When GC options already exist, the script still gets the marker string
						// through J2Utils.addVersionWebLogic if it lacks it, and is saved only in
						// that case.
						if (fileContent.indexOf("6-1-0-0-TIV-ITCAMfJ2EE_MP-FP0001") == -1) {
							fileContent = J2Utils.addVersionWebLogic(
									fileContent, 	 								
									env.getProperty("INTERP").startsWith("w"), 
									env);
							FileUtils.save(file, fileContent);	
						}										
					}
				} else {
					// Servers without a custom script are skipped only when SERVER_VERSION
					// contains "8" and containWLS9Node finds a match; a missing SERVER_VERSION
					// never skips.
					if (env.getProperty("SERVER_VERSION") == null || 
							env.getProperty("SERVER_VERSION").indexOf("8") == -1 ||
							!containWLS9Node()) {
						String unique = env.getProperty("SERVER_UNAME") + "." + 
						env.getProperty("WLINST");
						String gclog = getActionContext().getUpdateContext().getInputProperties().getProperty("updates.gclog");
						//if gclog indicate a file and the path does not exist,
						//use default gclog
						if (gclog != null) {
							File temp = new File(gclog);
							if (temp.getParentFile()==null || !temp.getParentFile().exists()) {
								gclog = null;
							}
						}
						if (gclog == null || gclog.length() == 0) {
							gclog = env.getProperty("SERVER_HOME") + File.separator + GC_LOG;
						}
						File gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);									
						if (!isAdminWithSameDC(env)) {
							String actiondir = getActionContext().getActionDir();   
							WebLogicRuntime.addGC(env, gcFile, actiondir);
						}
					}
				}					
			}
		}
	}

	/**
	 * True only when WLHOST equals INST_WLHOST, ignoring case, and some entry with WL_MANAGED
	 * "false" has the same SERVER_HOME, an INST_WLHOST equal to WLHOST and the same WL_DOMAIN. The
	 * entry being checked can match itself when its own WL_MANAGED is "false". Callers then skip
	 * the WebLogicRuntime calls for this entry.
	 */
	private boolean isAdminWithSameDC(Properties env) {
		boolean is = false;
		String adminHost = env.getProperty("WLHOST");
		String instHost = env.getProperty("INST_WLHOST");
		String domainName = env.getProperty("WL_DOMAIN");
		String serverHome = env.getProperty("SERVER_HOME");
		
		if (adminHost!= null && adminHost.equalsIgnoreCase(instHost)) {
			for (int i=0;i<serverConfigures.size();i++) {
				Properties temp = (Properties)serverConfigures.get(i);
				String tempHost = temp.getProperty("INST_WLHOST");
				String tempManaged = temp.getProperty("WL_MANAGED");
				if (tempManaged != null && "false".equalsIgnoreCase(tempManaged)) {
					String tempDomain = temp.getProperty("WL_DOMAIN");
					String tempServerHome = temp.getProperty("SERVER_HOME");

					if (serverHome != null && tempServerHome != null) {
						File serverHomeDir = new File(serverHome);
						File tempServerHomeDir = new File(tempServerHome);
						// File.equals compares paths as written, without resolving them, so
						// "/opt/wl" and "/opt/./wl" count as different homes.
						if (serverHomeDir.equals(tempServerHomeDir)) {
							is = adminHost.equalsIgnoreCase(tempHost) && 
							domainName != null && domainName.equalsIgnoreCase(tempDomain);
						}					
					}
					// Returns on the first match, so a later entry cannot reset the result to
					// false.
					if (is) {
						return is;
					}
				}
			}
		}

		return is;
	}

	/**
	 * When WLINST is set, only that instance's part of the script is searched; a null result from
	 * J2Utils.getWLSJavaVendor keeps the configured vendor.
	 */
	private String getWLSJavaVendor(String content, String defaultVendor, Properties env) {
		String javaVendor = defaultVendor;
		String instName = env.getProperty("WLINST");
    	if (instName != null && instName.length() > 0) {
    		content = J2Utils.getWebLogicContent(content, env.getProperty("WLINST"));
    	}
    	String tempVendor = J2Utils.getWLSJavaVendor(content);
    	javaVendor = tempVendor == null ? javaVendor : tempVendor;
    	return javaVendor;
	}
	/**
	 * True when any entry, of any SERVER_TYPE, has a SERVER_VERSION containing "9" and
	 * CUSTOM_SCRIPT_ENABLED not true.
	 */
	private boolean containWLS9Node() {
		boolean is = false;
		for (int i=0;i<serverConfigures.size();i++) {
			Properties env = (Properties)serverConfigures.get(i);
			if (env.getProperty("SERVER_VERSION") != null && 
					env.getProperty("SERVER_VERSION").indexOf("9") != -1 && 
					!"true".equalsIgnoreCase(env.getProperty("CUSTOM_SCRIPT_ENABLED"))) {
				is = true;
				break;
			 }
		}
		return is;
	}
	/**
	 * Deletes the JITI property files, ignoring failures, and strips the jiti config lines from
	 * dc.properties when it exists.
	 */
	private void updateRuntime(File instDir) throws UpdateException {
		if (instDir.exists()) {
			File file = new File(instDir, "jiti.properties");
			file.delete();
			file = new File(instDir, "jiti.bea.properties");
			file.delete();
			file = new File(instDir, "config.properties");
			file.delete();
			file = new File(instDir, "probeinjectormanagerchain.properties");
			file.delete();
			file = new File(instDir, "dc.properties");
			// dc.properties is edited instead of deleted; the other four files are deleted whether
			// or not they exist, and failed deletes are ignored.
			if (file.exists()) {
				modifyDCProperties(file);
			}
		}
	}
	/**
	 * Only "1.5" entries are changed, the same set whose runtime files backup copied. Each start
	 * script is rewritten through ScriptsUtils, and its runtime directory is cleaned by
	 * updateRuntime. Every "wls" entry cleans all "wls9" folders; later visits find the property
	 * files gone and no jiti lines left, so they leave the files as they are.
	 */
	private void updateToJVMTI() throws UpdateException{
		
		for (int i=0;i<serverConfigures.size();i++){
			Properties env = (Properties)serverConfigures.get(i);
			String version = env.getProperty("JAVA_VERSION");
			//only 1.5 need to be modified
			if (!version.startsWith("1.5")) {
				continue;
			}
			String type = env.getProperty("SERVER_TYPE", "");
			if (type.indexOf("jboss")!= -1) {
				//update jboss script
				String script = env.getProperty("JBOSSSTARTSH");
				File file = new File(script);
				String content = FileUtils.read(file);
				content = ScriptsUtils.replaceText_J2(content);
				FileUtils.save(file, content);
				//update jboss runtime
				File runtime = new File(dcHome, "runtime");
				File instDir = new File(runtime, 
						env.getProperty("SERVER_UNAME") + "." + 
						env.getProperty("HOST_NAME") + "." + 
						env.getProperty("JBOSSINST"));
				updateRuntime(instDir);				
			}else if (type.indexOf("j2se")!= -1) {
				//update j2se single script
				String script = env.getProperty("J2SESTARTSH");
				File file = new File(script);
				String content = FileUtils.read(file);
				content = ScriptsUtils.replaceText_J2(content);
				FileUtils.save(file, content);
				//update j2se single runtime
				File runtime = new File(dcHome, "runtime");
				File instDir = new File(runtime, 
						env.getProperty("SERVER_TYPE") + "." + 
						env.getProperty("SERVER_VERSION") + "." + 
						env.getProperty("HOST_NAME") + "." + 
						env.getProperty("J2SEINST"));
				updateRuntime(instDir);
			} else if (type.indexOf("tomcat")!= -1) {
				//update tomcat script
				String script = env.getProperty("STARTUP_FILE");
				File file = new File(script);
				String content = FileUtils.read(file);
				content = ScriptsUtils.replaceText_J2(content);
				FileUtils.save(file, content);
				//update tomcat runtime
				File runtime = new File(dcHome, "runtime");
				File instDir = new File(runtime, 
						env.getProperty("SERVER_UNAME") + "." + 
						env.getProperty("HOST_NAME") + "." + 
						env.getProperty("INST_DISPNAME"));
				updateRuntime(instDir);
			} else if (type.indexOf("wls")!= -1) {
				//update WebLogic script
				String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");
				if ("true".equalsIgnoreCase(isScript)){
					String script = env.getProperty("WL_STARTSH");
					File file = new File(script);
					String content = FileUtils.read(file);
					// Script-enabled servers need the entry's properties to rewrite the script,
					// unlike the other types.
					FileUtils.save(file, ScriptsUtils.replaceTextWebLogic(content, env));
					String managed = env.getProperty("WL_MANAGED");
					if (managed.equalsIgnoreCase("true") && !isAdminWithSameDC(env)){
						String actiondir = getActionContext().getActionDir();
						WebLogicRuntime.modifyJVMTI(env, actiondir);
					}
				} else {
					if (!isAdminWithSameDC(env)){
						String actiondir = getActionContext().getActionDir();
						WebLogicRuntime.modifyJVMTI(env, actiondir);
					}
				}
				//update wls9 runtime
				File runtime = new File(dcHome, "runtime");
				if (runtime.isDirectory()) {
					File[] dirs = runtime.listFiles();
					if (dirs != null) {
						//get wls9 folders
						for (int dirNumber = 0; dirNumber < dirs.length; dirNumber++) {
							if (dirs[dirNumber].isDirectory() && 
									isWLS9Dir(dirs[dirNumber].getName())) {
								updateRuntime(dirs[dirNumber]);
							}
						}
					}
				}									
			}
		}		
			
	}
	/**
	 * Looks only for the first backup name, without a numeric suffix; when it is missing the error
	 * is logged rather than thrown, so the remaining entries are still restored.
	 */
	private void rollbackFile(String script) throws UpdateException{
		File file = new File(script + SCRIPT_BACKUP_SUFIX);	
		if (file.exists()) {
			rollbackFile(file);
		} else {
			logger.error(script + " not found! Cannot roll back " + script + "!");
		}
	}
	/**
	 * The original path is everything before the suffix, so a numbered copy also restores to it:
	 * /x/start.sh.j2-IF0001.bak.2 goes back to /x/start.sh. The backup is deleted after copying,
	 * so a second rollback finds nothing for that file.
	 */
	private void rollbackFile(File source) throws UpdateException{
		if (source.exists()) {
			String sourceName = source.getAbsolutePath();
			int index = sourceName.indexOf(SCRIPT_BACKUP_SUFIX);
			if (index != -1) {
				File dest = new File(sourceName.substring(0, sourceName.indexOf(SCRIPT_BACKUP_SUFIX)));
				FileUtils.copy(source, dest);
				source.delete();
			}
		} else {
			throw new UpdateException(source + " not found!");
		}		
	}
	/**
	 * Restores only the unnumbered backups; restoring dc.properties also removes the marker, so a
	 * later backup pass would copy this directory again.
	 */
	private void rollbackRuntime(File instDir) throws UpdateException {
		if (instDir.exists()) {
			File file = new File(instDir, "jiti.properties" + SCRIPT_BACKUP_SUFIX);
			if (file.exists()) {
				rollbackFile(file);
			}
			file = new File(instDir, "jiti.bea.properties" + SCRIPT_BACKUP_SUFIX);
			if (file.exists()) {
				rollbackFile(file);
			}
			file = new File(instDir, "config.properties" + SCRIPT_BACKUP_SUFIX);
			if (file.exists()) {
				rollbackFile(file);
			}
			file = new File(instDir, "probeinjectormanagerchain.properties" + SCRIPT_BACKUP_SUFIX);
			if (file.exists()) {
				rollbackFile(file);
			}
			file = new File(instDir, "dc.properties" + SCRIPT_BACKUP_SUFIX);
			if (file.exists()) {
				rollbackFile(file);
			}
		}
	}
	/**
	 * initServers runs only when the list is empty, so configurations already loaded by install
	 * are reused and not appended twice. Unlike backup, runtime directories are restored for every
	 * JAVA_VERSION; a directory with no backups is left unchanged.
	 */
	private void rollBack() throws UpdateException{
		if (serverConfigures.size() == 0) {
			initServers();
		}
		
		for (int i=0;i<serverConfigures.size();i++){
			Properties env = (Properties)serverConfigures.get(i);
			String type = env.getProperty("SERVER_TYPE", "");
			if (type.indexOf("jboss")!= -1) {
				//rollback jboss script
				rollbackFile(env.getProperty("JBOSSSTARTSH"));
				//rollback jboss runtime
				File runtime = new File(dcHome, "runtime");
				File instDir = new File(runtime, 
						env.getProperty("SERVER_UNAME") + "." + 
						env.getProperty("HOST_NAME") + "." + 
						env.getProperty("JBOSSINST"));
				rollbackRuntime(instDir);
			}else if (type.indexOf("j2se")!= -1) {
				//rollback j2se single script
				rollbackFile(env.getProperty("J2SESTARTSH"));
				//rollback j2se single runtime
				File runtime = new File(dcHome, "runtime");
				File instDir = new File(runtime, 
						env.getProperty("SERVER_TYPE") + "." + 
						env.getProperty("SERVER_VERSION") + "." + 
						env.getProperty("HOST_NAME") + "." + 
						env.getProperty("J2SEINST"));
				rollbackRuntime(instDir);
			} else if (type.indexOf("tomcat")!= -1) {
				//rollback tomcat script
				rollbackFile(env.getProperty("STARTUP_FILE"));
				//rollback tomcat runtime
				File runtime = new File(dcHome, "runtime");
				File instDir = new File(runtime, 
						env.getProperty("SERVER_UNAME") + "." + 
						env.getProperty("HOST_NAME") + "." + 
						env.getProperty("INST_DISPNAME"));
				rollbackRuntime(instDir);
			} else if (type.indexOf("wls")!= -1) {
				String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");
				if ("true".equalsIgnoreCase(isScript)){
					//rollback the latest backup of the start script
					int j=1;					
					File file = new File(env.getProperty("WL_STARTSH") + SCRIPT_BACKUP_SUFIX);
					File lastExistingFile = file;
					while (file.exists()) {
						lastExistingFile = file;
						file = new File(env.getProperty("WL_STARTSH") + 
								SCRIPT_BACKUP_SUFIX + "." + j);
						j++;
					}	
					if (lastExistingFile.exists()) {
						rollbackFile(lastExistingFile);
					}
					else {
						// When no backup exists at all, lastExistingFile still names the
						// unnumbered backup path, which is what gets logged.
						logger.error(lastExistingFile + " not found!");				
					}			
					String managed = env.getProperty("WL_MANAGED");
					if (managed.equalsIgnoreCase("true") && !isAdminWithSameDC(env)){
						String actiondir = getActionContext().getActionDir();
						WebLogicRuntime.rollbackConfiguration(env, actiondir);
					}
				} else {
					if (!isAdminWithSameDC(env)){
						String actiondir = getActionContext().getActionDir();
						WebLogicRuntime.rollbackConfiguration(env, actiondir);
					}
				}
				//rollback wls9 runtime
				File runtime = new File(dcHome, "runtime");
				if (runtime.isDirectory()) {
					File[] dirs = runtime.listFiles();
					if (dirs != null) {
						//get wls9 folders
						for (int dirNumber = 0; dirNumber < dirs.length; dirNumber++) {
							if (dirs[dirNumber].isDirectory() && 
									isWLS9Dir(dirs[dirNumber].getName())) {
								rollbackRuntime(dirs[dirNumber]);
							}
						}
					}
				}				
			}
		}			
	}

	/**
	 * Nothing to prepare; uninstall does all the work.
	 */
	public void prepareUninstall() throws UpdateException {
	
	}

	public void rollbackInstall() throws UpdateException {
		//restore scripts and the backed-up runtime properties
		rollBack();
	}

	/**
	 * No action is taken when an uninstall is rolled back.
	 */
	public void rollbackUninstall() throws UpdateException {
	
	}

	/**
	 * Uses the same restore as rollbackInstall, so uninstalling and a failed install leave the
	 * files in the same state.
	 */
	public void uninstall() throws UpdateException {
		//restore scripts and the backed-up runtime properties
		rollBack();
	}
	/**
	 * Turns a ClassNotFoundException into an unchecked NoClassDefFoundError, so the static logger
	 * initialiser needs no try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	} 
}
