/*
 * Reads, checks and rewrites server start-script text so the JVM writes garbage-collection logs,
 * and reads probe version properties to decide upgrade steps. Most methods take the whole script
 * as one string, split it into lines with StringTokenizer on the line separator, work line by
 * line, and rejoin with a separator after every line, so blank lines are dropped and the result
 * ends with a separator. The instance-scoped methods first narrow the script to one instance's
 * block, found between begin and end marker lines by ORO Perl5 patterns built from the instance
 * name. addGC and addGCWebLogic share the private gcString builder, and reviseGC then puts double
 * quotes around log paths that contain spaces. The version checks only read a Properties object
 * and return booleans.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class J2Utils {
	public static final String COPYRIGHT = 
		  "Licensed Materials - Property of IBM\n\n"
		+ "5724-N95\n\n"
		+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"
		+ "\n";

	public static final String ID =
		"@(#)"
			+ "42 1.24 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/J2Utils.java, am_installer, itcam61_refresh, 20071106122007 10/25/07 06:49:23";

	public static final String MAINT = "@(#)";
    /**
     * Holds the Class object for the logger; it is filled in lazily by the logger initializer
     * below through classForName.
     */
    static Class j2UtilsClass;
    /**
     * Runs during static initialization, while j2UtilsClass is still null, so the ternary always
     * takes the classForName branch here and stores its result.
     */
    private static Logger logger = Logger.get(j2UtilsClass == null? 
        (j2UtilsClass = J2Utils.classForName("com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils")):j2UtilsClass);
    
    /**
     * Property keys, server type names and marker texts shared with callers; within this class
     * only the instance name key, the instance marker lines, IFIX_VERSION_STRING and the probe
     * keys are read.
     */
    public static final String JAVA_VERSION_KEY = "JAVA_VERSION";
    public static final String JAVA_VENDOR = "JAVA_VENDOR";
    public static final String IS_WINDOWS = "IS_WINDOWS";
    public static final String JBOSS_START_SCRIPT_KEY = "JBOSSSTARTSH";
    public static final String J2SE_START_SCRIPT_KEY = "J2SESTARTSH";
    public static final String TOMCAT_START_SCRIPT_KEY = "STARTUP_FILE";
    public static final String WEBLOGIC_START_SCRIPT_KEY = "WL_STARTSH";
    public static final String SERVER_TYPE_KEY = "SERVER_TYPE";
    public static final String JBOSS_SERVER_TYPE = "jboss";
    public static final String J2SE_SERVER_TYPE = "j2se";
    public static final String TOMCAT_SERVER_TYPE = "tomcat";
    public static final String WEBLOGIC_SERVER_TYPE = "wls";
    public static final String ORACLE_SERVER_TYPE = "oracle";
    public static final String WASCE_SERVER_TYPE = "wasce";
    public static final String SAP_SERVER_TYPE = "netweaver";
    public static final String JES_SERVER_TYPE = "sjsas";      
    public static final String JBOSS_INST_NAME_KEY = "JBOSSINST";
    public static final String TOMCAT_INST_NAME_KEY = "INST_DISPNAME";
    public static final String J2SE_INST_NAME_KEY = "J2SEINST";
    public static final String WEBLOGIC_INST_NAME_KEY = "WLINST";
    /**
     * The J2SE, JBoss and Tomcat end lines hold the same text, so any of them passed to addGC as
     * endline matches the same script lines.
     */
    public static final String J2SE_END_CONFIGURE_LINE = "*****Configurator of DC End";
    public static final String JBOSS_END_CONFIGURE_LINE = "*****Configurator of DC End";
    public static final String TOMCAT_END_CONFIGURE_LINE = "*****Configurator of DC End";
    /**
     * These marker texts are not matched directly: they are put into patterns after the instance
     * name and one or more asterisks, e.g. name "srv1" needs "srv1" followed by at least one '*'
     * and then the marker.
     */
    public static final String WEBLOGIC_BEGIN_CONFIGURE_LINE = "*************DC for Weblogic support--begin*************";
    public static final String WEBLOGIC_END_CONFIGURE_LINE = "**********DC for Weblogic support--end *****************";
    public static final String J2SE_OPTS_VARIABLE = "J2SE_JAVA_OPTS";
    public static final String JBOSS_OPTS_VARIABLE = "JAVA_OPTS";
    public static final String TOMCAT_OPTS_VARIABLE = "JAVA_OPTS";
    public static final String WEBLOGIC_OPTS_VARIABLE = "JAVA_OPTIONS";
    public static final String SERVER_HOME_KEY = "SERVER_HOME";
    public static final String WEBLOGIC_INST_PORT_KEY = "INST_WLPORT";
    public static final String WASCE_INST_NAME_KEY = "WASCEINST";

    public static final String STATE_FILE_NAME = "j2-FP0001.state";
    public static final String STATE_MARK_STRING = "patched";
    /**
     * Written as a REM or # comment line into scripts, and its presence in the content stops addGC
     * and addGCWebLogic from writing it again.
     */
    public static final String IFIX_VERSION_STRING = "6-1-0-0-TIV-ITCAMfJ2EE_MP-FP0001";
    public static final String FIXPACK2_VERSION_STRING = "6-1-0-TIV-ITCAMfJ2EE_MP-FP0002";
    public static final String FIXPACK3_VERSION_STRING = "6-1-0-TIV-ITCAMfJ2EE_MP-FP0003";
    /**
     * BACKUP_SUFIX and FP2_BACKUP_SUFIX hold the same text.
     */
    public static final String BACKUP_SUFIX = ".j2-FP0002.bak";
    public static final String FP2_BACKUP_SUFIX = ".j2-FP0002.bak";
    public static final String FP3_BACKUP_SUFFIX = ".j2-FP0003.bak";
    public static final String FP3_BACKUP_PREFIX = "j2-FP0003bak-";
    
    /**
     * Keys read from the version Properties by the rollback and version checks below.
     */
    public static final String PROBE_RELEASE_VERSION = "probe.release.version";
    public static final String PROBE_PTF_VERSION = "probe.ptf.version";
    public static final String PROBE_PATCH_LEVEL = "probe.patch.level";
    public static final String OPTIONAL_PARAM_CONFIG_FILE_NAME = "optional_config_params.properties";
    public static final String OPTIONAL_NEED_ITCAM_SPECIFY_GCLOG = "NEED_ITCAM_SPECIFY_GCLOG";
    public static final String OPTIONAL_NEED_ITCAM_SECURITY_POLICY = "NEED_ITCAM_SECURITY_POLICY"; 
    public static final String OPTIONAL_EXTRA_APPEND_LOGOPTS= "EXTRA_APPEND_LOGOPTS";      
    public static final String GC_LOG_FILE_KEY = "GC_LOGFILE";     
    
    /**
     * Loads the file into the caller's Properties, so keys already there are overwritten and
     * others are kept. A missing or unreadable file surfaces as UpdateException; a failure while
     * closing is only logged, so it cannot hide an exception from loading.
     */
    public final static void readProperties(Properties pEnv,File pFile) throws UpdateException{
    	FileInputStream fis = null;
    	try  {
    		fis = new FileInputStream(pFile);
            pEnv.load(fis);    		
    	}catch(IOException e) {
    		throw new UpdateException("error in setting properties!",e);
    	}finally {
    		if(fis!=null){
    			try{
    				fis.close();
    			}catch(IOException e) {
    				logger.error("error in setting properties!",e);
    			}
    		}
    	}
    }
    
    /**
     * Returns true when any non-comment line carries the GC log option for the vendor: the vendor
     * string, lowercased, picks -Xloggc:, -Xverbosegclog: or -Xverboselog:, and a vendor matching
     * none of the keywords always gives false. Example: the line JAVA_OPTS="$JAVA_OPTS
     * -Xloggc:/tmp/gc.log" returns true when the vendor selects -Xloggc:.
     */
    public static boolean isContainGC(String content, boolean isWin, String javaVendor){
    	boolean is = false;
    	
    	// Splits on "\n" only, unlike the other methods; a trailing "\r" stays on the line but
    	// does not affect the substring checks.
    	StringTokenizer st = new StringTokenizer(content,"\n");
    	String temp;
    	while(st.hasMoreTokens()){
    		temp = st.nextToken();
    		// Comment detection uses startsWith on the raw line, so a comment indented with spaces
    		// is not skipped.
    		if(isWin&&temp.toLowerCase().startsWith("rem")){
    			continue;
    		}
    		if(!isWin&&temp.startsWith("#")){
    			continue;
    		}
    		// Keywords are tried in a fixed order, so a vendor string that contains more than one
    		// keyword uses the first branch it matches.
    		if(javaVendor.toLowerCase().indexOf("sun")!=-1||javaVendor.toLowerCase().indexOf("hp")!=-1){
    			if(temp.indexOf("-Xloggc:")!=-1){
    				is = true;
    			}
    		}else if(javaVendor.toLowerCase().indexOf("ibm")!=-1){
    			if(temp.indexOf("-Xverbosegclog:")!=-1){
    				is = true;
    			}
    		}else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1){
    			if(temp.indexOf("-Xverboselog:")!=-1){
    				is = true;
    			}
    		}
    	}
    	
    	return is;
    }
    
    /**
     * Same check as isContainGC, but only inside the named instance's block when
     * WEBLOGIC_INST_NAME_KEY is set, and split on the platform line separator.
     */
    public static boolean isContainGCWebLogic(String content, boolean isWin, String javaVendor, Properties env){
    	boolean is = false;
    	
    	String instName = env.getProperty(WEBLOGIC_INST_NAME_KEY);
    	// With no instance name, or an empty one, the whole script is scanned.
    	if(instName!=null&&instName.length()>0){
    		content = getWebLogicContent(content, instName);
    	}
    	
    	StringTokenizer st = new StringTokenizer(content, System.getProperty("line.separator"));
    	String temp;
    	while(st.hasMoreTokens()){
    		temp = st.nextToken();
    		if(isWin&&temp.toLowerCase().startsWith("rem")){
    			continue;
    		}
    		if(!isWin&&temp.startsWith("#")){
    			continue;
    		}
    		if(javaVendor.toLowerCase().indexOf("sun")!=-1||javaVendor.toLowerCase().indexOf("hp")!=-1){
    			if(temp.indexOf("-Xloggc:")!=-1){
    				is = true;
    			}
    		}else if(javaVendor.toLowerCase().indexOf("ibm")!=-1){
    			if(temp.indexOf("-Xverbosegclog:")!=-1){
    				is = true;
    			}
    		}else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1){
    			if(temp.indexOf("-Xverboselog:")!=-1){
    				is = true;
    			}
    		}
    	}
    	
    	return is;
    }
    
    /**
     * Returns the lines of the WebLogic configuration block of the given instance,
     * from its begin marker line up to and including its end marker line.
     * @param content - the start script content.
     * @param instName - the WebLogic instance name.
     * @return - the lines of the instance's configuration block.
     */
    public static String getWebLogicContent(String content, String instName){
    	StringBuffer sb = new StringBuffer("");
    	StringTokenizer st = new StringTokenizer(content, System.getProperty("line.separator"));
    	String temp;
    	boolean isBegin = false;
    	// Trimming matters because the name is put into the pattern as is, and a stray space would
    	// have to appear in the script line.
    	instName = instName.trim();
    	String beginPatternStr = new StringBuffer().append(instName).append("\\*+").append(StringUtil.replace(WEBLOGIC_BEGIN_CONFIGURE_LINE,"\\*","\\\\*")).toString();
    	String endPatternStr = new StringBuffer().append(instName).append("\\*+").append(StringUtil.replace(WEBLOGIC_END_CONFIGURE_LINE,"\\*","\\\\*")).toString();
    	PatternCompiler compiler = new Perl5Compiler();
    	Pattern beginPattern = null;
    	Pattern endPattern = null;
		try{
    		// matcher.contains below is a substring search, so a marker line matches even with
    		// other text before or after the pattern.
    		beginPattern = compiler.compile(beginPatternStr);
    		endPattern = compiler.compile(endPatternStr);
		}catch(MalformedPatternException e){}
    	PatternMatcher matcher = new Perl5Matcher();
    	while(st.hasMoreTokens()){
    		temp = st.nextToken();
    		// The begin test runs before the append, so the begin line itself is part of the
    		// result.
    		if(matcher.contains(temp,beginPattern)){
    			isBegin = true;
    		}
    		// The end line is appended and the loop stops, so only the first matching block is
    		// returned. With no begin line the result is empty, and with a begin line but no end
    		// line it runs to the end of the content.
    		if(matcher.contains(temp,endPattern)){
    			isBegin = false;
    			sb.append(temp).append(System.getProperty("line.separator"));
    			break;
    		}
    		if(isBegin){
    			sb.append(temp).append(System.getProperty("line.separator"));
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * Builds a unique log file name by appending a unique string to the existing log file name,
     * so the temporary log file will NOT conflict with existing log files. 
     * @param gclog - the GC log file path.
     * @param uniqueString - an unique string.(such as current time stamp string)
     * @return - an unique temporary log file.
     */
    public static File getUniqueGCLogFile(String gclog,String uniqueString){
        // Inserts the unique string before the first dot of the file name and keeps the parent
        // directory; nothing is created on disk. Examples with "123": gc.log.1 gives gc-123.log.1,
        // gclog gives gclog-123, .gc gives -123.gc.
        File file = new File(gclog);
	    if(file.getParentFile() != null && 
	        !file.getParentFile().exists()){
	    }
	     
	    String origFileName = file.getName();
	    String tempFile = null;
	    String prefix = null;
	    String sufix = null;
	    if(origFileName.indexOf(".") != -1){
	    	prefix=origFileName.substring(0, origFileName.indexOf("."));
	    	sufix=origFileName.substring(origFileName.indexOf("."));
	    	tempFile=new StringBuffer().append(prefix).append("-").append(uniqueString).append(sufix).toString();	    		
	    }else{
	    	tempFile=new StringBuffer().append(origFileName).append("-").append(uniqueString).toString();
	    }
	    file = new File(file.getParentFile(),tempFile);
	    return file;
    }
    
   /**
    * Returns the script with a GC option line from gcString inserted directly above every line
    * that contains endline; the other lines are kept in order, except blank lines, which the
    * tokenizer drops.
    */
   public static String addGC(String tgtContent,File gclog, String javaVendor, String endline, String javaOpts, boolean isWin){
    	StringBuffer sb = new StringBuffer("");
    	StringTokenizer st = new StringTokenizer(tgtContent, System.getProperty("line.separator"));
    	String temp;
    	while(st.hasMoreTokens()){
    		temp = st.nextToken();
    		// The marker test looks at the whole original tgtContent, not the output being built,
    		// so every match gets the same decision.
    		if(temp.indexOf(endline)!=-1){
    			// The version marker goes above the inserted GC line only when the content does not
    			// already contain it. Every line containing endline gets its own GC line
    			// inserted before it.
    			if(tgtContent.indexOf(IFIX_VERSION_STRING)==-1){
					if (isWin) {
						sb.append("REM ").append(IFIX_VERSION_STRING).append(System.getProperty("line.separator"));
					} else {
						sb.append("# ").append(IFIX_VERSION_STRING).append(System.getProperty("line.separator"));
					}
    			}    	
				sb.append(gcString(gclog, javaVendor, javaOpts, isWin)).append(System.getProperty("line.separator"));
    		}
    		sb.append(temp).append(System.getProperty("line.separator"));
    	}
    	return sb.toString();    	
    }
    /**
     * Puts an IFIX_VERSION_STRING comment line directly after the instance's begin marker line;
     * despite its name, endPattern is built from the begin marker. The marker is added whether or
     * not the script already carries it.
     */
    public static String addVersionWebLogic(String content, boolean isWin, Properties env){
    	StringBuffer sb = new StringBuffer("");
    	StringTokenizer st = new StringTokenizer(content, System.getProperty("line.separator"));
    	String temp;
    	String instName = env.getProperty(WEBLOGIC_INST_NAME_KEY);
    	PatternCompiler compiler = new Perl5Compiler();
    	Pattern endPattern = null;
		try{
			endPattern = compiler.compile(new StringBuffer().append(instName).append("\\*+").append(StringUtil.replace(WEBLOGIC_BEGIN_CONFIGURE_LINE,"\\*","\\\\*")).toString());
		}catch(MalformedPatternException e){}
		
    	PatternMatcher matcher = new Perl5Matcher();
    	List temps = new ArrayList();
    	while(st.hasMoreTokens()){
    		temp = st.nextToken();
    		temps.add(temp);
    		if(matcher.contains(temp,endPattern)){
    			if(isWin){
    				temps.add("REM "+IFIX_VERSION_STRING);
    			}else{
    				temps.add("# "+IFIX_VERSION_STRING);    				
    			}
    		}
    	}
    	
    	for(int i=0;i<temps.size();i++){
    		temp = (String)temps.get(i);
			sb.append(temp).append(System.getProperty("line.separator"));
    	}
    	
    	return sb.toString();    	
    }  
    
    /**
     * Inserts a GC option line and the version marker inside the named instance's block, just
     * before that block's end marker line. The vendor found from the block's own text takes
     * precedence over the javaVendor argument; endline is not read.
     */
    public static String addGCWebLogic(String content, File gclog, String javaVendor, String endline, String javaOpts, boolean isWin, Properties env){
    	StringBuffer sb = new StringBuffer("");
    	// Splits on the line separator, like the other methods. The line separator is then
    	// added again when the lines are rebuilt.
    	StringTokenizer st = new StringTokenizer(content, System.getProperty("line.separator"));
    	String temp;
    	String instName = env.getProperty(WEBLOGIC_INST_NAME_KEY);
    	PatternCompiler compiler = new Perl5Compiler();
    	Pattern endPattern = null;
		try{
    		endPattern = compiler.compile(new StringBuffer().append(instName).append("\\*+").append(StringUtil.replace(WEBLOGIC_END_CONFIGURE_LINE,"\\*","\\\\*")).toString());
		}catch(MalformedPatternException e){}
		
    	PatternMatcher matcher = new Perl5Matcher();
    	List temps = new ArrayList();
    	// The instance block is taken from the unchanged content, so the vendor and version-marker
    	// checks see the block as it was before this method changes it.
    	String tempContent = getWebLogicContent(content, env.getProperty(WEBLOGIC_INST_NAME_KEY));
    	// A null result means the block carries no recognised keyword, and the caller's vendor is
    	// used.
    	String tempVendor = getWLSJavaVendor(tempContent);
    	javaVendor = tempVendor==null?javaVendor:tempVendor;
    	while(st.hasMoreTokens()){
    		temp = st.nextToken();
    		if(matcher.contains(temp,endPattern)){
    	    	String gcString = gcString(gclog, javaVendor, javaOpts, isWin);
        		// The GC line goes two places before the end of the lines collected so far, i.e.
        		// above the last two lines before the end marker. E.g. [a,b,c,d,e] becomes
        		// [a,b,c,gc,d,e]. With three lines or fewer collected no GC line is inserted,
        		// though the version marker may still be.
        		if(temps.size()>3){
    				temps.add(temps.size()-2,gcString);    				
    			}
    			// The version marker goes in only when the instance block does not already carry
    			// it. It goes just before the block's end line, inside the block.
    			if(tempContent.indexOf(IFIX_VERSION_STRING)==-1){
    				if(isWin){
    					temps.add("REM "+IFIX_VERSION_STRING);
    				}else{
    					temps.add("# "+IFIX_VERSION_STRING);
    				}
    			}    			
    		}
			temps.add(temp);    		
    	}
    	
    	for(int i=0;i<temps.size();i++){
    		temp = (String)temps.get(i);
			sb.append(temp).append(System.getProperty("line.separator"));
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Builds the text that appends the GC option to the javaOpts variable. Windows gives one line
     * such as set JAVA_OPTS=%JAVA_OPTS% -Xloggc:"C:\logs\gc.out". Other systems give
     * JAVA_OPTS="$JAVA_OPTS -Xloggc:/tmp/gc.out" followed by export JAVA_OPTS on a second line. A
     * vendor with no known keyword gets only the variable prefix.
     */
    private static String gcString(File gclog, String javaVendor, String javaOpts, boolean isWin){
		String gc_string="";
		// getAbsolutePath resolves a relative path against the working directory of this process,
		// not that of the script.
		String gc_file_name = gclog.getAbsolutePath();
		if(isWin){
			gc_string = new StringBuffer().append(gc_string).append("set ").append(javaOpts).append("=%").append(javaOpts).append("% ").toString();
			// On Windows only the path is quoted, so spaces in it do not split it into separate
			// options. On other systems the whole value is already inside double quotes.
			gc_file_name = new StringBuffer().append("\"").append(gc_file_name).append("\"").toString();
		}else{
			gc_string = new StringBuffer().append(gc_string).append(javaOpts).append("=\"$").append(javaOpts).append(" ").toString();
		}
		if(javaVendor.toLowerCase().indexOf("hp") !=-1||javaVendor.toLowerCase().indexOf("sun")!=-1){
			gc_string = new StringBuffer().append(gc_string).append("-Xloggc:").append(gc_file_name).toString();
		}else if(javaVendor.toLowerCase().indexOf("ibm")!=-1){
			gc_string = new StringBuffer().append(gc_string).append("-Xverbosegclog:").append(gc_file_name).append(" -verbose:gc").toString();
		}else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1){
			gc_string = new StringBuffer().append(gc_string).append("-verbosegc -Xverboselog:").append(gc_file_name).toString();
		}
		if(!isWin){
			// This string holds a line separator, so when a caller adds it as one line it becomes
			// two lines in the output.
			gc_string = new StringBuffer().append(gc_string).append("\"").append(System.getProperty("line.separator")).append("export ").append(javaOpts).toString();
		}    	
    	return gc_string;
    }
   
    /**
     * Drops every line that contains keyWord anywhere, not only whole-line matches, and rejoins
     * the rest with the line separator.
     */
    public static String removeLine(String content, String keyWord){
    	StringBuffer sb = new StringBuffer("");
    	StringTokenizer st = new StringTokenizer(content, System.getProperty("line.separator"));
    	String temp;
    	while(st.hasMoreTokens()){
    		temp = st.nextToken();
    		if(temp.indexOf(keyWord)==-1){
    			sb.append(temp).append(System.getProperty("line.separator"));
    		}

    	}
    	return sb.toString();
    }
    
    /**
     * Looks for the am_ name fragments in the content and returns the lowercase vendor keyword
     * that gcString and the GC checks recognise; the first fragment found in the fixed order wins,
     * and null means none was found.
     */
    public static String getWLSJavaVendor(String content){
    	String vendor = null;
    	if(content.indexOf("am_bea_")!=-1){
    		vendor = "jrockit";
    	}else if(content.indexOf("am_ibm_")!=-1){
    		vendor = "ibm";
    	}else if(content.indexOf("am_sun_")!=-1){
    		vendor = "sun";
    	}else if(content.indexOf("am_hp_")!=-1){
    		vendor = "hp";
    	}
    	
    	return vendor;
    }
    
    /**
     * Outcomes: PTF missing gives false, PTF "1" gives false, PTF "0" with a non-empty patch level
     * gives false, and any other case, such as "0" with no patch level or "2", gives true.
     */
    public static boolean isRollbackJVMTISettings(Properties versionProp){
    	boolean result = false;
    	String releaseVersion = versionProp.getProperty(PROBE_RELEASE_VERSION);
    	String ptfVersion = versionProp.getProperty(PROBE_PTF_VERSION);
    	String patchLevel = versionProp.getProperty(PROBE_PATCH_LEVEL);
    	logger.info("The previous version infos before installing the fixpack is: ",new Object[]{releaseVersion,ptfVersion,patchLevel});
    	if(ptfVersion != null) {
    		if (ptfVersion != null && ptfVersion.equals("1")) {
    			result = false;
    		} else if(ptfVersion.equals("0")&& patchLevel != null && !patchLevel.equals("")) {
    			result = false;
    		} else {
    			result = true;
    		}    		
    	}
		return result;
    }
    
    /**
     * A missing PTF gives false. Any PTF other than "1" gives true, and so does PTF "1" when the
     * patch level has none of the three digits. E.g. PTF "1" with patch "15" gives false, and with
     * patch "10" gives true.
     */
    public static boolean isRollbackChangingHashPropName(Properties versionProp){
    	boolean result = false;
    	String ptfVersion = versionProp.getProperty(PROBE_PTF_VERSION);
    	String patchLevel = versionProp.getProperty(PROBE_PATCH_LEVEL);
    	if(ptfVersion!= null) {
    		// PTF 1 with a patch level containing the digit 5, 6 or 7 anywhere does not roll back.
    		// PTF 1 without a patch level rolls back.
    		if (ptfVersion.equals("1") && patchLevel != null
    				&& (patchLevel.indexOf("5") != -1 || patchLevel.indexOf("6") != -1 || patchLevel
    						.indexOf("7") != -1)) {
    			result = false;
    		} else {
    			result = true;
    		}    		
    	}
		
    	return result;
    }
  
    /**
     * True when the PTF is missing, blank, "0" or "1" after trimming; e.g. " 2 " gives false.
     */
    public static boolean isPreviousVersionLowerFP2(Properties versionProp){
    	boolean result = false;
    	String ptfVersion = versionProp.getProperty(PROBE_PTF_VERSION);
    	if(null == ptfVersion || ptfVersion.trim().equals("")
    			|| ptfVersion.trim().equals("0")
    			|| ptfVersion.trim().equals("1")) {
    		result = true;
    	}
    	return result;
    }  
    
    /**
     * Revises each line so that, on Windows, the GC log option's file name is put
     * into double quotes when it contains spaces.
     * @param tgtContent - the script content.
     * @return - the revised content.
     */
    public static String reviseGC(String tgtContent, String javaVendor,boolean isWin) {
		// Blank lines are dropped and each remaining line gets a separator added, as in the other
		// line rewriters.
		StringBuffer sb = new StringBuffer("");
		StringTokenizer st = new StringTokenizer(tgtContent,System.getProperty("line.separator"));
		while(st.hasMoreTokens()){
			String temp = st.nextToken();
			temp = addDoubleQuoteForGC(temp, javaVendor, isWin);
			sb.append(temp).append(System.getProperty("line.separator"));
		}
		return sb.toString();
	}
    
    /**
     * Checks whether a token is a JVM option: tokens starting with '-', '"-' or '%' are treated as JVM options.
     * For example, "-Xloggc:%tmp%\out.gc"
     * @param str - the token to check.
     * @return - true if the token is a JVM option.
     */
    private static boolean isJVMSettings(String str){
        // An empty token, which split(" ") yields for each run of two spaces, returns false here
        // and so is treated as part of a file name.
        if(str.startsWith("%") || str.startsWith("\"-") || str.startsWith("-")){
        	return true;
        }else{
            return false;			
        }
    }
    
    /**
     * A vendor that matches no keyword keeps the default -Xloggc: key.
     */
    private static String addDoubleQuoteForGC(String jvmString,String javaVendor,boolean isWin) {
		String gcKeyString = "-Xloggc:";
        if(javaVendor.toLowerCase().indexOf("sun")!=-1||javaVendor.toLowerCase().indexOf("hp")!=-1){
        	gcKeyString = "-Xloggc:";
        }else if(javaVendor.toLowerCase().indexOf("ibm")!=-1){
        	gcKeyString = "-Xverbosegclog:";
        }else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1){
        	gcKeyString = "-Xverboselog:";
        }
        
		int index = jvmString.indexOf(gcKeyString);

		// No GC option on this line, nothing to revise
		if(index == -1) {
			return jvmString;
		}

		// Rewrites only on Windows and only when the key is not already followed by a quote, so
		// running reviseGC twice does not add more quotes.
		if( isWin && jvmString.indexOf(new StringBuffer().append(gcKeyString).append("\"").toString())==-1) {
			StringBuffer subBuf = new StringBuffer(jvmString.substring(0, index));
			
			// From the key onward, the line is cut at single spaces; the text before the key is
			// copied unchanged.
			String[] strArray = jvmString.substring(index).split(" ");
			boolean need_double_quote = false;
			
			for(int i = 0 ; i< strArray.length ; i++) {
			  // A token that does not look like an option continues the log file name that came
			  // after a space.
			  if( !isJVMSettings(strArray[i]) ) {
				// the GC log file name continues after a space, so it needs double quotes
				need_double_quote = true;
				subBuf.append(strArray[i]).append(" ");
				continue;
			  }
			  
			  // The GC log file name contains spaces: add a double quote after the GC option key
			  int j = i +1;
			  // Only the key token itself (i == 0) can get the opening quote, and only when the
			  // next token continues the file name; the i < length-1 check keeps j inside the
			  // array.
			  if(i == 0 && i < strArray.length-1 && !isJVMSettings(strArray[j])){
			    strArray[i] = strArray[i].replaceAll(gcKeyString,new StringBuffer().append(gcKeyString).append("\"").toString());
			  }
			  
			  // once need_double_quote is set, replace the trailing space of the file name with a closing quote
			  if(need_double_quote) {
			  
			    // Closes the file name: the space after its last part is replaced by a quote and a
			    // space before the next option. Trace: -Xloggc:c:\program files\gc.out -Xmx gives
			    // -Xloggc:"c:\program files\gc.out" -Xmx followed by a space.
			    subBuf.replace(subBuf.length()-1,subBuf.length(),"\" ");
			    subBuf.append(strArray[i]).append(" ");
			  } else {
			  // Default case,just concat the JVM option.
				subBuf.append(strArray[i]).append(" ");
			  }
			  
			  // Reset after each option, so a later option with no continuation before it is not
			  // preceded by another closing quote.
			  need_double_quote = false;
			}
			if(need_double_quote) {
			  // The line ended inside the file name, so the trailing space is trimmed and the
			  // quote closes the name at the end of the line.
			  jvmString = new StringBuffer().append(subBuf.toString().trim()).append("\"").toString();
			} else {
			  // When the last token is an option, the rebuilt text keeps one trailing space after
			  // it.
			  jvmString = subBuf.toString();
			}
		}  
		return jvmString;
    }
    
    /**
     * Prints reviseGC results for sample Windows lines, with and without spaces in the log path,
     * using the vendor keyword that selects -Xloggc:.
     */
    public static void main(String[] args){
    	System.out.println(reviseGC("-Xversion -Dyy=xx -Ddd=ee -Xloggc:c:\\program  files\\xx yy\\gc.out \"-Dmx","sun",true));
    	// The embedded \n only acts as a line break in reviseGC where the line separator is \n.
    	System.out.println(reviseGC("SET %JAVA_OPTIONS% -Xloggc:c:\\program files\\xx yy\\gc.out \nset -Dmx","sun",true));
    	System.out.println(reviseGC("-Ddd=ee -Xloggc:c:\\program files\\xx yy\\gc.out %Dmx","sun",true));
    	System.out.println(reviseGC("-Ddd=ee -Xloggc:c:\\program files\\xx yy\\gc.out -Xmx","sun",true));
    	System.out.println(reviseGC("-Ddd=ee -Xloggc:c:\\program files\\xx yy\\gc.out \"-Xmx","sun",true));
    	System.out.println(reviseGC("-Ddd=ee -Xloggc:c:\\program files\\xx yy\\gc.out -verbose:class","sun",true));
    	System.out.println(reviseGC("-Ddd=ee -Xloggc:c:\\programfiles\\yyxx\\gc.out","sun",true));
    	System.out.println(reviseGC("SET %JAVA_OPTIONS%  -Xloggc:c:\\programfiles\\yyxx\\gc.out","sun",true));
    	System.out.println(reviseGC("SET %JAVA_OPTIONS%  -Xloggc:c:\\programfiles\\yyxx\\gc.out -verbose:class","sun",true));
        System.out.println(reviseGC("-Xversion -Dyy=xx -Ddd=ee -Xloggc:c:\\programfiles\\xxyy\\gc.out \"-Dmx","sun",true));
        System.out.println(reviseGC("SET %JAVA_OPTIONS% -Xloggc:c:\\programfiles\\xxyy\\gc.out \nset -Dmx","sun",true));
    }
  /**
   * Looks up a class by name, turning a ClassNotFoundException into a NoClassDefFoundError.
   * @param clstr the class name to lookup
   * @return the Class
   * @throws NoClassDefFoundError - if the class could not be found       
   */  
  static Class classForName(String clstr)   
  {  
    try 
    { 
      return Class.forName(clstr); 
    } 
    catch (ClassNotFoundException cnfe) 
    {
      // Turning the checked exception into an Error lets this be called from the static logger
      // initializer, which cannot throw checked exceptions.
      throw new NoClassDefFoundError(cnfe.getMessage());
    }  
  }  
  
}
