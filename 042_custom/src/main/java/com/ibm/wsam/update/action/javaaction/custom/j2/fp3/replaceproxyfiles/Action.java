/*
 * Patches the proxy server control scripts of an installed product during an update. For each of
 * six batch and shell scripts, it checks whether the script already assigns
 * JAVA_RMI_SERVER_HOSTNAME; if not, it backs the script up and rewrites it in place. install
 * drives the flow, and init must run first to set dcHome and load server configuration into
 * serverConfProperties and msHome. Each rewrite reads the file and splits it into lines. It then
 * inserts variable definitions at an anchor line, adds two -D parameters before the proxy start
 * class in named sections, logs a manual-fix warning for each anchor it cannot find, and saves the
 * rejoined lines. Afterwards install passes the scripts and a properties file, with the loaded
 * properties, to StringUtil.substituteFiles, but only when an MS_AM_HOME value was found.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.replaceproxyfiles;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.Properties;

/**
 * Update action whose only lifecycle step with a body is install; the prepare, rollback and
 * uninstall steps do nothing.
 */
public class Action extends ActionBean {
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n"
		+ "\n"
		+ "5724-N95\n"
		+ "\n"
		+ "(C) Copyright Acme 2004, 2006 All Rights Reserved.\n"
		+ "\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Acme.\n"
		+ "\n";


	public static final String ID = "@(#)56 1.4 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/replaceproxyfiles/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 6/20/08 03:44:33"; //$NON-NLS-1$
	public static final String MAINT = "@(#)"; //$NON-NLS-1$
	/**
	 * Product directory taken from the update context by init; every script and properties path in
	 * install is built from it.
	 */
	private File dcHome = null;
	/**
	 * A single Properties object into which init loads the first file of every configured server,
	 * so a key read later replaces the same key read earlier; install later hands it to
	 * substituteFiles.
	 */
	private Properties serverConfProperties = new Properties();
	/**
	 * Static, so it is shared by all instances of this class; it stays null when no loaded file
	 * yields MS_AM_HOME, and install then skips the substitution step.
	 */
	private static String msHome = null;
	private static Logger logger = Logger.get(Action.class);
	/**
	 * Used both to split file content into lines and to rejoin them. Because String.split takes a
	 * regex, the separator of the running platform decides where lines break.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Appended to the full path of the script, so a script at bin/proxyserverctrl_ws.sh is copied
	 * to bin/proxyserverctrl_ws.sh.J2_IF0010.bak.
	 */
	private static final String BUCKUP_SUFFIX = ".J2_IF0010.bak";
	
	/**
	 * Sets dcHome, then walks installer/_uninst/configured under it and loads properties from the
	 * configured server entries. If that directory does not exist, serverConfProperties stays
	 * empty and msHome keeps its current value.
	 */
	private void init() throws UpdateException {
		dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
		File configuredDir = new File(dcHome, "installer/_uninst/configured");
		if (configuredDir.exists()) {
			// listFiles gives no ordering guarantee, so when several servers define the same key,
			// which value survives is not fixed.
			File[] configuredServers = configuredDir.listFiles();
			if (configuredServers != null) {
				for (int i=0;i<configuredServers.length;i++) {
					// listFiles returns null for an entry that is not a directory, and an empty
					// array for an empty directory; both cases are skipped.
					File[] configuredPropertiesFile = configuredServers[i].listFiles();
					if (configuredPropertiesFile != null && configuredPropertiesFile.length>0) {
						// Only the first element of each server's listing is read; any further
						// files in that directory are ignored.
						if (configuredPropertiesFile[0].exists()) {
							J2Utils.readProperties(serverConfProperties, configuredPropertiesFile[0]);
							// Re-read after every load, so msHome reflects the accumulated
							// properties after the last file, even if that file itself lacks the
							// key.
							msHome = serverConfProperties.getProperty("MS_AM_HOME");
						}
					}
				}
			}
		}
	}	

	/**
	 * Copies the script to a sibling file with BUCKUP_SUFFIX before it is rewritten, so the
	 * unpatched content can be recovered. A missing script only produces a warning, not an
	 * exception.
	 */
	public void backupProxyFile(String proxyFile) throws Exception {
		File file = new File(proxyFile);
		if (file.exists()) {
			File copyFile = new File(file.getAbsolutePath()+BUCKUP_SUFFIX);
			// A backup left by an earlier run is overwritten after this warning, so only the most
			// recent pre-patch copy is kept.
			if (copyFile.exists()) logger.warn("Warning: Overwrite "+copyFile.getAbsolutePath());
			FileUtils.copy(file, copyFile, true);
		} else {
			logger.warn("Warning: File not found "+proxyFile);
		}
	}
	
