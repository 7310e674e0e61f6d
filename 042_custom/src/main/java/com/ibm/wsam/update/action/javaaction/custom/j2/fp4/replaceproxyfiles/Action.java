/*
 * Upgrades the six proxy control scripts (a .bat and a .sh for each of three server kinds) under
 * itcamdc/bin so the proxy JVM gets an RMI host name and a common log directory, then substitutes
 * install parameters into them and into proxy.properties. install() first calls init() to load the
 * configured server properties, then for each script checks isRequiredUpgrade, backs it up and
 * rewrites it. The Windows and Unix rewriters share one shape: read the file, split it into lines,
 * edit the first matching line of each region, join with the platform separator and save.
 * Placeholders of the form @{NAME} left by the rewrites are handed to StringUtil.substituteFiles
 * together with the shared properties, and only when an MS home value was found.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.replaceproxyfiles;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.Properties;

/**
 * Updates the proxy scripts
 * proxyserverctrl_j2ee.bat/sh, proxyserverctrl_wl.bat/sh, proxyserverctrl_ws.bat/sh
 * in the itcamdc/bin directory for NIC environments.
 * <p><b>install :</b> copies each script that still needs the upgrade to
 * &lt;script&gt;.j2-FP0004.bak, rewrites it, and then substitutes the install
 * parameters in the scripts and in itcamdc/etc/proxy.properties.
 * </p>
 */
public class Action extends ActionBean {

	public static final String ID = "@(#)31 1.3 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp4/replaceproxyfiles/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 9/17/08 22:08:50";
	public final static String MAINT = "@(#)";
	public final static String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n" + "5724-N95\n\n" + "(C) Copyright IBM Corp. 2008 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	/**
	 * Product root, set by init() from the update context; every script and properties path in
	 * install() is built under it.
	 */
	private File dcHome = null;
	/**
	 * Accumulates the properties of every configured server read by init(); install() passes this
	 * one object to the substitution step.
	 */
	private Properties serverConfProperties = new Properties();
	/**
	 * MS_AM_HOME from the configured properties; install() skips substitution when it is null or
	 * empty. It is static, so its value is shared by all instances.
	 */
	private static String msHome = null;
	private static Logger logger = Logger.get(Action.class);
	/**
	 * Used both to split files into lines and to join them back, so rewritten scripts end up with
	 * the running platform's line ends.
	 */
	private final static String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Nothing is prepared before uninstall; all script changes happen in install().
	 */
	public void prepareUninstall() throws UpdateException {
		//do nothing
	}

	/**
	 * Determines the product directory and reads the configured server properties
	 * found under installer/_uninst/configured, including MS_AM_HOME.
	 * @throws UpdateException
	 */
	private void init() throws UpdateException {
		// Every later path is derived from this directory, so init() must run before any file is
		// touched.
		dcHome = new File(getActionContext().getUpdateContext().getProductDir());
		// When this directory is missing, the properties stay empty and msHome keeps its earlier
		// value, which is null on a first run, so install() later skips substitution.
		File configured = new File(dcHome, "installer/_uninst/configured");
		if (!configured.exists())
			return;
		File[] confs = configured.listFiles();
		if (confs == null)
			return;
		// Each entry under configured is treated as a directory, and only the first file it lists
		// is read; File.listFiles gives no ordering guarantee, so which file is read is not fixed.
		for (int i = 0; i < confs.length; i++) {
			File[] files = confs[i].listFiles();
			// Entries that are plain files return null from listFiles, and empty directories give
			// a zero-length array; both are skipped.
			if (files == null || files.length <= 0 || !files[0].exists())
				continue;
			// Files are read into the same Properties object, so a key in a later file replaces
			// the value from an earlier one.
			J2Utils.readProperties(serverConfProperties, files[0]);
			// Re-read after every file, so msHome reflects the accumulated properties once the
			// last directory has been read.
			msHome = serverConfProperties.getProperty("MS_AM_HOME");
		}//for
	}//init


	/* 
	 * simply backup the proxy file. The copy's name is suffixed with .j2-FP0004.bak
	 */
	public void backupProxyFile(String filename) throws Exception {
		// Called before each rewrite, so if the rewrite throws, the copy still holds the script as
		// it was.
		File file = new File(filename);
		if (file.exists()) {
			// The backup sits next to the script under its absolute path plus the suffix, e.g.
			// /x/bin/proxyserverctrl_ws.sh becomes /x/bin/proxyserverctrl_ws.sh.j2-FP0004.bak.
			File tmpBackupFile = new File(file.getAbsolutePath() + ".j2-FP0004.bak");
			if(tmpBackupFile.exists()){
				// An existing backup only triggers a warning; the copy still goes ahead.
				logger.warn("Warning: Overwrite " + tmpBackupFile.getAbsolutePath());
				
			}
			FileUtils.copy(file, tmpBackupFile, true);
			
		} else {
			// A missing script is only logged, not thrown, so install() continues with the next
			// file.
			logger.warn("Warning: File not found " + filename);
		}
	}


