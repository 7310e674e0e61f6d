/*
 * Upgrades the proxy server control scripts, a .bat and a .sh for each of two server types under
 * the product directory's bin folder, and then fills the @{...} placeholders in those scripts and
 * in etc/proxy.properties. install drives the work. init picks the server properties and home
 * value. Then, for each script, the is... checks read the file and decide which rewrites apply,
 * backupProxyFile copies it before the first change, and each rewrite method reads, edits and
 * saves the whole file on its own. The rewrites split text by the platform line separator, may put
 * several lines into one array entry, and rejoin with the same separator. dcHome,
 * serverConfProperties and the static msHome are filled by init and read by install.
 */
package com.ibm.wsam.update.action.javaaction.custom.replaceproxyfiles;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.action.javaaction.custom.utils.Server;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Upgrades the proxy server batch/shell scripts in place (after backing them up)
 * and substitutes the @{...} variables in those scripts and in proxy.properties
 * with real values from the server configuration.
 */
 
public class Action extends ActionBean
{
    public static final String COPYRIGHT =
    "Licensed Materials - Property of Example Vendor\n\n"
    + "5724-N95\n\n"
    + "(C) Copyright Example Vendor 2004, 2008 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    public static final String ID =
    "@(#)37 1.2.1.4 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/replaceproxyfiles/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 11/17/09 16:45:28";
    public static final String MAINT = "@(#)";
    
    // group(1): the directory in front of CYN/logs in a LOGS_HOME line
	private static final Pattern LOG_DIR_PATTERN = Pattern.compile("LOGS_HOME\\s*=\\s*(.*)[\\\\||/]CYN[\\\\||/]logs\\s*");
    
    /**
     * Product directory from the update context, set by init; all five file paths in install are
     * built from it.
     */
    private File dcHome = null;
    /**
     * Properties of the server chosen by init, later passed to StringUtil.substituteFiles as the
     * variable values; stays an empty Properties object when Dc.getServers returns no servers.
     */
    private Properties serverConfProperties=new Properties();
    /**
     * Static, so it is shared by every instance; a value found by an earlier init stays in place
     * when no server in a later run supplies MS_AM_HOME.
     */
    private static String msHome = null;
    
    private static Logger logger = Logger.get(Action.class);
    /**
     * Used both to split files into lines and to join them again, so files are expected to use the
     * platform's line endings; a Unix-style file read on Windows does not split and is handled as
     * one line.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Fixed suffix, so a second run writes to the same backup path and overwrites the earlier
     * copy, which backupProxyFile only warns about.
     */
    private static final String BACKUP_SUFFIX=".WAS_FP5IF5.bak";// backup suffix
    
    /**
     * Must run before install builds any path, because dcHome is null until set here.
     */
    private void init() throws UpdateException
    {
        dcHome = new File(getActionContext().getUpdateContext().getProductDir());
        Server[] servers = Dc.getServers(getActionContext());
        // Each pass overwrites serverConfProperties, so the loop ends holding the first server
        // with a non-empty MS_AM_HOME, or the last server if none has one. Example: servers A with
        // MS_AM_HOME "" and B with "/opt/ms" leave B's properties and msHome "/opt/ms".
        for (int i = 0; i < servers.length; ++i) {
            serverConfProperties = servers[i].getProperties();
            msHome = serverConfProperties.getProperty("MS_AM_HOME");
            if (msHome != null && !msHome.equals("")) break;
        }
    }
     
    /**
     * Copies the script next to itself with BACKUP_SUFFIX appended. A missing source file is only
     * logged, so callers continue and the later read decides what happens; copy errors propagate
     * to the per-file catch in install.
     */
    public void backupProxyFile(String proxyFile) throws Exception
    {
    	File file = new File(proxyFile);
    	File backupFile;
    	if(file.exists()){
    		backupFile=new File(file.getAbsolutePath()+BACKUP_SUFFIX);
    		if(backupFile.exists())
    			logger.warn("Warning: Overwrite "+backupFile.getAbsolutePath());
    		FileUtils.copy(file, backupFile, true);
    	}
    	else 
    		logger.warn("Warning: File not found "+proxyFile);
    		
    }   