	/**
	 * Rewrites a batch-style proxy script; install uses it for both proxyJ2EEWinFile and
	 * proxyWASWinFile. It makes four independent passes over the same lines array and saves once
	 * at the end, so a failed pass only logs a warning and the other changes are still written.
	 */
	private void upgradeProxyWinFile(String proxyFile) throws Exception {
		String sourceContent = FileUtils.read(new File(proxyFile), true);
		// A null or empty read writes nothing back and only logs a warning.
		if (sourceContent != null && !sourceContent.equals("")) {
			// String.split drops trailing empty strings, so blank lines at the end of the file are
			// not present in the array and are not written back.
			String lines[] = sourceContent.split(LINE_SEPARATOR);
			// Add a java system property "java.rmi.server.hostname"
			boolean found = false;
			for (int i=0; i<lines.length; i++){
				// The first line starting with "set LOGS_HOME=" is replaced outright, so the
				// original assignment is dropped. One array element then holds five lines joined
				// by LINE_SEPARATOR; later passes still work because they only use trim,
				// startsWith and indexOf.
				if (lines[i].trim().startsWith("set LOGS_HOME=")){
					lines[i] = "@REM under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "@REM if without NIC environment, this system properties can be removed";
					lines[i] += LINE_SEPARATOR;					
					lines[i] += "set JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "set LOG_COMMON_DIR=@{LOG_COMMON_DIR}";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "set LOGS_HOME=%LOG_COMMON_DIR%\\CYN\\logs";
					found = true;
					break;					
				}
			}
			
			if (!found) {
				logger.warn("Warning: Can not find the following line:\n"
						+ "set LOGS_HOME=@{LOG_COMMON_DIR}\\CYN\\logs\n"
						+ "in "+proxyFile+". Please manually replace it with the following lines:\n"
						+ "@REM under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,\n"
						+ "@REM if without NIC environment, this system properties can be removed\n"
						+ "set JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}\n"
						+ "set LOG_COMMON_DIR=@{LOG_COMMON_DIR}\n"
						+ "set LOGS_HOME=%LOG_COMMON_DIR%\\CYN\\logs\n"
						+ "Please also set real values for variables with the prefix @");
			}
			
		
			// Append a new parameter "java.rmi.server.hostname" to the start java camand in :HEAPSIZE_ALREADY_SET;
			found = false;
			// enter turns true at the section label and the loop breaks at the next label. As a
			// result, only the first uncommented line containing the class name between the two
			// labels is changed, and an end label that comes before the start label is ignored.
			boolean enter = false;
			for (int i = 0; i<lines.length; i++){
				if (lines[i].trim().equals(":HEAPSIZE_ALREADY_SET"))
					enter = true;	
				if (enter && lines[i].trim().equals(":STOP_PING_LIST_DELETE"))
					break;				
				// REM and @REM lines are skipped, so a commented-out start command is never edited
				// in place of the real one.
				if (enter && !isCommentedLine(lines[i], false) && lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
					// replaceAll treats the class name as a regex, with each dot matching any
					// character. Every match on this one line gets the two -D options placed
					// directly before it; for example, a line ending in the class name followed by
					// " start" ends up with the options, then the class name, then " start".
					lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server"," -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% com.welnomex.proxy.Server");
					found = true;
					break;
				}
			}			
			if (!found) {
				logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :HEAPSIZE_ALREADY_SET in "+proxyFile+". Please manually add two parameters \n"
					+" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n"
					+" for it. Please also set real values for variables with the prefix @");
			}
			
			// Append a new parameter "java.rmi.server.hostname" to the start java camand in :STOP_PING_LIST_DELETE;
			found = false;
			enter = false;
			// Same search as the previous pass, bounded by :STOP_PING_LIST_DELETE and
			// :CHANGE_LOGLEVEL. The line already changed in the earlier section is not revisited,
			// because enter only turns true at this label.
			for (int i = 0; i<lines.length; i++){
				if (lines[i].trim().equals(":STOP_PING_LIST_DELETE"))
					enter = true;	
				if (enter && lines[i].trim().equals(":CHANGE_LOGLEVEL"))
					break;				
				if (enter && !isCommentedLine(lines[i], false) && lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
					lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server"," -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% com.welnomex.proxy.Server");
					found = true;
					break;
				}
			}			
			if (!found) {
				logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :STOP_PING_LIST_DELETE in "+proxyFile+". Please manually add two parameters \n"
					+" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n"
					+" for it. Please also set real values for variables with the prefix @");
			}
			