	/**
	 * Rewrites a Windows proxy script used for both the J2EE and WebSphere variants: it turns the
	 * LOGS_HOME line into the NIC variable block, then adds two -D options before the proxy server
	 * class in three labelled sections. Each step that finds nothing logs manual instructions and
	 * the file is still saved with whatever steps succeeded.
	 */
	private void upgradeProxyWinFile(String filename) throws Exception {
		String data = FileUtils.read(new File(filename), true);
		if (data == null || data.equals("")) {
			logger.warn("Warning: No content in " + filename);
			return;
		}
		// split uses the platform separator as a regex and drops trailing empty strings, so blank
		// lines at the very end are not written back.
		String[] lines = data.split(LINE_SEPARATOR);
		boolean needModify = false;

		//replace the "set LOGS_HOME=" line with the NIC settings
		for (int i = 0; i < lines.length; i++) {
			// Only the first line starting with "set LOGS_HOME=" after trimming is replaced,
			// because of the break; its replacement holds five lines joined by the separator
			// inside one array element.
			if (lines[i].trim().startsWith("set LOGS_HOME=")) {
				lines[i] = "@REM under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,";
				lines[i] += LINE_SEPARATOR;
				lines[i] += "@REM if without NIC environment, this system properties can be removed";
				lines[i] += LINE_SEPARATOR;
				lines[i] += "set JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}";
				lines[i] += LINE_SEPARATOR;
				lines[i] += "set LOG_COMMON_DIR=@{LOG_COMMON_DIR}";
				lines[i] += LINE_SEPARATOR;
				lines[i] += "set LOGS_HOME=%LOG_COMMON_DIR%\\CYN\\logs";
				needModify = true;
				break;
			}
		}//for

		if (!needModify) {
			logger.warn("Warning: Can not find the following line:\n" + "set LOGS_HOME=@{LOG_COMMON_DIR}\\CYN\\logs" + "\nin " + filename + ". "
				+ "Please manually replace it with the following lines:\n"
				+ "@REM under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,\n"
				+ "@REM if without NIC environment, this system properties can be removed\n" + "set JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}\n"
				+ "set LOG_COMMON_DIR=@{LOG_COMMON_DIR}\n" + "set LOGS_HOME=%LOG_COMMON_DIR%\\CYN\\logs\n" +
				"Please also set real values for variables with the prefix @");
		}

		//1. for com.welnomex.proxy.Server in the HEAPSIZE_ALREADY_SET section. Replace
		String com_welnomex_proxy_server = "com.welnomex.proxy.Server";
		needModify = false;
		boolean startCount = false;
		for (int i = 0; i < lines.length; i++) {
			// The label line itself is also tested in the same pass, because startCount is set
			// before the checks below.
			if (lines[i].trim().equals(":HEAPSIZE_ALREADY_SET")) {
				startCount = true;
			}
			if (startCount) {
				// The next label ends the section. If it is met before the class is found,
				// needModify stays false and the warning below is logged.
				if (lines[i].trim().equals(":STOP_PING_LIST_DELETE"))
					break;
				if (!isCommentedLine(lines[i], false) && lines[i].indexOf(com_welnomex_proxy_server) != -1) {
					needModify = true;

					// replaceAll treats the class name as a regex whose dots match any character,
					// and it replaces every match on the line. For example, "%JAVA% -cp x
					// com.welnomex.proxy.Server start" becomes "%JAVA% -cp x
					// -Djlog.common.dir="%LOG_COMMON_DIR%"
					// -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%
					// com.welnomex.proxy.Server start".
					lines[i] =
						lines[i].replaceAll(
							com_welnomex_proxy_server,
							" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% "
								+ com_welnomex_proxy_server);
					break;
				}
			}

		}
		if (!needModify) {
			logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :HEAPSIZE_ALREADY_SET in " + filename + ". "
				+ "Please manually add two parameters \n"
				+ " -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n"
				+ " for it. Please also set real values for variables with the prefix @");
		}