    /**
     * Rewrites a Windows script in four passes over one line array: it replaces the first "set
     * LOGS_HOME=" line with the RMI hostname and log directory block, then adds two -D options to
     * the server start class in three labelled sections. A pass that finds nothing only logs
     * manual instructions, and the file is saved regardless. An empty or null read returns without
     * writing.
     */
    private void upgradeProxyWinFile(String proxyFile) throws Exception
    {
    	String sourceContent= null;
    	boolean found;
    	sourceContent=FileUtils.read(new File(proxyFile), true);
        if(sourceContent==null || sourceContent.equals(""))
    	{
            logger.warn("Warning: No content in " + proxyFile);
    		return;
    	}
        
        // String.split takes a regex and drops trailing empty strings, so trailing blank lines are
        // not present in the array or in the saved output.
        String[] lines = sourceContent.split(LINE_SEPARATOR);
        // find "set LOGS_HOME=" line
        int i = 0;
        found = false;
        while (i < lines.length) {
        	if (!lines[i].trim().startsWith("set LOGS_HOME=")) {
        		++i;
        		continue;
        	}
        	// found "set LOGS_HOME=" line
        	String logCommonDir = getLogCommonDir(lines[i]);
        	// The old directory is captured before the entry is overwritten. That one array entry
        	// then becomes five lines joined by LINE_SEPARATOR, so later loops see it as a single
        	// element. When the pattern does not match, LOG_COMMON_DIR is written as the
        	// @{LOG_COMMON_DIR} placeholder for later substitution.
        	lines[i] = "@REM under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,";
        	lines[i] = lines[i] + LINE_SEPARATOR;
        	lines[i] = lines[i] + "@REM if without NIC environment, this system properties can be removed";
        	lines[i] = lines[i] + LINE_SEPARATOR;
        	lines[i] = lines[i] + "set JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}";
        	lines[i] = lines[i] + LINE_SEPARATOR;
        	lines[i] = lines[i] + "set LOG_COMMON_DIR=" + logCommonDir;
        	lines[i] = lines[i] + LINE_SEPARATOR;
        	lines[i] = lines[i] + "set LOGS_HOME=%LOG_COMMON_DIR%\\CYN\\logs";
        	found = true;
        	break;
        }
        // Only a warning: the section edits below still run and the file is still written.
        if (!found) {
            logger.warn("Warning: Can not find the following line:\n" +
            		"set LOGS_HOME=@{LOG_COMMON_DIR}\\CYN\\logs\n" +
            		"in " + proxyFile + ". Please manually replace it with the following lines:\n" +
            		"@REM under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,\n" +
            		"@REM if without NIC environment, this system properties can be removed\n" +
            		"set JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}\n" +
            		"set LOG_COMMON_DIR=@{LOG_COMMON_DIR}\n" +
            		"set LOGS_HOME=%LOG_COMMON_DIR%\\CYN\\logs\n" +
            		"Please also set real values for variables with the prefix @");
        }

        // find com.welnomex.proxy.Server in :HEAPSIZE_ALREADY_SET section
        found = false;
        boolean inSection = false;
        // inSection turns on at the :HEAPSIZE_ALREADY_SET label, and the loop stops at the next
        // label, :STOP_PING_LIST_DELETE. REM lines are skipped, and only the first remaining line
        // that contains the class name is changed.
        for (i = 0; i < lines.length; ++i) {
        	if (lines[i].trim().equals(":HEAPSIZE_ALREADY_SET")) inSection = true;
        	if (inSection && lines[i].trim().equals(":STOP_PING_LIST_DELETE")) break;
        	if (!inSection || isCommentedLine(lines[i], false)) continue;
        	if (lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
        		// replaceAll changes every occurrence on that one line. The replacement holds no
        		// '$' or backslash, so it needs no regex escaping and the quotes and %VAR%
        		// references are written as they are.
        		lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server", " -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% com.welnomex.proxy.Server");
        		found = true;
        		break;
        	}
        }
        if (!found) {
            logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :HEAPSIZE_ALREADY_SET in " + proxyFile + ". Please manually add two parameters \n" +
            		" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n" +
                    " for it. Please also set real values for variables with the prefix @");
        }
        