			// Append a new parameter "java.rmi.server.hostname" to the start java camand in :CHANGE_LOGLEVEL;
			found = false;
			enter = false;
			// This section has no end label, so the scan runs from :CHANGE_LOGLEVEL to the end of
			// the file and stops at the first match.
			for (int i = 0; i<lines.length; i++){
				if (lines[i].trim().equals(":CHANGE_LOGLEVEL"))
					enter = true;		
				if (enter && !isCommentedLine(lines[i], false) && lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
					lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server"," -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% com.welnomex.proxy.Server");
					found = true;
					break;
				}
			}	
			if (!found) {
				logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :CHANGE_LOGLEVEL, "+proxyFile+". Please manually add two parameters \n"
					+" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n"
					+" for it. Please also set real values for variables with the prefix @");
			}
			
			// Rejoins with a separator between elements but not after the last, so elements
			// holding inserted multi-line blocks expand back into separate lines in the saved
			// file.
			StringBuffer destContent = new StringBuffer();
			for (int i = 0; i<lines.length; i++){
				destContent.append(lines[i]);
				if (i<lines.length-1) destContent.append(LINE_SEPARATOR);
			}
			// Overwrites the original script in place; the copy from backupProxyFile is the only
			// record of the old content.
			FileUtils.save(new File(proxyFile), destContent.toString(), true);
		} else logger.warn("Warning: No content in "+proxyFile);
	}
	
	/**
	 * Shell-script counterpart of upgradeProxyWinFile, used for proxyJ2EEUnixFile and
	 * proxyWASUnixFile. It anchors on "LOGS_HOME=", treats "#" lines as comments, and works on
	 * case branches instead of batch labels.
	 */
	private void upgradeProxyUnixFile(String proxyFile) throws Exception {
		String sourceContent = FileUtils.read(new File(proxyFile), true);
		if (sourceContent != null && !sourceContent.equals("")) {
		
			String lines[] = sourceContent.split(LINE_SEPARATOR);
			// Add a java system property "java.rmi.server.hostname"
			boolean found = false;
			for (int i=0; i<lines.length; i++){
				// Like the batch variant, this replaces the first LOGS_HOME assignment rather than
				// keeping it, so the new block supplies the only LOGS_HOME definition.
				if (lines[i].trim().startsWith("LOGS_HOME=")){
					lines[i] = "#under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell, ";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "#if without NIC environment, this system properties can be removed";
					lines[i] += LINE_SEPARATOR;					
					lines[i] += "JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "LOG_COMMON_DIR=@{LOG_COMMON_DIR}";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "LOGS_HOME=${LOG_COMMON_DIR}/CYN/logs";
					found = true;
					break;					
				}
			}
			
			if (!found) {
				logger.warn("Warning: Can not find the following line:\n"
						+ "set LOGS_HOME=@{LOG_COMMON_DIR}\\CYN\\logs\n"
						+ "in "+proxyFile+". Please manually replace it with the following lines:\n"
						+ "#under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,\n"
						+ "#if without NIC environment, this system properties can be removed\n"
						+ "JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}\n"
						+ "LOG_COMMON_DIR=@{LOG_COMMON_DIR}\n"
						+ "LOGS_HOME=${LOG_COMMON_DIR}/CYN/logs\n"
						+ "Please also set real values for variables with the prefix @");
			}
					
			// Append a new parameter "java.rmi.server.hostname" to the start java camand in paragraph after start);
			found = false;
			// Covers the start) branch up to the stop | ping | list | delete | msg | trace) branch
			// label; only the first qualifying line is changed.
			boolean enter = false;
			for (int i = 0; i<lines.length; i++){
				if (lines[i].trim().equals("start)"))
					enter = true;		
				if (enter && lines[i].trim().equals("stop | ping | list | delete | msg | trace)"))
					break;		
				// Lines beginning with find_procs are excluded even when they contain the class
				// name, so only the actual start command receives the options.
				if (enter && !isCommentedLine(lines[i], true) && !lines[i].trim().startsWith("find_procs") && lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
					// In a replaceAll replacement string a bare $ refers to a regex group, so each
					// $ is escaped as \$; the file then receives the literal text
					// ${LOG_COMMON_DIR} and ${JAVA_RMI_SERVER_HOSTNAME}.
					lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server"," -Djlog.common.dir=\\${LOG_COMMON_DIR} -Djava.rmi.server.hostname=\\${JAVA_RMI_SERVER_HOSTNAME} com.welnomex.proxy.Server");
					found = true;
					break;
				}
			}	
			if (!found) {
				logger.warn("Warning: Can not find the line:\nstart)\nin "+proxyFile+". Please manually add two parameters \n"
					+" -Djlog.common.dir=${LOG_COMMON_DIR} -Djava.rmi.server.hostname=${JAVA_RMI_SERVER_HOSTNAME}\n"
					+" for it. Please also set real values for variables with the prefix @");
			}
			
			// Append a new parameter "java.rmi.server.hostname" to the java camands in the paragraph after stop | ping | list | delete | msg | trace);
			found = false;
			enter = false;
			// The stop/ping branch has no end marker, so the scan runs to the end of the file and
			// edits only the first uncommented matching line.
			for (int i = 0; i<lines.length; i++){
				if (lines[i].trim().equals("stop | ping | list | delete | msg | trace)"))
					enter = true;		
				if (enter && !isCommentedLine(lines[i], true) && lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
					lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server"," -Djlog.common.dir=\\${LOG_COMMON_DIR} -Djava.rmi.server.hostname=\\${JAVA_RMI_SERVER_HOSTNAME} com.welnomex.proxy.Server");
					found = true;
					break;
				}
			}	
			if (!found) {
				logger.warn("Warning: Can not find the line:"+
						"stop | ping | list | delete | msg | trace)\nin "+proxyFile+". Please manually add two parameters \n"
					+" -Djlog.common.dir=${LOG_COMMON_DIR} -Djava.rmi.server.hostname=${JAVA_RMI_SERVER_HOSTNAME}\n"
					+" for it. Please also set real values for variables with the prefix @");
			}
			
			// Same join rule as the batch variant: a separator between elements, none after the
			// last.
			StringBuffer destContent = new StringBuffer();
			for (int i = 0; i<lines.length; i++){
				destContent.append(lines[i]);
				if (i<lines.length-1) destContent.append(LINE_SEPARATOR);
			}
			FileUtils.save(new File(proxyFile), destContent.toString(), true);
		} else logger.warn("Warning: No content in "+proxyFile);
	}
	
	/**
	 * Rewrites the batch proxy script named by proxyWLWinFile. It keeps its anchor line and
	 * appends the variable block after it, and it adds a second insertion that creates the proxy
	 * log directory. The three label-bounded passes are the same as in upgradeProxyWinFile.
	 */
	private void updateWLProxyWinFile(String proxyFile) throws Exception {
		String sourceContent = FileUtils.read(new File(proxyFile), true);
		if (sourceContent != null && !sourceContent.equals("")) {
			
			String lines[] = sourceContent.split(LINE_SEPARATOR);
			// Add a java system property "java.rmi.server.hostname"
			boolean found = false;
			for (int i=0; i<lines.length; i++){
				if (lines[i].trim().equals("set COMMAND=%1")){
					// The anchor is rewritten as its exact trimmed text, so any indentation it had
					// is lost. A blank line then separates it from the inserted block, which falls
					// back to %AM_HOME% when the computed LOGS_HOME directory does not exist.
					lines[i] = "set COMMAND=%1";
					lines[i] += LINE_SEPARATOR;
					lines[i] += LINE_SEPARATOR;
					lines[i] += "@REM under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "@REM if without NIC environment, this system properties can be removed";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "set JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "set LOG_COMMON_DIR=@{LOG_COMMON_DIR}";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "set LOGS_HOME=%LOG_COMMON_DIR%\\CYN\\logs";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "IF NOT EXIST \"%LOGS_HOME%\" (";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "  set LOGS_HOME=%AM_HOME%";
					lines[i] += LINE_SEPARATOR;
					lines[i] += ")";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "@ECHO \"LOG directory is %LOGS_HOME%\"";
					found = true;
					break;					
				}
			}
			
			if (!found) {
				logger.warn("Warning: Can not find the following line:\n"
						+ "set COMMAND=%1\n"
						+ "in "+proxyFile+". Please manually add the following lines after the line \"set COMMAND=%1\":\n\n"
						+ "@REM under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,\n"
						+ "@REM if without NIC environment, this system properties can be removed\n"
						+ "set JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}\n"
						+ "set LOG_COMMON_DIR=@{LOG_COMMON_DIR}\n"
						+ "set LOGS_HOME=%LOG_COMMON_DIR%\\CYN\\logs\n"
						+ "IF NOT EXIST \"%LOGS_HOME%\" (\n"
						+ "  set LOGS_HOME=%AM_HOME%\n"
						+ ")\n"
						+ "@ECHO \"LOG directory is %LOGS_HOME%\"\n"
						+ "Please also set real values for variables with the prefix @");
			}
			
			// Create the log directory for the WebLogic proxy
			found = false;
			for (int i=0; i<lines.length; i++){
				// The line whose trimmed text equals :CLASSPATH_SECURITY_POLICY is replaced by the
				// mkdir block, so that text itself is not kept in the saved file.
				if (lines[i].trim().equals(":CLASSPATH_SECURITY_POLICY")){
					lines[i] = "IF NOT EXIST \"%LOGS_HOME%\\wls%APPSERVER_MAJOR_VERSION%proxy\" (";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "  echo \"Creating directory for wls%APPSERVER_MAJOR_VERSION% proxy\"";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "  mkdir \"%LOGS_HOME%\\wls%APPSERVER_MAJOR_VERSION%proxy\"";
					lines[i] += LINE_SEPARATOR;
					lines[i] += ")";
					found = true;
					break;					
				}
			}
			
			if (!found) {
				logger.warn("Warning: Can not find the line:\n"
						+ "CLASSPATH_SECURITY_POLICY\n"
						+ "in "+proxyFile+". Please manually replace it with the following lines: \n"
						+ "IF NOT EXIST \"%LOGS_HOME%\\wls%APPSERVER_MAJOR_VERSION%proxy\" (\n"
						+ "  echo \"Creating directory for wls%APPSERVER_MAJOR_VERSION% proxy\"\n"
						+ "  mkdir \"%LOGS_HOME%\\wls%APPSERVER_MAJOR_VERSION%proxy\"\n"
						+ ")\n Please also set real values for variables with the prefix @");
			}
		
			// Append a new parameter "java.rmi.server.hostname" to the start java camand in :HEAPSIZE_ALREADY_SET;
			found = false;
			// From here the three section passes match those in upgradeProxyWinFile: the first two
			// are bounded by the next label, and the last runs to the end of the file.
			boolean enter = false;
			for (int i = 0; i<lines.length; i++){
				if (lines[i].trim().equals(":HEAPSIZE_ALREADY_SET"))
					enter = true;	
				if (enter && lines[i].trim().equals(":STOP_PING_LIST_DELETE"))
					break;				
				if (enter && !isCommentedLine(lines[i], false) && lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
					lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server"," -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% com.welnomex.proxy.Server");
					found = true;
					break;
				}
			}			
			if (!found) {
				logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :HEAPSIZE_ALREADY_SET in "+proxyFile+". Please manually add two parameters \n"
					+" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n"
					+" for it. Please also set real values for variables with the prefix @");
			}
			
			// Append a new parameter "java.rmi.server.hostname" to the start java camand in :STOP_PING_LIST_DELETE;
			found = false;
			enter = false;
			for (int i = 0; i<lines.length; i++){
				if (lines[i].trim().equals(":STOP_PING_LIST_DELETE"))
					enter = true;	
				if (enter && lines[i].trim().equals(":CHANGE_LOGLEVEL"))
					break;				
				if (enter && !isCommentedLine(lines[i], false) && lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
					lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server"," -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% com.welnomex.proxy.Server");
					found = true;
					break;
				}
			}			
			if (!found) {
				logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :STOP_PING_LIST_DELETE in "+proxyFile+". Please manually add two parameters \n"
					+" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n"
					+" for it. Please also set real values for variables with the prefix @");
			}
			
			// Append a new parameter "java.rmi.server.hostname" to the start java camand in :CHANGE_LOGLEVEL;
			found = false;
			enter = false;
			for (int i = 0; i<lines.length; i++){
				if (lines[i].trim().equals(":CHANGE_LOGLEVEL"))
					enter = true;		
				if (enter && !isCommentedLine(lines[i], false) && lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
					lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server"," -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% com.welnomex.proxy.Server");
					found = true;
					break;
				}
			}	
			if (!found) {
				logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :CHANGE_LOGLEVEL in "+proxyFile+". Please manually add two parameters \n"
					+" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n"
					+" for it. Please also set real values for variables with the prefix @");
			}
			
			// i != lines.length-1 here behaves the same as i < lines.length-1 in the other
			// methods, since i never exceeds that bound inside the loop.
			StringBuffer destContent = new StringBuffer();
			for (int i = 0; i<lines.length; i++){
				destContent.append(lines[i]);
				if (i!=lines.length-1) destContent.append(LINE_SEPARATOR);
			}
			FileUtils.save(new File(proxyFile), destContent.toString(), true);
		} else logger.warn("Warning: No content in "+proxyFile);
	}
	
	/**
	 * Rewrites the shell proxy script named by proxyWLUnixFile. The variable block and the log
	 * directory creation are inserted before the case $COMMAND in line. The case-branch passes
	 * match upgradeProxyUnixFile.
	 */
	private void updateWLProxyUnixFile(String proxyFile) throws Exception {
		String sourceContent = FileUtils.read(new File(proxyFile), true);
		if (sourceContent != null && !sourceContent.equals("")) {
			
			String lines[] = sourceContent.split(LINE_SEPARATOR);
			//	Add a java system property "java.rmi.server.hostname"
			boolean found = false;
			for (int i=0; i<lines.length; i++){
				// The match is on the trimmed line, and the block ends by re-emitting "case
				// $COMMAND in" without its original indentation. The inserted definitions
				// therefore run before the case statement selects a branch.
				if (lines[i].trim().equals("case $COMMAND in")){
					lines[i] = "#under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell, ";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "#if without NIC environment, this system properties can be removed";
					lines[i] += LINE_SEPARATOR;					
					lines[i] += "JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "LOG_COMMON_DIR=@{LOG_COMMON_DIR}";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "LOGS_HOME=${LOG_COMMON_DIR}/CYN/logs";
					lines[i] += LINE_SEPARATOR;
					// If ${LOGS_HOME} is not an existing directory, the generated script falls
					// back to ${AM_HOME} before testing for and creating the
					// wls${APPSERVER_MAJOR_VERSION}proxy subdirectory.
					lines[i] += "if [ ! -d \"${LOGS_HOME}\" ]; then";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "    LOGS_HOME=${AM_HOME}";
					lines[i] += LINE_SEPARATOR;					
					lines[i] += "fi";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "# RG:";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "if [  -d \"${LOGS_HOME}/wls${APPSERVER_MAJOR_VERSION}proxy\" ]; then";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "  echo \"Directory ${LOGS_HOME}/wls${APPSERVER_MAJOR_VERSION}proxy already present\"";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "else";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "  echo \"Creating directory for wls${APPSERVER_MAJOR_VERSION}proxy\"";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "  mkdir ${LOGS_HOME}/wls${APPSERVER_MAJOR_VERSION}proxy";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "fi";
					lines[i] += LINE_SEPARATOR;
					lines[i] += "case $COMMAND in";
					found = true;
					break;					
				}
			}
			
			if (!found) {
				logger.warn("Warning: Can not find the following line:\n"
						+ "case $COMMAND in\n"
						+ "in "+proxyFile+". Please add the following lines before the line case $COMMAND in:\n"
						+ "#under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,\n"
						+ "#if without NIC environment, this system properties can be removed\n"
						+ "JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}\n"
						+ "LOG_COMMON_DIR=@{LOG_COMMON_DIR}\n"
						+ "LOGS_HOME=${LOG_COMMON_DIR}/CYN/logs\n"
						+ "if [ ! -d \"${LOGS_HOME}\" ]; then\n"
						+ "    LOGS_HOME=${AM_HOME}\n"
						+ "fi\n"
						+ "# RG:\n"
						+ "if [  -d \"${LOGS_HOME}/wls${APPSERVER_MAJOR_VERSION}proxy\" ]; then\n"
						+ "  echo \"Directory ${LOGS_HOME}/wls${APPSERVER_MAJOR_VERSION}proxy already present\"\n"
						+ "else\n"
						+ "  echo \"Creating directory for wls${APPSERVER_MAJOR_VERSION}proxy\"\n"
						+ "  mkdir ${LOGS_HOME}/wls${APPSERVER_MAJOR_VERSION}proxy\n"
						+ "fi\n"
						+ "Please also set real values for variables with the prefix @");
			}
					
			// Append a new parameter "java.rmi.server.hostname" to the start java camand in paragraph after start);
			found = false;
			boolean enter = false;
			for (int i = 0; i<lines.length; i++){
				if (lines[i].trim().equals("start)"))
					enter = true;		
				if (enter && lines[i].trim().equals("stop | ping | list | delete | msg | trace)"))
					break;		
				// Same bounds, find_procs exclusion and \$ escaping as the start) pass in
				// upgradeProxyUnixFile.
				if (enter && !isCommentedLine(lines[i], true) && !lines[i].trim().startsWith("find_procs") && lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
					lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server"," -Djlog.common.dir=\\${LOG_COMMON_DIR} -Djava.rmi.server.hostname=\\${JAVA_RMI_SERVER_HOSTNAME} com.welnomex.proxy.Server");
					found = true;
					break;
				}
			}	
			if (!found) {
				logger.warn("Can not find the line:\nstart)\nin "+proxyFile+". Please manually add two parameters \n"
					+" -Djlog.common.dir=${LOG_COMMON_DIR} -Djava.rmi.server.hostname=${JAVA_RMI_SERVER_HOSTNAME}\n"
					+" for it. Please also set real values for variables with the prefix @");
			}
			
			// Append a new parameter "java.rmi.server.hostname" to the java camands in the paragraph after stop | ping | list | delete | msg | trace);
			found = false;
			enter = false;
			for (int i = 0; i<lines.length; i++){
				if (lines[i].trim().equals("stop | ping | list | delete | msg | trace)"))
					enter = true;		
				// Without an end marker this scan continues to the end of the file, but the break
				// stops it after the first edited line.
				if (enter && !isCommentedLine(lines[i], true) && lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
					lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server"," -Djlog.common.dir=\\${LOG_COMMON_DIR} -Djava.rmi.server.hostname=\\${JAVA_RMI_SERVER_HOSTNAME} com.welnomex.proxy.Server");
					found = true;
					break;
				}
			}	
			if (!found) {
				logger.warn("Warning: Can not find the line:"+
						"stop | ping | list | delete | msg | trace)\nin "+proxyFile+". Please manually add two parameters \n"
					+" -Djlog.common.dir=${LOG_COMMON_DIR} -Djava.rmi.server.hostname=${JAVA_RMI_SERVER_HOSTNAME}\n"
					+" for it. Please also set real values for variables with the prefix @");
			}
			
			StringBuffer destContent = new StringBuffer();
			for (int i = 0; i<lines.length; i++){
				destContent.append(lines[i]);
				if (i<lines.length-1) destContent.append(LINE_SEPARATOR);
			}
			FileUtils.save(new File(proxyFile), destContent.toString(), true);
		} else logger.warn("Warning: No content in "+proxyFile);
	}
	
	/**
	 * Decides whether a script still needs patching by looking for the variable the rewrites
	 * insert, which keeps a second run from adding the options twice. For example, a shell script
	 * containing "JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}" returns false, and one without
	 * such a line returns true.
	 */
	private boolean isRequiredUpgrade(String proxyFile, boolean isUnix) throws Exception {
		boolean required = true;
		String sourceContent = FileUtils.read(new File(proxyFile), true);
		// Any line whose trimmed text starts with the assignment counts, including a commented
		// line only if it begins with the assignment itself, which a "#" or "@REM" line does not.
		if (sourceContent != null && !sourceContent.equals("")) {
			String lines[] = sourceContent.split(LINE_SEPARATOR);
			if (isUnix) {
				for (int i=0; i<lines.length; i++){
					if (lines[i].trim().startsWith("JAVA_RMI_SERVER_HOSTNAME=")){
						required = false;
						break;
					}
				}
			} 
			else {
				for (int i=0; i<lines.length; i++){
					if (lines[i].trim().startsWith("set JAVA_RMI_SERVER_HOSTNAME=")){
						required = false;
						break;
					}
				}				
			}
		} else {
			// Empty or null content counts as "no upgrade", so install neither backs up nor
			// rewrites that file.
			required = false;
			logger.warn("No content in "+proxyFile);
		}
		return required;
	}
	
	private boolean isCommentedLine(String line, boolean isUnix) {
		boolean commentedLine = false;
		if (isUnix) {
			if (line.trim().startsWith("#")) commentedLine = true;
		} else {
			if (line.toUpperCase().trim().startsWith("@REM") || line.toUpperCase().trim().startsWith("REM")) commentedLine = true;
		}
		
		return commentedLine;
	}

	/**
	 * @see ActionBean#install()
	 */
	public void install() throws UpdateException {
		// Only UpdateException is caught at this level, from init or substituteFiles; it is logged
		// and install returns normally, so the update is not failed by this action.
		try {
		// Must run before the paths are built, because it sets dcHome and fills
		// serverConfProperties and msHome, which are used below.
		init();
		// Six control scripts under itcamdc/bin, in batch and shell pairs, plus
		// itcamdc/etc/proxy.properties, which is only used in the substitution step.
		String proxyJ2EEWinFile = dcHome.getAbsolutePath()+File.separator+"itcamdc"+File.separator+"bin"+File.separator+"proxyserverctrl_j2ee.bat";
		String proxyJ2EEUnixFile = dcHome.getAbsolutePath()+File.separator+"itcamdc"+File.separator+"bin"+File.separator+"proxyserverctrl_j2ee.sh";
		String proxyWLWinFile = dcHome.getAbsolutePath()+File.separator+"itcamdc"+File.separator+"bin"+File.separator+"proxyserverctrl_wl.bat";
		String proxyWLUnixFile = dcHome.getAbsolutePath()+File.separator+"itcamdc"+File.separator+"bin"+File.separator+"proxyserverctrl_wl.sh";
		String proxyWASWinFile = dcHome.getAbsolutePath()+File.separator+"itcamdc"+File.separator+"bin"+File.separator+"proxyserverctrl_ws.bat";
		String proxyWASUnixFile = dcHome.getAbsolutePath()+File.separator+"itcamdc"+File.separator+"bin"+File.separator+"proxyserverctrl_ws.sh";
		String proxyPropFile = dcHome.getAbsolutePath()+File.separator+"itcamdc"+File.separator+"etc"+File.separator+"proxy.properties";
		// Each script has its own try block, so an exception from reading, backing up or rewriting
		// one file is logged and the remaining files are still processed.
		try {
			// The check runs before the backup, so a script that is already patched keeps its
			// earlier backup untouched.
			if (isRequiredUpgrade(proxyJ2EEWinFile, false)) {
				backupProxyFile(proxyJ2EEWinFile);			
				upgradeProxyWinFile(proxyJ2EEWinFile);				
			}
		} catch (Exception ex){
			logger.warn("Warning: Upgrade "+proxyJ2EEWinFile+" failed. Error:"+ex.getMessage());
		}
		try {
			if (isRequiredUpgrade(proxyJ2EEUnixFile, true)) {
				backupProxyFile(proxyJ2EEUnixFile);			
				upgradeProxyUnixFile(proxyJ2EEUnixFile);			 
			}
		} catch (Exception ex){
			logger.warn("Warning: Upgrade "+proxyJ2EEUnixFile+" failed. Error:"+ex.getMessage());
		}
		try {
			if (isRequiredUpgrade(proxyWLWinFile, false)) {
				backupProxyFile(proxyWLWinFile);			
				updateWLProxyWinFile(proxyWLWinFile);				
			}
		} catch (Exception ex){
			logger.warn("Warning: Upgrade "+proxyWLWinFile+" failed. Error:"+ex.getMessage());
		}
		try {
			if (isRequiredUpgrade(proxyWLUnixFile, true)) {
				backupProxyFile(proxyWLUnixFile);			
				updateWLProxyUnixFile(proxyWLUnixFile);			 
			}
		} catch (Exception ex){
			logger.warn("Warning: Upgrade "+proxyWLUnixFile+" failed. Error:"+ex.getMessage());
		}
		try {
			if (isRequiredUpgrade(proxyWASWinFile, false)) {
				backupProxyFile(proxyWASWinFile);			
				upgradeProxyWinFile(proxyWASWinFile);				
			}
		} catch (Exception ex){
			logger.warn("Warning: Upgrade "+proxyWASWinFile+" failed. Error:"+ex.getMessage());
		}
		try {
			if (isRequiredUpgrade(proxyWASUnixFile, true)) {
				backupProxyFile(proxyWASUnixFile);			
				upgradeProxyUnixFile(proxyWASUnixFile);			 
			}
		} catch (Exception ex){
			logger.warn("Warning: Upgrade "+proxyWASUnixFile+" failed. Error:"+ex.getMessage());
		}
		// Without an MS_AM_HOME value the rewritten scripts are kept, but the @{...} placeholders
		// inserted by the rewrite methods are left as written.
		if (null==msHome || msHome.equals("")) {
			logger.warn("Warning: Couldn't determine MS home. Skipping to substitue variables.");
			return;
		}
		// All six scripts are passed here whether or not they were rewritten in this run, together
		// with the properties file.
		String[] fileNames = {proxyJ2EEWinFile, proxyJ2EEUnixFile, proxyWASWinFile, proxyWASUnixFile, proxyWLWinFile, proxyWLUnixFile, proxyPropFile};
		StringUtil.substituteFiles(fileNames, serverConfProperties, false);
		} catch (UpdateException e){
			// The message gives no detail from the caught exception; the earlier per-file warnings
			// hold the specific causes.
			logger.warn("Warning: fail to replace proxy shell/batch script and properites");
		}
	
	}

	/**
	 * @see ActionBean#prepareInstall()
	 */
	public void prepareInstall() throws UpdateException {

	}

	/**
	 * @see ActionBean#prepareUninstall()
	 */
	public void prepareUninstall() throws UpdateException {

	}

	/**
	 * @see ActionBean#rollbackInstall()
	 */
	public void rollbackInstall() throws UpdateException {

	}

	/**
	 * @see ActionBean#rollbackUninstall()
	 */
	public void rollbackUninstall() throws UpdateException {

	}

	/**
	 * @see ActionBean#uninstall()
	 */
	public void uninstall() throws UpdateException {

	}

	/**
	 * Runs install outside the update framework; install still calls init, which sets dcHome again
	 * from the action context. Any UpdateException that reaches here is only printed.
	 */
	public static void main(String[] args){
	
		Action action = new Action();
		try {
			action.dcHome = new File("/home/someuser/tmp/install");
			action.install();
		} catch (UpdateException e) {
			e.printStackTrace();
		}
	}
	
}