		//for com.welnomex.proxy.Server in the STOP_PING_LIST_DELETE section
		needModify = false;
		startCount = false;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().equals(":STOP_PING_LIST_DELETE")) {
				startCount = true;
			}
			if (startCount) {
				if (lines[i].trim().equals(":CHANGE_LOGLEVEL"))
					break;
				// As in the other sections, commented lines are skipped, so only the real command
				// takes the options.
				if (!isCommentedLine(lines[i], false) && lines[i].indexOf(com_welnomex_proxy_server) != -1) {
					needModify = true;

					lines[i] =
						lines[i].replaceAll(
							com_welnomex_proxy_server,
							" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% "
								+ com_welnomex_proxy_server);
					break;
				}
			}

		}
		if (!needModify) {
			logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :STOP_PING_LIST_DELETE in " + filename + ". "
				+ "Please manually add two parameters \n"
				+ " -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n"
				+ " for it. Please also set real values for variables with the prefix @");
		}

		//for com.welnomex.proxy.Server in the CHANGE_LOGLEVEL section
		needModify = false;
		startCount = false;
		for (int i = 0; i < lines.length; i++) {
			// This last section has no end label, so the scan runs from :CHANGE_LOGLEVEL to the
			// end of the file.
			if (lines[i].trim().equals(":CHANGE_LOGLEVEL")) {
				startCount = true;
			}
			if (startCount) {
				if (!isCommentedLine(lines[i], false) && lines[i].indexOf(com_welnomex_proxy_server) != -1) {
					needModify = true;

					lines[i] =
						lines[i].replaceAll(
							com_welnomex_proxy_server,
							" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% "
								+ com_welnomex_proxy_server);
					break;
				}
			}

		}
		if (!needModify) {
			logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :CHANGE_LOGLEVEL" + ", " + filename + ". "
				+ "Please manually add two parameters \n"
				+ " -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n"
				+ " for it. Please also set real values for variables with the prefix @");
		}

		//save the file
		StringBuffer sb = new StringBuffer();
		// Joining with a separator between elements also writes out the line breaks embedded in
		// the replaced elements, so the saved file contains the inserted lines as separate lines.
		for (int i = 0; i < lines.length; i++) {
			sb.append(lines[i]);
			if (i < lines.length - 1)
				sb.append(LINE_SEPARATOR);
		}
		FileUtils.save(new File(filename), sb.toString(), true);
	}

	/**
	 * Unix counterpart of upgradeProxyWinFile, used for the J2EE and WebSphere .sh scripts. It
	 * replaces the LOGS_HOME assignment with the NIC variable block and adds the two -D options in
	 * the start) branch and in the stop/ping branch.
	 */
	private void upgradeProxyUnixFile(String filename) throws Exception {
		String data = FileUtils.read(new File(filename), true);
		if (data == null || data.equals("")) {
			logger.warn("Warning: No content in " + filename);
			return;
		}

		String[] lines = data.split(LINE_SEPARATOR);
		boolean needModify = false;

		//replace the "LOGS_HOME=" line with the NIC settings
		for (int i = 0; i < lines.length; i++) {
			// Only the first line that starts with "LOGS_HOME=" after trimming is replaced; the
			// new LOGS_HOME line keeps the name but is now built from ${LOG_COMMON_DIR}.
			if (lines[i].trim().startsWith("LOGS_HOME=")) {
				lines[i] = "#under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell, ";
				lines[i] += LINE_SEPARATOR;
				lines[i] += "#if without NIC environment, this system properties can be removed";
				lines[i] += LINE_SEPARATOR;
				lines[i] += "JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}";
				lines[i] += LINE_SEPARATOR;
				lines[i] += "LOG_COMMON_DIR=@{LOG_COMMON_DIR}";
				lines[i] += LINE_SEPARATOR;
				lines[i] += "LOGS_HOME=${LOG_COMMON_DIR}/CYN/logs";
				needModify = true;
				break;
			}
		}//for

		if (!needModify) {
			logger.warn("Warning: Can not find the following line:\n" + "set LOGS_HOME=@{LOG_COMMON_DIR}\\CYN\\logs" + "\nin " + filename + ". "
				+ "Please manually replace it with the following lines:\n"
				+ "#under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,\n"
				+ "#if without NIC environment, this system properties can be removed\n" + "JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}\n"
				+ "LOG_COMMON_DIR=@{LOG_COMMON_DIR}\n" + "LOGS_HOME=${LOG_COMMON_DIR}/CYN/logs\n"
				+ "Please also set real values for variables with the prefix @");
		}

		//1. for com.welnomex.proxy.Server in the start) section. Replace
		String com_welnomex_proxy_server = "com.welnomex.proxy.Server";
		needModify = false;
		boolean startCount = false;
		for (int i = 0; i < lines.length; i++) {
			// The start) case label opens the first region, and the combined stop | ping | list |
			// delete | msg | trace) label closes it.
			if (lines[i].trim().equals("start)")) {
				startCount = true;
			}
			if (startCount) {
				if (lines[i].trim().equals("stop | ping | list | delete | msg | trace)"))
					break;
				// Lines starting with find_procs are skipped even when they mention the class, so
				// only the Java launch line gets the new options.
				if (!isCommentedLine(lines[i], true) && !lines[i].trim().startsWith("find_procs") && (lines[i].indexOf(com_welnomex_proxy_server) != -1)) {
					needModify = true;

					// In a replaceAll replacement a bare $ refers to a regex group, so the Java
					// literal \\${LOG_COMMON_DIR} (text \${LOG_COMMON_DIR}) is what yields a
					// literal ${LOG_COMMON_DIR} in the script.
					lines[i] =
						lines[i].replaceAll(
							com_welnomex_proxy_server,
							" -Djlog.common.dir=\\${LOG_COMMON_DIR} -Djava.rmi.server.hostname=\\${JAVA_RMI_SERVER_HOSTNAME} "
								+ com_welnomex_proxy_server);
					break;
				}
			}

		}
		if (!needModify) {
			logger.warn("Warning: Can not find the line:\n" + "start)" + "\nin " + filename + ". "
				+ "Please manually add two parameters \n"
				+ " -Djlog.common.dir=${LOG_COMMON_DIR} -Djava.rmi.server.hostname=${JAVA_RMI_SERVER_HOSTNAME}\n"
				+ " for it. Please also set real values for variables with the prefix @");
		}

		needModify = false;
		startCount = false;
		for (int i = 0; i < lines.length; i++) {
			// The second region runs from the stop/ping label to the end of the file, and here
			// find_procs lines are not excluded.
			if (lines[i].trim().equals("stop | ping | list | delete | msg | trace)")) {
				startCount = true;
			}
			if (startCount) {
				if (!isCommentedLine(lines[i], true) && lines[i].indexOf(com_welnomex_proxy_server) != -1) {
					needModify = true;

					lines[i] =
						lines[i].replaceAll(
							com_welnomex_proxy_server,
							" -Djlog.common.dir=\\${LOG_COMMON_DIR} -Djava.rmi.server.hostname=\\${JAVA_RMI_SERVER_HOSTNAME} "
								+ com_welnomex_proxy_server);
					break;
				}
			}

		}
		if (!needModify) {
			logger.warn("Warning: Can not find the line:" + "stop | ping | list | delete | msg | trace)" + "\nin " + filename + ". "
				+ "Please manually add two parameters \n"
				+ " -Djlog.common.dir=${LOG_COMMON_DIR} -Djava.rmi.server.hostname=${JAVA_RMI_SERVER_HOSTNAME}\n"
				+ " for it. Please also set real values for variables with the prefix @");
		}

		//save the file
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			sb.append(lines[i]);
			if (i < lines.length - 1)
				sb.append(LINE_SEPARATOR);
		}
		FileUtils.save(new File(filename), sb.toString(), true);
	}

	/**
	 * Rewrites the WebLogic Windows script in five steps: insert the NIC block after "set
	 * COMMAND=%1", replace the :CLASSPATH_SECURITY_POLICY line with a directory-creation block,
	 * and add the two -D options in the three labelled sections.
	 */
	private void updateWLProxyWinFile(String filename) throws Exception {
		String data = FileUtils.read(new File(filename), true);
		if (data == null || data.equals("")) {
			logger.warn("Warning: No content in " + filename);
			return;
		}

		String[] lines = data.split(LINE_SEPARATOR);
		boolean needModify = false;

		//add sentences 2 lines after "set COMMAND=%1"
		for (int i = 0; i < lines.length; i++) {
			// The matched line is kept as "set COMMAND=%1" and followed by a blank line and the
			// block. The block falls back to %AM_HOME% when the LOG_COMMON_DIR-based LOGS_HOME
			// does not exist and echoes the chosen directory.
			if (lines[i].trim().equals("set COMMAND=%1")) {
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
				needModify = true;
				break;
			}
		}//for

		if (!needModify) {
			logger.warn("Warning: Can not find the following line:\n" + "set COMMAND=%1" + "\nin " + filename + ". "
				+ "Please manually add the following lines after the line \"set COMMAND=%1\":\n\n"
				+ "@REM under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,\n"
				+ "@REM if without NIC environment, this system properties can be removed\n" + "set JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}\n"
				+ "set LOG_COMMON_DIR=@{LOG_COMMON_DIR}\n" + "set LOGS_HOME=%LOG_COMMON_DIR%\\CYN\\logs\n" + "IF NOT EXIST \"%LOGS_HOME%\" (\n"
				+ "  set LOGS_HOME=%AM_HOME%\n" + ")\n" + "@ECHO \"LOG directory is %LOGS_HOME%\"\n"
				+ "Please also set real values for variables with the prefix @");
		}

		//replacing ":CLASSPATH_SECURITY_POLICY" with the log directory creation
		needModify = false;
		for (int i = 0; i < lines.length; i++) {
			// The :CLASSPATH_SECURITY_POLICY line is replaced, not kept: its element becomes the
			// four-line block that creates the wls<version>proxy folder under LOGS_HOME when it is
			// missing.
			if (lines[i].trim().equals(":CLASSPATH_SECURITY_POLICY")) {
				lines[i] = "IF NOT EXIST \"%LOGS_HOME%\\wls%APPSERVER_MAJOR_VERSION%proxy\" (";
				lines[i] += LINE_SEPARATOR;
				lines[i] += "  echo \"Creating directory for wls%APPSERVER_MAJOR_VERSION% proxy\"";
				lines[i] += LINE_SEPARATOR;
				lines[i] += "  mkdir \"%LOGS_HOME%\\wls%APPSERVER_MAJOR_VERSION%proxy\"";
				lines[i] += LINE_SEPARATOR;
				lines[i] += ")";
				needModify = true;
				break;
			}
		}//for

		if (!needModify) {
			logger.warn("Warning: Can not find the line:\n" + "CLASSPATH_SECURITY_POLICY" + "\nin " + filename + ". "
				+ "Please manually replace it with the following lines: \n" + "IF NOT EXIST \"%LOGS_HOME%\\wls%APPSERVER_MAJOR_VERSION%proxy\" (\n"
				+ "  echo \"Creating directory for wls%APPSERVER_MAJOR_VERSION% proxy\"\n"
				+ "  mkdir \"%LOGS_HOME%\\wls%APPSERVER_MAJOR_VERSION%proxy\"\n" + ")\n" + " Please also set real values for variables with the prefix @");
		}

		//1. for com.welnomex.proxy.Server in the HEAPSIZE_ALREADY_SET section. Replace
		String com_welnomex_proxy_server = "com.welnomex.proxy.Server";
		// From here on the three section edits match upgradeProxyWinFile line for line.
		needModify = false;
		boolean startCount = false;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().equals(":HEAPSIZE_ALREADY_SET")) {
				startCount = true;
			}
			if (startCount) {
				if (lines[i].trim().equals(":STOP_PING_LIST_DELETE"))
					break;
				if (!isCommentedLine(lines[i], false) && lines[i].indexOf(com_welnomex_proxy_server) != -1) {
					needModify = true;

					lines[i] =
						lines[i].replaceAll(
							com_welnomex_proxy_server,
							" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% "
								+ com_welnomex_proxy_server);
					break;
				}
			}

		}
		if (!needModify) {
			logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :HEAPSIZE_ALREADY_SET in " + filename + ". "
				+ "Please manually add two parameters \n"
				+ " -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n"
				+ " for it. Please also set real values for variables with the prefix @");
		}

		//for com.welnomex.proxy.Server in the STOP_PING_LIST_DELETE section
		needModify = false;
		startCount = false;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().equals(":STOP_PING_LIST_DELETE")) {
				startCount = true;
			}
			if (startCount) {
				if (lines[i].trim().equals(":CHANGE_LOGLEVEL"))
					break;
				if (!isCommentedLine(lines[i], false) && lines[i].indexOf(com_welnomex_proxy_server) != -1) {
					needModify = true;

					lines[i] =
						lines[i].replaceAll(
							com_welnomex_proxy_server,
							" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% "
								+ com_welnomex_proxy_server);
					break;
				}
			}

		}
		if (!needModify) {
			logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :STOP_PING_LIST_DELETE in " + filename + ". "
				+ "Please manually add two parameters \n"
				+ " -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n"
				+ " for it. Please also set real values for variables with the prefix @");
		}

		//for com.welnomex.proxy.Server in the CHANGE_LOGLEVEL section
		needModify = false;
		startCount = false;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().equals(":CHANGE_LOGLEVEL")) {
				startCount = true;
			}
			if (startCount) {
				if (!isCommentedLine(lines[i], false) && lines[i].indexOf(com_welnomex_proxy_server) != -1) {
					needModify = true;

					lines[i] =
						lines[i].replaceAll(
							com_welnomex_proxy_server,
							" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% "
								+ com_welnomex_proxy_server);
					break;
				}
			}

		}
		if (!needModify) {
			logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :CHANGE_LOGLEVEL in " + filename + ". "
				+ "Please manually add two parameters \n"
				+ " -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n"
				+ " for it. Please also set real values for variables with the prefix @");
		}

		//save the file
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			sb.append(lines[i]);
			// Same join as the other rewriters: no separator after the last element.
			if (i == lines.length - 1)
				continue;
			sb.append(LINE_SEPARATOR);
		}
		FileUtils.save(new File(filename), sb.toString(), true);
	}

	/**
	 * Rewrites the WebLogic Unix script: the NIC block and the wls<version>proxy folder creation
	 * go in front of "case $COMMAND in", then the two -D options are added in the start) and
	 * stop/ping branches as in upgradeProxyUnixFile.
	 */
	private void updateWLProxyUnixFile(String filename) throws Exception {
		String data = FileUtils.read(new File(filename), true);
		if (data == null || data.equals("")) {
			logger.warn("Warning: No content in " + filename);
			return;
		}

		String[] lines = data.split(LINE_SEPARATOR);
		boolean needModify = false;

		//Add sentences before "case $COMMAND in"
		for (int i = 0; i < lines.length; i++) {
			// The block ends by writing "case $COMMAND in" again, so the case statement stays
			// right after the inserted lines.
			if (lines[i].trim().equals("case $COMMAND in")) {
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
				// When ${LOGS_HOME} is not a directory, the script falls back to ${AM_HOME}. The
				// folder check that follows then uses whichever value was kept.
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
				needModify = true;
				break;
			}
		}//for

		if (!needModify) {
			logger.warn("Warning: Can not find the following line:\n" + "case $COMMAND in" + "\nin " + filename + ". "
				+ "Please add the following lines before the line case $COMMAND in:\n"
				+ "#under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,\n"
				+ "#if without NIC environment, this system properties can be removed\n" + "JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}\n"
				+ "LOG_COMMON_DIR=@{LOG_COMMON_DIR}\n" + "LOGS_HOME=${LOG_COMMON_DIR}/CYN/logs\n" + "if [ ! -d \"${LOGS_HOME}\" ]; then\n"
				+ "    LOGS_HOME=${AM_HOME}\n" + "fi\n" + "# RG:\n"
				+ "if [  -d \"${LOGS_HOME}/wls${APPSERVER_MAJOR_VERSION}proxy\" ]; then\n"
				+ "  echo \"Directory ${LOGS_HOME}/wls${APPSERVER_MAJOR_VERSION}proxy already present\"\n" + "else\n"
				+ "  echo \"Creating directory for wls${APPSERVER_MAJOR_VERSION}proxy\"\n" + "  mkdir ${LOGS_HOME}/wls${APPSERVER_MAJOR_VERSION}proxy\n"
				+ "fi\n" + "Please also set real values for variables with the prefix @");
		}

		//1. for com.welnomex.proxy.Server in the start) section. Replace
		String com_welnomex_proxy_server = "com.welnomex.proxy.Server";
		needModify = false;
		boolean startCount = false;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().equals("start)")) {
				startCount = true;
			}
			if (startCount) {
				if (lines[i].trim().equals("stop | ping | list | delete | msg | trace)"))
					break;
				// The find_procs exclusion and the \\$ escaping follow the same rules as in
				// upgradeProxyUnixFile.
				if (!isCommentedLine(lines[i], true) && !lines[i].trim().startsWith("find_procs") && (lines[i].indexOf(com_welnomex_proxy_server) != -1)) {
					needModify = true;

					lines[i] =
						lines[i].replaceAll(
							com_welnomex_proxy_server,
							" -Djlog.common.dir=\\${LOG_COMMON_DIR} -Djava.rmi.server.hostname=\\${JAVA_RMI_SERVER_HOSTNAME} "
								+ com_welnomex_proxy_server);
					break;
				}
			}

		}
		if (!needModify) {
			logger.warn("Can not find the line:\n" + "start)" + "\nin " + filename + ". "
				+ "Please manually add two parameters \n"
				+ " -Djlog.common.dir=${LOG_COMMON_DIR} -Djava.rmi.server.hostname=${JAVA_RMI_SERVER_HOSTNAME}\n"
				+ " for it. Please also set real values for variables with the prefix @");
		}

		needModify = false;
		startCount = false;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().equals("stop | ping | list | delete | msg | trace)")) {
				startCount = true;
			}
			if (startCount) {
				if (!isCommentedLine(lines[i], true) && lines[i].indexOf(com_welnomex_proxy_server) != -1) {
					needModify = true;

					lines[i] =
						lines[i].replaceAll(
							com_welnomex_proxy_server,
							" -Djlog.common.dir=\\${LOG_COMMON_DIR} -Djava.rmi.server.hostname=\\${JAVA_RMI_SERVER_HOSTNAME} "
								+ com_welnomex_proxy_server);
					break;
				}
			}

		}
		if (!needModify) {
			logger.warn("Warning: Can not find the line:" + "stop | ping | list | delete | msg | trace)" + "\nin " + filename + ". "
				+ "Please manually add two parameters \n"
				+ " -Djlog.common.dir=${LOG_COMMON_DIR} -Djava.rmi.server.hostname=${JAVA_RMI_SERVER_HOSTNAME}\n"
				+ " for it. Please also set real values for variables with the prefix @");
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			sb.append(lines[i]);
			if (i == lines.length - 1)
				continue;
			sb.append(LINE_SEPARATOR);
		}
		FileUtils.save(new File(filename), sb.toString(), true);
	}

	/**
	 * Decides whether a script still needs the rewrite by looking for the line its own rewrite
	 * inserts. Unix files look for "JAVA_RMI_SERVER_HOSTNAME=" and Windows files for "set
	 * JAVA_RMI_SERVER_HOSTNAME=", at the start of a trimmed line. A second install run therefore
	 * finds the marker and leaves both the script and its backup alone.
	 */
	private boolean isRequiredUpgrade(String filename, boolean uxFormat) throws Exception {
		boolean ret = true;
		String data = FileUtils.read(new File(filename), true);
		// An empty file returns false, so it is neither backed up nor rewritten.
		if (data == null || data.equals("")) {
			logger.warn("No content in " + filename);
			return false;
		}

		String[] lines = data.split(LINE_SEPARATOR);
		if (uxFormat) {
			// "JAVA_RMI_SERVER_HOSTNAME=" is to indicate if the ux file is upgraded.
			for (int i = 0; i < lines.length; i++) {
				// A commented copy such as "#JAVA_RMI_SERVER_HOSTNAME=x" does not start with the
				// marker, so it does not count as upgraded.
				if (!lines[i].trim().startsWith("JAVA_RMI_SERVER_HOSTNAME=")) {
					continue;
				}
				return false;
			}
		} else {
			// "set JAVA_RMI_SERVER_HOSTNAME=" is to indicate if the win file is upgraded.
			for (int i = 0; i < lines.length; i++) {
				if (!lines[i].trim().startsWith("set JAVA_RMI_SERVER_HOSTNAME=")) {
					continue;
				}
				return false;
			}
		}

		return ret;
	}

	/**
	 * Comment test used by the section scans so that commented-out commands naming the class are
	 * not edited.
	 */
	private boolean isCommentedLine(String line, boolean uxFormat) {
		boolean ret = false;
		if (uxFormat) {
			if (line.trim().startsWith("#")) {
				ret = true;
			}
		} else {
			// The Windows test ignores case and leading blanks: "  rem start" and "@Rem x" both
			// count. Any line whose first letters are REM counts, not only the REM keyword.
			if (line.toUpperCase().trim().startsWith("@REM")) {
				ret = true;
			} else if (line.toUpperCase().trim().startsWith("REM")) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Each script is handled in its own try, so one failing file is logged and the other five are
	 * still processed. isRequiredUpgrade runs before backupProxyFile, so an already-upgraded
	 * script never replaces its earlier backup.
	 */
	public void install() throws UpdateException {
		try {
			init();
			String fileNameJ2eeW = dcHome.getAbsolutePath() + File.separator + "itcamdc" + File.separator + "bin" + File.separator
				+ "proxyserverctrl_j2ee.bat";
			String fileNameJ2eeU = dcHome.getAbsolutePath() + File.separator + "itcamdc" + File.separator + "bin" + File.separator
				+ "proxyserverctrl_j2ee.sh";
			String fileNameWlW = dcHome.getAbsolutePath() + File.separator + "itcamdc" + File.separator + "bin" + File.separator
				+ "proxyserverctrl_wl.bat";
			String fileNameWlU = dcHome.getAbsolutePath() + File.separator + "itcamdc" + File.separator + "bin" + File.separator
				+ "proxyserverctrl_wl.sh";
			String fileNameWsW = dcHome.getAbsolutePath() + File.separator + "itcamdc" + File.separator + "bin" + File.separator
				+ "proxyserverctrl_ws.bat";
			String fileNameWsU = dcHome.getAbsolutePath() + File.separator + "itcamdc" + File.separator + "bin" + File.separator
				+ "proxyserverctrl_ws.sh";
			String proxyPropFilename = dcHome.getAbsolutePath() + File.separator + "itcamdc" + File.separator + "etc" + File.separator + "proxy.properties";

			//JAVA_RMI_SERVER_HOSTNAME - NIC change for J2EE proxy invoke scripts
			try {
				if (isRequiredUpgrade(fileNameJ2eeW, false)) {
					backupProxyFile(fileNameJ2eeW);
					// J2EE and WebSphere scripts share the generic rewriters, while the WebLogic
					// scripts at 712 and 721 use the WebLogic-specific ones.
					upgradeProxyWinFile(fileNameJ2eeW);
				}
			} catch (Exception ex) {
				logger.warn("Warning: Upgrade " + fileNameJ2eeW + " failed. Error:" + ex.getMessage());
			}

			try {
				if (isRequiredUpgrade(fileNameJ2eeU, true)) {
					backupProxyFile(fileNameJ2eeU);
					upgradeProxyUnixFile(fileNameJ2eeU);
				}
			} catch (Exception ex) {
				logger.warn("Warning: Upgrade " + fileNameJ2eeU + " failed. Error:" + ex.getMessage());
			}

			//NIC enablement for WebLogic proxy invoke scripts
			try {
				if (isRequiredUpgrade(fileNameWlW, false)) {
					backupProxyFile(fileNameWlW);
					updateWLProxyWinFile(fileNameWlW);
				}
			} catch (Exception ex) {
				logger.warn("Warning: Upgrade " + fileNameWlW + " failed. Error:" + ex.getMessage());
			}

			try {
				if (isRequiredUpgrade(fileNameWlU, true)) {
					backupProxyFile(fileNameWlU);
					updateWLProxyUnixFile(fileNameWlU);
				}
			} catch (Exception ex) {
				logger.warn("Warning: Upgrade " + fileNameWlU + " failed. Error:" + ex.getMessage());
			}

			//NIC Enablement for WAS proxy invoke scripts
			try {
				if (isRequiredUpgrade(fileNameWsW, false)) {
					backupProxyFile(fileNameWsW);
					upgradeProxyWinFile(fileNameWsW);
				}
			} catch (Exception ex) {
				logger.warn("Warning: Upgrade " + fileNameWsW + " failed. Error:" + ex.getMessage());
			}

			try {
				if (isRequiredUpgrade(fileNameWsU, true)) {
					backupProxyFile(fileNameWsU);
					upgradeProxyUnixFile(fileNameWsU);
				}
			} catch (Exception ex) {
				logger.warn("Warning: Upgrade " + fileNameWsU + " failed. Error:" + ex.getMessage());
			}

			//substitue all necessary install parameter
			if( null ==msHome || msHome.equals("")){
				logger.warn("Warning: Couldn't determine MS home. Skipping to substitue variables.");
				return;
			}
			// All six scripts and proxy.properties are passed on every run, whether or not they
			// were rewritten in this run.
			String[] substituteFileNames = { fileNameJ2eeW, fileNameJ2eeU, fileNameWsW, fileNameWsU, fileNameWlW, fileNameWlU, proxyPropFilename };
			StringUtil.substituteFiles(substituteFileNames, serverConfProperties, false);
			
		} catch (UpdateException e) {
			logger.warn("Warning: fail to replace proxy shell/batch script and properites");
		}

	}

	public void prepareInstall() throws UpdateException {
		//do nothing

	}

	public void rollbackUninstall() throws UpdateException {
		//do nothing

	}

	public void rollbackInstall() throws UpdateException {
		//do nothing
	}

	/**
	 * Uninstall does nothing, so the rewritten scripts and their .j2-FP0004.bak copies stay as
	 * install() left them.
	 */
	public void uninstall() throws UpdateException {
		//do nothing

	}

	/**
	 * Runs install() directly outside the updater after presetting a product directory, and prints
	 * any UpdateException that escapes.
	 */
	public static void main(String[] args) {
		Action action = new Action();
		try {
			action.dcHome = new File("/home/builder/tmp/install");
			action.install();
		} catch (UpdateException e) {
			e.printStackTrace(); 
		}
	}
}