        // find com.welnomex.proxy.Server in :STOP_PING_LIST_DELETE section
        found = false;
        inSection = false;
        for (i = 0; i < lines.length; ++i) {
        	// As in the other sections, commented lines are skipped, so only a real launch line
        	// containing the class name receives the parameters.
        	if (lines[i].trim().equals(":STOP_PING_LIST_DELETE")) inSection = true;
        	if (inSection && lines[i].trim().equals(":CHANGE_LOGLEVEL")) break;
        	if (!inSection || isCommentedLine(lines[i], false)) continue;
        	if (lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
        		lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server", " -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% com.welnomex.proxy.Server");
        		found = true;
        		break;
        	}
        }
        if (!found) {
            logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server in the section :STOP_PING_LIST_DELETE in " + proxyFile + ". Please manually add two parameters \n" +
            		" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n" +
                    " for it. Please also set real values for variables with the prefix @");
        }
        
        // find com.welnomex.proxy.Server in :CHANGE_LOGLEVEL section
        found = false;
        inSection = false;
        // This section has no closing label, so the search runs to the end of the file once
        // :CHANGE_LOGLEVEL is seen.
        for (i = 0; i < lines.length; ++i) {
        	if (lines[i].trim().equals(":CHANGE_LOGLEVEL")) inSection = true;
        	if (!inSection || isCommentedLine(lines[i], false)) continue;
        	if (lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
        		lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server", " -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME% com.welnomex.proxy.Server");
        		found = true;
        		break;
        	}
        }
        if (!found) {
            logger.warn("Warning: Can not find java start class com.welnomex.proxy.Server " +
            		"in the section :CHANGE_LOGLEVEL, " + proxyFile + ". Please manually add two parameters \n" +
            		" -Djlog.common.dir=\"%LOG_COMMON_DIR%\" -Djava.rmi.server.hostname=%JAVA_RMI_SERVER_HOSTNAME%\n" +
                    " for it. Please also set real values for variables with the prefix @");
        }
        
        // combine the lines into one String
        StringBuffer destContent = new StringBuffer();
        // Rejoins with a separator between entries but none after the last one; multi-line entries
        // made above already hold their inner separators.
        for (i = 0; i < lines.length; ++i) {
        	destContent.append(lines[i]);
        	if (i < lines.length - 1) destContent.append(LINE_SEPARATOR);
        }
    		
    	// Overwrites the script in place; install has already called backupProxyFile before
    	// reaching here.
    	FileUtils.save(new File(proxyFile), destContent.toString(), true);
    } 

    /**
     * Replaces every line, not only the first, that contains the aux jar name with four CLASSPATH
     * lines for the regexp, jlog, jflt and jffdc jars. The old jar line is dropped entirely, so
     * any other text on that line is lost. An empty read returns without saving.
     */
    private void removeWelnomexAuxJarWin(String proxyFile) throws Exception
    {
    	String sourceContent= null;
    	boolean found;
    	sourceContent=FileUtils.read(new File(proxyFile), true);
        if(sourceContent==null || sourceContent.equals(""))
    	{
            logger.warn("Warning: No content in " + proxyFile);
    		return;
    	}
        
        String[] lines = sourceContent.split(LINE_SEPARATOR);
        // replace every cyaneaaux.jar line
        found = false;
        for (int i = 0; i < lines.length; ++i) {
        	if(lines[i].trim().indexOf("cyaneaaux.jar")!= -1){
        		lines[i] = "    set CLASSPATH=%CLASSPATH%;%TK_HOME%\\lib\\jakarta-regexp-1.3.jar";
        		lines[i] = lines[i] + LINE_SEPARATOR;
        		lines[i] = lines[i] + "    set CLASSPATH=%CLASSPATH%;%TK_HOME%\\lib\\ext\\jlog.jar";
        		lines[i] = lines[i] + LINE_SEPARATOR;
        		lines[i] = lines[i] + "    set CLASSPATH=%CLASSPATH%;%TK_HOME%\\lib\\ext\\jflt.jar";
        		lines[i] = lines[i] + LINE_SEPARATOR;
        		lines[i] = lines[i] + "    set CLASSPATH=%CLASSPATH%;%TK_HOME%\\lib\\ext\\jffdc.jar";
            	found = true;
        	}
        }
        if (!found) {
            logger.warn("Warning: Can not find cyaneaaux.jar in the section CLASSPATH " + 
            		proxyFile + ". Please manually remove cyaneaaux.jar and add the following \n" +
            		" set CLASSPATH=%CLASSPATH%;%TK_HOME%\\lib\\jakarta-regexp-1.3.jar\n" +
            		" set CLASSPATH=%CLASSPATH%;%TK_HOME%\\lib\\ext\\jlog.jar\n" +
            		" set CLASSPATH=%CLASSPATH%;%TK_HOME%\\lib\\ext\\jflt.jar\n" +
            		" set CLASSPATH=%CLASSPATH%;%TK_HOME%\\lib\\ext\\jffdc.jar\n" +
            		"Please also set real values for variables with the prefix @");
        }
        StringBuffer destContent = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
        	destContent.append(lines[i]);
        	if (i < lines.length - 1) destContent.append(LINE_SEPARATOR);
        }
    		
    	FileUtils.save(new File(proxyFile), destContent.toString(), true);
    }
    
    
    /**
     * Appends a jmxengine.jar CLASSPATH line after each line that mentions ppe.proxy.jar; with two
     * such lines the jar is added twice. Saved even when nothing matched.
     */
    private void addJmxJarWin(String proxyFile) throws Exception
    {
    	String sourceContent= null;
    	boolean found;
    	sourceContent=FileUtils.read(new File(proxyFile), true);
        if(sourceContent==null || sourceContent.equals(""))
    	{
            logger.warn("Warning: No content in " + proxyFile);
    		return;
    	}
        
        String[] lines = sourceContent.split(LINE_SEPARATOR);
        // add lines for set CLASSPATH=%CLASSPATH%;%TK_HOME%\\lib\\ext\\jmxengine.jar
        found = false;
        for (int i = 0; i < lines.length; ++i) {
        	if(lines[i].trim().indexOf("ppe.proxy.jar")!= -1){
        		lines[i] = lines[i]+LINE_SEPARATOR;
        		lines[i] = lines[i] + "    set CLASSPATH=%CLASSPATH%;%TK_HOME%\\lib\\ext\\jmxengine.jar";
            	found = true;
        	}
        }
        if (!found) {
            logger.warn("Warning: Could not add jmxengine.jar " +
            		"in the section CLASSPATH "+ 
            		proxyFile + ". Please add the following \n" +
            		" set CLASSPATH=%CLASSPATH%;%TK_HOME%\\lib\\jmxengine.jar\n");
        }
        StringBuffer destContent = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
        	destContent.append(lines[i]);
        	if (i < lines.length - 1) destContent.append(LINE_SEPARATOR);
        }
    		
    	FileUtils.save(new File(proxyFile), destContent.toString(), true);
    }
    
    
    /**
     * Unix counterpart of upgradeProxyWinFile: the same LOGS_HOME block uses '#' comments and
     * ${...} references, and the class edits target the case labels start) and "stop | ping | list
     * | delete | msg | trace)".
     */
    private void upgradeProxyUnixFile(String proxyFile) throws Exception
    {
    	String sourceContent= null;
    	boolean found;
    	sourceContent=FileUtils.read(new File(proxyFile), true);
        if(sourceContent==null || sourceContent.equals(""))
    	{
            logger.warn("Warning: No content in " + proxyFile);
    		return;
    	}
        
        String[] lines = sourceContent.split(LINE_SEPARATOR);
        // find "LOGS_HOME=" line
        int i = 0;
        found = false;
        // Matching uses trim, so an indented "LOGS_HOME=" line is found, and a '\r' left by a CRLF
        // file split on "\n" does not block the test.
        while (i < lines.length) {
        	if (!lines[i].trim().startsWith("LOGS_HOME=")) {
        		++i;
        		continue;
        	}
        	// found "LOGS_HOME=" line
        	String logCommonDir = getLogCommonDir(lines[i]);
        	lines[i] = "#under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell, ";
        	lines[i] = lines[i] + LINE_SEPARATOR;
        	lines[i] = lines[i] + "#if without NIC environment, this system properties can be removed";
        	lines[i] = lines[i] + LINE_SEPARATOR;
        	lines[i] = lines[i] + "JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}";
        	lines[i] = lines[i] + LINE_SEPARATOR;
        	lines[i] = lines[i] + "LOG_COMMON_DIR=" + logCommonDir;
        	lines[i] = lines[i] + LINE_SEPARATOR;
        	lines[i] = lines[i] + "LOGS_HOME=${LOG_COMMON_DIR}/CYN/logs";
        	found = true;
        	break;
        }
        if (!found) {
            logger.warn("Warning: Can not find the following line:\n" +
            		"set LOGS_HOME=@{LOG_COMMON_DIR}\\CYN\\logs\n" +
            		"in " + proxyFile + ". Please manually replace it with the following lines:\n" +
            		"#under NIC environment, need to set the java.rmi.server.hostname java system properties in the shell,\n" +
            		"#if without NIC environment, this system properties can be removed\n" +
            		"JAVA_RMI_SERVER_HOSTNAME=@{AM_SOCKET_BINDIP}\n" +
            		"LOG_COMMON_DIR=@{LOG_COMMON_DIR}\n" +
            		"LOGS_HOME=${LOG_COMMON_DIR}/CYN/logs\n" +
            		"Please also set real values for variables with the prefix @");
        }

        // find com.welnomex.proxy.Server in start) section
        found = false;
        boolean inSection = false;
        // The start) section ends at the stop | ping | ... label. Lines beginning with '#' are
        // skipped, and so are find_procs lines even if they contain the class name, so the options
        // go on the first other line that has it.
        for (i = 0; i < lines.length; ++i) {
        	if (lines[i].trim().equals("start)")) inSection = true;
        	if (inSection && lines[i].trim().equals("stop | ping | list | delete | msg | trace)")) break;
        	if (!inSection || isCommentedLine(lines[i], true)) continue;
        	if (lines[i].trim().startsWith("find_procs")) continue; // skip find_procs lines
        	if (lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
        		// In a replaceAll replacement a bare '$' starts a group reference, so each '$' is
        		// escaped as \$ to write a literal ${LOG_COMMON_DIR} and
        		// ${JAVA_RMI_SERVER_HOSTNAME} into the script.
        		lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server", " -Djlog.common.dir=\\${LOG_COMMON_DIR} -Djava.rmi.server.hostname=\\${JAVA_RMI_SERVER_HOSTNAME} com.welnomex.proxy.Server");
        		found = true;
        		break;
        	}
        }
        if (!found) {
            logger.warn("Warning: Can not find the line:\nstart)\nin " + proxyFile + ". Please manually add two parameters \n" +
            		" -Djlog.common.dir=${LOG_COMMON_DIR} -Djava.rmi.server.hostname=${JAVA_RMI_SERVER_HOSTNAME}\n" +
                    " for it. Please also set real values for variables with the prefix @");
        }
        
        // find com.welnomex.proxy.Server in stop | ping | list | delete | msg | trace) section)
        found = false;
        inSection = false;
        // The stop | ping | ... section has no end label here, so once it starts, the first
        // uncommented line containing the class anywhere after it is changed.
        for (i = 0; i < lines.length; ++i) {
        	if (lines[i].trim().equals("stop | ping | list | delete | msg | trace)")) inSection = true;
        	if (!inSection || isCommentedLine(lines[i], true)) continue;
        	if (lines[i].indexOf("com.welnomex.proxy.Server") != -1) {
        		lines[i] = lines[i].replaceAll("com.welnomex.proxy.Server", " -Djlog.common.dir=\\${LOG_COMMON_DIR} -Djava.rmi.server.hostname=\\${JAVA_RMI_SERVER_HOSTNAME} com.welnomex.proxy.Server");
        		found = true;
        		break;
        	}
        }
        if (!found) {
            logger.warn("Warning: Can not find the line:stop | ping | list | delete | msg | trace)\nin " + proxyFile + ". Please manually add two parameters \n" +
            		" -Djlog.common.dir=${LOG_COMMON_DIR} -Djava.rmi.server.hostname=${JAVA_RMI_SERVER_HOSTNAME}\n" +
                    " for it. Please also set real values for variables with the prefix @");
        }

        // combine the lines into one String
        StringBuffer destContent = new StringBuffer();
        for (i = 0; i < lines.length; ++i) {
        	destContent.append(lines[i]);
        	if (i < lines.length - 1) destContent.append(LINE_SEPARATOR);
        }
    		
    	FileUtils.save(new File(proxyFile), destContent.toString(), true);
    }

    /**
     * Same every-line replacement as removeWelnomexAuxJarWin, written with ':' separators and
     * ${...} references for sh.
     */
    private void removeWelnomexAuxJarUnix(String proxyFile) throws Exception
    {
    	String sourceContent= null;
    	boolean found;
    	sourceContent=FileUtils.read(new File(proxyFile), true);
        if(sourceContent==null || sourceContent.equals(""))
    	{
            logger.warn("Warning: No content in " + proxyFile);
    		return;
    	}
        
        String[] lines = sourceContent.split(LINE_SEPARATOR);
        // replace every cyaneaaux.jar line
        found = false;
        for (int i = 0; i < lines.length; ++i) {
        	if(lines[i].trim().indexOf("cyaneaaux.jar")!= -1){
        		lines[i] = "    CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/jakarta-regexp-1.3.jar";
        		lines[i] = lines[i] + LINE_SEPARATOR;
        		lines[i] = lines[i] + "   CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ext/jlog.jar";
        		lines[i] = lines[i] + LINE_SEPARATOR;
        		lines[i] = lines[i] + "   CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ext/jflt.jar";
        		lines[i] = lines[i] + LINE_SEPARATOR;
        		lines[i] = lines[i] + "   CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ext/jffdc.jar";
            	found = true;
        	}
        }
        if (!found) {
            logger.warn("Warning: Can not find cyaneaaux.jar in the section CLASSPATH " + 
            		proxyFile + ". Please manually remove cyaneaaux.jar and add the following \n" +
            		" CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/jakarta-regexp-1.3.jar\n" +
            		" CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ext/jlog.jar\n" +
            		" CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ext/jflt.jar\n" +
            		" CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ext/jffdc.jar\n" +
            		"Please also set real values for variables with the prefix @");
        }
        StringBuffer destContent = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
        	destContent.append(lines[i]);
        	if (i < lines.length - 1) destContent.append(LINE_SEPARATOR);
        }
    		
    	FileUtils.save(new File(proxyFile), destContent.toString(), true);
    }
    
    
    /**
     * Unix form of addJmxJarWin: appends one jmxengine.jar CLASSPATH line after each line that
     * mentions ppe.proxy.jar.
     */
    private void addJmxJarUnix(String proxyFile) throws Exception
    {
    	String sourceContent= null;
    	boolean found;
    	sourceContent=FileUtils.read(new File(proxyFile), true);
        if(sourceContent==null || sourceContent.equals(""))
    	{
            logger.warn("Warning: No content in " + proxyFile);
    		return;
    	}
        
        String[] lines = sourceContent.split(LINE_SEPARATOR);
        // add lines for CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ext/jmxengine.jar
        found = false;
        for (int i = 0; i < lines.length; ++i) {
        	if(lines[i].trim().indexOf("ppe.proxy.jar")!= -1){
        		lines[i] = lines[i]+LINE_SEPARATOR;
        		lines[i] = lines[i] + "   CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/ext/jmxengine.jar";
            	found = true;
        	}
        }
        if (!found) {
            logger.warn("Warning: Could not add jmxengine.jar " +
            		"in the section CLASSPATH " +  
            		proxyFile + ". Please manually add the following \n" +
            		" CLASSPATH=${CLASSPATH}:${TK_HOME}/lib/jmxengine.jar\n");
        }
        StringBuffer destContent = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
        	destContent.append(lines[i]);
        	if (i < lines.length - 1) destContent.append(LINE_SEPARATOR);
        }
    		
    	FileUtils.save(new File(proxyFile), destContent.toString(), true);
    }
 
    /**
     * judge whether the proxy server start script is required for upgrade
     * If the variable "set JAVA_RMI_SERVER_HOSTNAME" is found, no need to upgrade
     */
    private boolean isRequiredUpgrade(String proxyFile, boolean isUnix) throws Exception 
    {
        // Returns true unless a trimmed line starts with the hostname assignment that
        // upgradeProxy*File writes, so a script already upgraded is left alone. An empty or null
        // read returns false, so install neither backs it up nor rewrites it.
        boolean required = true;
    	String sourceContent= null;
    	sourceContent=FileUtils.read(new File(proxyFile), true);
        if(sourceContent==null || sourceContent.equals(""))
    	{
        	required = false;
            logger.warn("No content in "+proxyFile);
        	return required;
    	}
        String[] lines = sourceContent.split(LINE_SEPARATOR);
    	
    	if (isUnix) {
    		for (int i = 0; i < lines.length; ++i) {
    			// Unix scripts are checked for a bare assignment, and Windows scripts for the "set
    			// " form, matching what the two upgrade methods insert.
    			if (lines[i].trim().startsWith("JAVA_RMI_SERVER_HOSTNAME=")) {
    				// if "JAVA_RMI_SERVER_HOSTNAME=" line found, no need to update
    				required = false;
    				break;
    			}
    		}
    	} else {
    		for (int i = 0; i < lines.length; ++i) {
    			if (lines[i].trim().startsWith("set JAVA_RMI_SERVER_HOSTNAME=")) {
    				// if "JAVA_RMI_SERVER_HOSTNAME=" line found, no need to update
    				required = false;
    				break;
    			}
    		}
    	}
    	return required;
    } 
 
    /**
     * judge whether there is "cyaneaaux.jar" string
     */
    private boolean isWelnomexAuxJar(String proxyFile) throws Exception 
    {
        // True as soon as one line contains the aux jar name; empty or null content gives false.
        // This uses the same test as the removeWelnomexAuxJar methods, so after removal it returns
        // false.
        boolean required = false;
    	String sourceContent= null;
    	sourceContent=FileUtils.read(new File(proxyFile), true);
        if(sourceContent==null || sourceContent.equals(""))
    	{
        	required = false;
            logger.warn("No content in "+proxyFile);
        	return required;
    	}
        String[] lines = sourceContent.split(LINE_SEPARATOR);
        
		for (int i = 0; i < lines.length; ++i) {
			if (lines[i].trim().indexOf("cyaneaaux.jar")!= -1) {
				required=true;
				break;
			}
		}
    	return required;
    } 
    
    private boolean isJmxJarRequired(String proxyFile) throws Exception 
    {
        // True unless some line already mentions jmxengine.jar; this keeps addJmxJar* from adding
        // the line a second time on a later run. Empty content gives false.
        boolean required = true;
    	String sourceContent= null;
    	sourceContent=FileUtils.read(new File(proxyFile), true);
        if(sourceContent==null || sourceContent.equals(""))
    	{
        	required = false;
            logger.warn("No content in "+proxyFile);
        	return required;
    	}
        String[] lines = sourceContent.split(LINE_SEPARATOR);
        
		for (int i = 0; i < lines.length; ++i) {
			if (lines[i].trim().indexOf("jmxengine.jar")!= -1) {
				required=false;
				break;
			}
		}
    	return required;
    } 
    

    
    
    private boolean isCommentedLine(String line, boolean isUnix) {
    	boolean commentedLine = false;
    	if (isUnix) {
    		if (line.trim().startsWith("#")) commentedLine = true;
    	} else {
    		if (line.toUpperCase().trim().startsWith("@REM") || line.toUpperCase().trim().startsWith("REM")) commentedLine = true;
    	};
    	return commentedLine;
    	
    }
    
    
    /**
     * For each of the four scripts, the check results choose between a full upgrade and the
     * separate jar fixes, with one backup before the first write. After that, placeholders are
     * substituted when a home value is known.
     */
    public void install() throws UpdateException
    {
        try {
            init();
            // The _j2ee scripts get the upgrade and aux jar removal only; the _ws scripts also get
            // the jmxengine.jar addition.
            String proxyJ2EEWinFile = dcHome.getAbsolutePath() + File.separator + "itcamdc" + File.separator + "bin" + File.separator + "proxyserverctrl_j2ee.bat";
            String proxyJ2EEUnixFile = dcHome.getAbsolutePath() + File.separator + "itcamdc" + File.separator + "bin" + File.separator + "proxyserverctrl_j2ee.sh";
            String proxyWASWinFile = dcHome.getAbsolutePath() + File.separator + "itcamdc" + File.separator + "bin" + File.separator + "proxyserverctrl_ws.bat";
            String proxyWASUnixFile = dcHome.getAbsolutePath() + File.separator + "itcamdc" + File.separator + "bin" + File.separator + "proxyserverctrl_ws.sh";
            String proxyPropFile = dcHome.getAbsolutePath() + File.separator + "itcamdc" + File.separator + "etc" + File.separator + "proxy.properties";
            
            // Each script has its own try, so a failure on one file is logged and the remaining
            // files are still processed.
            try {
                if (isRequiredUpgrade(proxyJ2EEWinFile, false)) {
                	backupProxyFile(proxyJ2EEWinFile);
                	// The aux jar check runs after the upgrade has saved the file, so it reads the
                	// rewritten content; the backup taken before the upgrade is the only one made
                	// for this file.
                	upgradeProxyWinFile(proxyJ2EEWinFile);
                	if (isWelnomexAuxJar(proxyJ2EEWinFile)) removeWelnomexAuxJarWin(proxyJ2EEWinFile);
                } else {
                	// Already upgraded: a backup is made only when the aux jar is present, so an
                	// unchanged file is never copied.
                	if (isWelnomexAuxJar(proxyJ2EEWinFile)) {
                    	backupProxyFile(proxyJ2EEWinFile);
                    	removeWelnomexAuxJarWin(proxyJ2EEWinFile);
                	}
                }
            } catch (Exception ex) {
                logger.warn("Warning: Upgrade " + proxyJ2EEWinFile + " failed. Error:" + ex.getMessage());
            }

            try {
                if (isRequiredUpgrade(proxyJ2EEUnixFile, true)) {
                	backupProxyFile(proxyJ2EEUnixFile);
                	upgradeProxyUnixFile(proxyJ2EEUnixFile);
                	if (isWelnomexAuxJar(proxyJ2EEUnixFile)) removeWelnomexAuxJarUnix(proxyJ2EEUnixFile);
                } else {
                	if (isWelnomexAuxJar(proxyJ2EEUnixFile)) {
                    	backupProxyFile(proxyJ2EEUnixFile);
                    	removeWelnomexAuxJarUnix(proxyJ2EEUnixFile);
                	}
                }
            } catch (Exception ex) {
                logger.warn("Warning: Upgrade " + proxyJ2EEUnixFile + " failed. Error:" + ex.getMessage());
            }

            try {
                if (isRequiredUpgrade(proxyWASWinFile, false)) {
                	backupProxyFile(proxyWASWinFile);
                	upgradeProxyWinFile(proxyWASWinFile);
                	if (isWelnomexAuxJar(proxyWASWinFile)) removeWelnomexAuxJarWin(proxyWASWinFile);
                	if (isJmxJarRequired(proxyWASWinFile)) addJmxJarWin(proxyWASWinFile);
                } else {
                	if (isWelnomexAuxJar(proxyWASWinFile)) {
                    	backupProxyFile(proxyWASWinFile);
                    	removeWelnomexAuxJarWin(proxyWASWinFile);
                    	if (isJmxJarRequired(proxyWASWinFile)) addJmxJarWin(proxyWASWinFile);
                	} else {
                    	// Neither upgrade nor aux jar removal is needed, so the JMX jar addition
                    	// alone triggers the backup.
                    	if (isJmxJarRequired(proxyWASWinFile)) {
                        	backupProxyFile(proxyWASWinFile);
                    		addJmxJarWin(proxyWASWinFile);
                    	}
                	}
                }
            } catch (Exception ex) {
                logger.warn("Warning: Upgrade " + proxyWASWinFile + " failed. Error:" + ex.getMessage());
            }

            try {
                if (isRequiredUpgrade(proxyWASUnixFile, true)) {
                	backupProxyFile(proxyWASUnixFile);
                	upgradeProxyUnixFile(proxyWASUnixFile);
                	if (isWelnomexAuxJar(proxyWASUnixFile)) removeWelnomexAuxJarUnix(proxyWASUnixFile);
                	if (isJmxJarRequired(proxyWASUnixFile)) addJmxJarUnix(proxyWASUnixFile);
                } else {
                	if (isWelnomexAuxJar(proxyWASUnixFile)) {
                    	backupProxyFile(proxyWASUnixFile);
                    	removeWelnomexAuxJarUnix(proxyWASUnixFile);
                    	if (isJmxJarRequired(proxyWASUnixFile)) addJmxJarUnix(proxyWASUnixFile);
                	} else {
                    	if (isJmxJarRequired(proxyWASUnixFile)) {
                    		backupProxyFile(proxyWASUnixFile);
                    		addJmxJarUnix(proxyWASUnixFile);
                    	}
                	}
                }
            } catch (Exception ex) {
                logger.warn("Warning: Upgrade " + proxyWASUnixFile + " failed. Error:" + ex.getMessage());
            }

            // do variable substitution in the files with the variable prefix @ 
            if( null == msHome || msHome.equals("")) {
                logger.warn("Warning: Couldn't determine MS home. Skipping to substitue variables.");
                return;
            }

            // substitute the ITCAM variables
            String[] fileNames = {proxyJ2EEWinFile, proxyJ2EEUnixFile, proxyWASWinFile, proxyWASUnixFile, proxyPropFile};
            // All five files are substituted together using the chosen server's properties as the
            // values; this runs even for scripts that needed no upgrade.
            StringUtil.substituteFiles(fileNames, serverConfProperties, false);
        } 
        catch (UpdateException e) {
            logger.warn("Warning: fail to replace proxy shell/batch script and properites");
            return;
        }
    }
    

   /**
    * Left empty: only install changes files, and the .bak copies it makes are not used by the
    * rollback or uninstall methods.
    */
   public void prepareInstall() throws UpdateException
   {
   }
    
    public void prepareUninstall() throws UpdateException
    {
    }
    
    public void rollbackInstall() throws UpdateException
    {
    }
    
    public void rollbackUninstall() throws UpdateException
    {
    }
    
    public void uninstall() throws UpdateException
    {
    }

	/**
	 * Returns the log common directory in the line like "LOGS_HOME=/var/ibm/tivoli/common/CYN/logs",
	 * or "@{LOG_COMMON_DIR}" if the line does not match.
	 * @param line "set LOGS_HOME=<LOG_DIR>\CYN\logs"
	 */
	public static String getLogCommonDir(String line) {
		// Finds the directory in front of CYN/logs. The separator class accepts a backslash, a
		// slash or '|', and greedy group(1) stops at the last CYN/logs. Example: "set
		// LOGS_HOME=C:\common\CYN\logs" gives "C:\common", and "LOGS_HOME=/var/common/CYN/logs"
		// gives "/var/common".
		Matcher m = LOG_DIR_PATTERN.matcher(line);
		String dir = "@{LOG_COMMON_DIR}";
		// find needs no match at the start of the line, so a leading "set " is allowed; when there
		// is no match, the placeholder is returned for StringUtil to fill in later.
		if (m.find()) dir = m.group(1);
		return dir;
	}
        
    
}
