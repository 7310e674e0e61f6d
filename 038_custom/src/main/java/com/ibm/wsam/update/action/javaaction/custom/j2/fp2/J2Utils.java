/*
 * Helpers for an update step that edits server start scripts to add garbage-collection logging
 * options. Scripts are handled as whole strings that are split into lines, checked or rewritten,
 * and joined again with the platform line separator. The check methods look for a vendor-specific
 * GC-log flag. The insert methods write a shell assignment built by gcString, plus a version
 * comment, next to marker lines; for the instance-block variants, the lines come from a named
 * block found with ORO Perl5 regexes. readProperties fills a caller-owned Properties object from
 * which the instance name is read later, and two predicates turn probe version properties into
 * rollback decisions.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2;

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
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" +
    "5724-N95\n\n" +
    "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
    public static final String ID      = "@(#)77 1.5 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/J2Utils.java, am_installer, itcam61, 20070903071903 7/18/07 21:47:03";
    public static final String MAINT   = "@(#)";

    
    private static Logger logger = Logger.get(J2Utils.class);
    public static final String JAVA_VERSION_KEY = "JAVA_VERSION";
    public static final String JBOSS_START_SCRIPT_KEY = "JBOSSSTARTSH";
    public static final String J2SE_START_SCRIPT_KEY = "J2SESTARTSH";
    public static final String TOMCAT_START_SCRIPT_KEY = "STARTUP_FILE";
    public static final String WEBLOGIC_START_SCRIPT_KEY = "WL_STARTSH";

    public static final String SERVER_TYPE_KEY    = "SERVER_TYPE";
    
    public static final String  JBOSS_SERVER_TYPE = "jboss";
    public static final String  J2SE_SERVER_TYPE = "j2se";
    public static final String  TOMCAT_SERVER_TYPE = "tomcat";
    public static final String  WEBLOGIC_SERVER_TYPE = "wls";
    public static final String ORACLE_SERVER_TYPE = "oracle";
    public static final String WASCE_SERVER_TYPE = "wasce";
    public static final String SAP_SERVER_TYPE = "netweaver";
                        
    public static final String JBOSS_INST_NAME_KEY = "JBOSSINST";
    public static final String TOMCAT_INST_NAME_KEY = "INST_DISPNAME";
    public static final String J2SE_INST_NAME_KEY = "J2SEINST";
    public static final String WEBLOGIC_INST_NAME_KEY = "WLINST";     
    
    /**
     * The end markers for these three server types are identical, so addGC finds any of them with
     * a plain substring test.
     */
    public static final String J2SE_END_CONFIGURE_LINE = "*****Configurator of DC End";
    public static final String JBOSS_END_CONFIGURE_LINE = "*****Configurator of DC End";
    public static final String TOMCAT_END_CONFIGURE_LINE = "*****Configurator of DC End";
    /**
     * The begin and end markers are not matched alone: the instance-block methods build regexes of
     * the form instance name, one or more asterisks, then the marker with its asterisks escaped.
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
    public static final String IFIX_VERSION_STRING = "6-1-0-0-TIV-ITCAMfJ2EE_MP-FP0001";
    public static final String FIXPACK2_VERSION_STRING = "6-1-0-TIV-ITCAMfJ2EE_MP-FP0002";
    public static final String BACKUP_SUFIX = ".j2-FP0002.bak";
    public static final String PROBE_RELEASE_VERSION = "probe.release.version";
    public static final String PROBE_PTF_VERSION = "probe.ptf.version";
    public static final String PROBE_PATCH_LEVEL = "probe.patch.level";
    
    public static final String OPTIONAL_PARAM_CONFIG_FILE_NAME = "optional_config_params.properties";    
    public static final String OPTIONAL_NEED_ITCAM_SPECIFY_GCLOG = "NEED_ITCAM_SPECIFY_GCLOG";
    public static final String OPTIONAL_NEED_ITCAM_SECURITY_POLICY = "NEED_ITCAM_SECURITY_POLICY";
    public static final String OPTIONAL_EXTRA_APPEND_LOGOPTS = "EXTRA_APPEND_LOGOPTS";    
    public static final String GC_LOG_FILE_KEY="GC_LOGFILE";
    

    /**
     * Loads the file into env, so keys already present are overwritten and other entries are kept.
     * A missing or unreadable file raises UpdateException. A failure while closing is only logged,
     * so a load that already succeeded is not undone.
     */
    public static final  void readProperties(Properties env,File file ) throws UpdateException{
        FileInputStream fis=null;
        try{

          fis= new FileInputStream(file);
          env.load(fis);

        }catch(IOException e){
          throw new UpdateException("error in setting properties!", e);
        }finally{
          if(fis!=null){
            try{
              fis.close();
            }catch(IOException e){
              logger.error("error in setting properties!", e);
            }

          }

    }

  }//end readProperties

    /**
     * Returns true if any line that is not a comment contains the GC-log flag for the vendor. The
     * vendor string is matched case-insensitively against substrings in a fixed order, and the
     * first match picks the flag. An unrecognised vendor always gives false.
     */
    public static boolean isContainGC(String content, boolean isWin,String javaVendor){
        boolean is=false;
        StringTokenizer st=new StringTokenizer(content,"\n");
        String temp;
        while(st.hasMoreTokens()){
            temp=st.nextToken();
            // Leading blanks are not stripped, so an indented comment line is still scanned. On
            // Windows, any line whose first three letters are "rem" in any case is skipped.
            if((isWin&& temp.toLowerCase().startsWith("rem")) || (!isWin && temp.startsWith("#"))){
                continue;
            }
            // The scan does not stop at the first hit. Later lines can only set the result, never
            // clear it.
            if(javaVendor.toLowerCase().indexOf("sun")!=-1 || javaVendor.toLowerCase().indexOf("hp")!=-1){
                if(temp.indexOf("-Xloggc:") !=-1){
                    is=true;
                }

            }else if( javaVendor.toLowerCase().indexOf("ibm")!=-1){
                if(temp.indexOf("-Xverbosegclog:")!=-1 ){
                    is=true;
                }

            }
            else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1 ){
                if(temp.indexOf("-Xverboselog:")!=-1  ){
                    is=true;
                }

            }

        }
        return is;
    }
    /**
     * Same test as isContainGC, but when an instance name is configured only that instance's block
     * is scanned. If the block is not found, the scanned text is empty and the result is false.
     */
    public static boolean isContainGCWebLogic(String content, boolean isWin,String javaVendor,Properties env){
        boolean is=false;
        String instName=env.getProperty(J2Utils.WEBLOGIC_INST_NAME_KEY);
        if((instName!=null) && (instName.length()>0)){
        	content=getWebLogicContent(content,instName);
        }
        // StringTokenizer treats the separator as a set of characters. With a "\r\n" separator,
        // both characters split lines and empty lines produce no token.
        StringTokenizer st=new StringTokenizer(content,System.getProperty("line.separator"));
        String temp;
        while(st.hasMoreTokens()){
            temp=st.nextToken();
            if((isWin&& temp.toLowerCase().startsWith("rem")) || (!isWin && temp.startsWith("#"))){
                continue;
            }
            if(javaVendor.toLowerCase().indexOf("sun")!=-1 || javaVendor.toLowerCase().indexOf("hp")!=-1){
                if(temp.indexOf("-Xloggc:") !=-1){
                    is=true;
                }

            }else if( javaVendor.toLowerCase().indexOf("ibm")!=-1){
                if(temp.indexOf("-Xverbosegclog:")!=-1 ){
                    is=true;
                }

            }
            else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1 ){
                if(temp.indexOf("-Xverboselog:")!=-1  ){
                    is=true;
                }

            }

        }
        return is;
    }
    /**
     * Collects the lines of one instance block, from the first line matching the begin pattern
     * through the first line matching the end pattern, both included. Without a begin match, only
     * the end line is returned. Without an end match, collection runs to the end of the content.
     */
    public static String getWebLogicContent(String content,String instName){
        StringBuffer sb=new StringBuffer("");
        StringTokenizer st=new StringTokenizer(content,System.getProperty("line.separator"));
        String temp;
        boolean isBegin=false;
        // Trimming means a name read with stray spaces still matches the marker line.
        instName=instName.trim();
        //add escape character for * char
        String beginPatternStr=new StringBuffer().append(instName)
                                .append("\\*+")
                                .append(StringUtil.replace(J2Utils.WEBLOGIC_BEGIN_CONFIGURE_LINE,"\\*","\\\\*")).toString();
        String endPatternStr=new StringBuffer().append(instName)
                                .append("\\*+")
                                .append(StringUtil.replace(J2Utils.WEBLOGIC_END_CONFIGURE_LINE,"\\*","\\\\*")).toString();
        PatternCompiler compiler = new Perl5Compiler();
        Pattern beginPattern=null;
        Pattern endPattern=null;
        try{
            beginPattern = compiler.compile(beginPatternStr);
            endPattern= compiler.compile(endPatternStr);
        }catch(MalformedPatternException  e ){

        }
        PatternMatcher matcher = new Perl5Matcher();
        while(st.hasMoreTokens()){
            temp=st.nextToken();
            // The begin test runs before the end test, so a line matching both is appended once
            // and ends the block.
            if(matcher.contains(temp,beginPattern)){
            	isBegin=true;
            }
            if(matcher.contains(temp,endPattern)){
            	isBegin=false;
            	sb.append(temp).append(System.getProperty("line.separator"));
            	// Only the first block is returned; later blocks for the same instance are
            	// ignored.
            	break;
            }
            if(isBegin){
            	sb.append(temp).append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }
    /**
     * Puts "-" plus uniqueString before the first dot of the file name and keeps the parent
     * directory. Only a File is built; nothing is created on disk.
     */
    public static File getUniqueGCLogFile(String gclog,String uniqueString) {
        File file=new File(gclog);
        if ((file.getParentFile()!= null) && (!file.getParentFile().exists())) {

        }
        String origFileName=file.getName();
        String tempFile=null;
        // Example: "/logs/gc.log.1" with "srv1" gives "/logs/gc-srv1.log.1". "gc" with no dot
        // gives "gc-srv1", and ".gc" gives "-srv1.gc".
        if(origFileName.indexOf(".")!=-1){
            String prefix=origFileName.substring(0,origFileName.indexOf("."));
            String sufix=origFileName.substring(origFileName.indexOf("."));
            tempFile=new StringBuffer().append(prefix)
                                       .append("-")
                                       .append(uniqueString)
                                       .append(sufix)
                                       .toString();
        }else{
            tempFile=new StringBuffer().append(origFileName)
                                       .append("-")
                                       .append(uniqueString)
                                       .toString();
        }
        // A bare file name has a null parent, so the result is relative to the working directory.
        file=new File(file.getParentFile(),tempFile);
        return file;
    }
    /**
     * Inserts the GC option line before every line that contains endline, so one marker gives one
     * insertion. The version comment is written only when the content does not yet hold the
     * fix-pack marker. Blank lines are dropped on output.
     */
    public static String addGC(String content, File gclog, String javaVendor, String endline, String javaOpts,boolean isWin){

        StringBuffer sb=new StringBuffer("");
        StringTokenizer st=new StringTokenizer(content,System.getProperty("line.separator"));
        String temp;
        while(st.hasMoreTokens()){
            temp=st.nextToken();
            if(temp.indexOf(endline)!=-1){
                // The check reads the unchanged original content. If the marker is absent and
                // there are two end lines, two version comments are written.
                if(content.indexOf(IFIX_VERSION_STRING)==-1){
                    if(isWin){
                        sb.append("REM ").append(IFIX_VERSION_STRING).append(System.getProperty("line.separator"));
                    }else{
                        sb.append("# ").append(IFIX_VERSION_STRING).append(System.getProperty("line.separator"));
                    }
                }
                // On Unix the generated text already holds a line break and an export line, so two
                // lines go in before the marker.
                sb.append(gcString(gclog,javaVendor,javaOpts,isWin)).append(System.getProperty("line.separator"));
            }
            sb.append(temp).append(System.getProperty("line.separator"));
        }
        return sb.toString();
    }
    /**
     * Adds a version comment directly after each line that matches the instance's begin marker.
     * Every other line is copied unchanged, apart from blank lines, which the tokenizer drops.
     */
    public static String addVersionWebLogic(String content,boolean isWin,Properties env){
        StringBuffer sb=new StringBuffer("");
        StringTokenizer st=new StringTokenizer(content,System.getProperty("line.separator"));
        String temp;
        String instName=env.getProperty(WEBLOGIC_INST_NAME_KEY);
        PatternCompiler compiler = new Perl5Compiler();
        Pattern endPattern=null;
        try{
            // Despite the variable name, this pattern is built from the begin marker, which places
            // the comment at the top of the block.
            endPattern= compiler.compile(new StringBuffer().append(instName)
                                                           .append("\\*+")
                                                           .append(StringUtil.replace(J2Utils.WEBLOGIC_BEGIN_CONFIGURE_LINE,"\\*","\\\\*"))
                                                           .toString());
        }catch(MalformedPatternException  e ){

        }
        PatternMatcher matcher = new Perl5Matcher();
        List temps = new ArrayList();
        while(st.hasMoreTokens()){
            temp=st.nextToken();
            temps.add(temp);
			if(matcher.contains(temp,endPattern)){	
				if(isWin){
                    temps.add("REM "+IFIX_VERSION_STRING);
                }else{
                	temps.add("# "+IFIX_VERSION_STRING);
                }	
           }
        }
        for(int i = 0; i < temps.size(); i++){
        	temp = (String)temps.get(i);
        	sb.append(temp).append(System.getProperty("line.separator"));
        }      
        return sb.toString();
    }
    /**
     * Places the GC assignment a little above the instance's end line and the version comment just
     * before that end line. The vendor found in the block's own markers takes priority over the
     * javaVendor argument.
     */
    public static String addGCWebLogic(String content, File gclog, String javaVendor, String endline, String javaOpts,boolean isWin,Properties env){
        StringBuffer sb=new StringBuffer("");
        StringTokenizer st=new StringTokenizer(content,"\r\n");
        String temp;
        String gcString;
        String instName=env.getProperty(J2Utils.WEBLOGIC_INST_NAME_KEY);
        PatternCompiler compiler = new Perl5Compiler();
        Pattern endPattern=null;
        try{
            endPattern= compiler.compile(new StringBuffer().append(instName).append("\\*+").append(StringUtil.replace(WEBLOGIC_END_CONFIGURE_LINE,"\\*","\\\\*")).toString());
        }catch(MalformedPatternException  e ){

        }
        PatternMatcher matcher = new Perl5Matcher();
        List temps = new ArrayList();
        // The block is extracted from the original content once. It serves both the vendor lookup
        // and the check for an existing fix-pack marker.
        String tempContent=J2Utils.getWebLogicContent(content,env.getProperty(WEBLOGIC_INST_NAME_KEY));
        String tempVendor = getWLSJavaVendor(tempContent);
        javaVendor = (tempVendor == null) ? (javaVendor) : (tempVendor);
        // Splits on "\r" and "\n", so no line keeps its "\r" before the platform separator is
        // appended.
        while(st.hasMoreTokens()){
            temp=st.nextToken();
        	if(matcher.contains(temp,endPattern)){            		
            			gcString=gcString(gclog,javaVendor,javaOpts,isWin);
            			// The GC line goes in ahead of the last two lines read so far. Example:
            			// with A, B, C, D, E before the end line, the size is 5, so it goes at
            			// index 3, giving A, B, C, GC, D, E. If three or fewer lines came first,
            			// no GC line is added.
            			if(temps.size()>3){
            				temps.add(temps.size()-2,gcString);
            			}            				
            		
            		// The version comment is placed just before the instance block's end line. It
            		// is skipped when the instance block already carries the fix-pack marker,
            		// which keeps repeated runs from adding it twice.
            		if (tempContent.indexOf(IFIX_VERSION_STRING) == -1) {
                        if (isWin) {
                            temps.add("REM " + IFIX_VERSION_STRING);
                        } else {
                            temps.add("# " + IFIX_VERSION_STRING);
                        }
            		}
            	}  

            // The end line is added after any inserted lines, so those lines stay above it.
            temps.add(temp);    
        }
        for(int i = 0; i < temps.size(); i++){
        	temp = (String)temps.get(i);
        	sb.append(temp).append(System.getProperty("line.separator"));
        }   
        return sb.toString();
    }






    /**
     * Builds the script line that appends the GC flags to the javaOpts variable. With javaOpts
     * "JAVA_OPTS" and gclog "/tmp/gc.log", Windows gives set JAVA_OPTS=%JAVA_OPTS% followed by the
     * flag. Unix gives JAVA_OPTS="$JAVA_OPTS -Xloggc:/tmp/gc.log", then an export JAVA_OPTS line.
     */
    private static String gcString(File gclog,String javaVendor,String javaOpts,boolean isWin){
        String string="";

        if(isWin){
            string=new StringBuffer().append(string).append("set ").append(javaOpts).append("=%").append(javaOpts).append("% ").toString();
        }else{
            string=new StringBuffer().append(string).append(javaOpts).append("=\"$").append(javaOpts).append(" ").toString();
        }
        // The vendor substrings are tested in the same order as in isContainGC, so the flag
        // written is the one that check looks for. An unknown vendor leaves only the assignment,
        // with no flag.
        if((javaVendor.toLowerCase().indexOf("hp")!=-1 || javaVendor.toLowerCase().indexOf("sun")!=-1)){
            string=new StringBuffer().append(string).append("-Xloggc:").append(gclog.getAbsolutePath()).toString();
        }else if( javaVendor.toLowerCase().indexOf("ibm")!=-1){

            string=new StringBuffer().append(string).append("-Xverbosegclog:").append(gclog.getAbsolutePath()).append(" -verbose:gc").toString();
        }
        else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1 ){
                     string=new StringBuffer().append(string).append("-verbosegc -Xverboselog:").append(gclog.getAbsolutePath()).toString();
        }
        // The closing quote is added after the flag, so a Unix result with an unknown vendor is
        // still well-formed.
        if(!isWin){
            string=new StringBuffer().append(string).append("\"").append(System.getProperty("line.separator")).append("export ").append(javaOpts).toString();
        }
        return string;
    }

    //returns the GC log JVM options for the given vendor, or null for an unknown vendor
    public static String gcString(String javaVendor,File gclog){
        String string = null;
        
        if((javaVendor.toLowerCase().indexOf("hp")!=-1 || javaVendor.toLowerCase().indexOf("sun")!=-1)){
            string=new StringBuffer().append("-Xloggc:").append(gclog.getAbsolutePath()).toString();
        }else if( javaVendor.toLowerCase().indexOf("ibm")!=-1){

            string=new StringBuffer().append("-Xverbosegclog:").append(gclog.getAbsolutePath()).append(" -verbose:gc").toString();
        }
        else if(javaVendor.toLowerCase().indexOf("jrockit")!=-1 ){
                     string=new StringBuffer().append("-verbosegc -Xverboselog:").append(gclog.getAbsolutePath()).toString();
        }

        return string;
    }//end gcString
    
    /**
     * Drops every line containing keyWord, and blank lines as well. An empty keyWord occurs in
     * every line, so the result is an empty string.
     */
    public static String removeLine(String content,String keyWord){
        StringBuffer sb=new StringBuffer("");
        StringTokenizer st=new StringTokenizer(content,System.getProperty("line.separator"));
        String temp;
        while(st.hasMoreTokens()){
            temp=st.nextToken();
            if(temp.indexOf(keyWord)==-1){
                sb.append(temp).append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }

    /**
     * Infers the JVM vendor from marker prefixes in an instance block, testing them in a fixed
     * order so the first one found wins. It returns a token that the vendor checks in this class
     * recognise, or null so the caller keeps its own vendor.
     */
    public static String getWLSJavaVendor(String content){
    	String vendor = null;
    	
    	if(content.indexOf("am_bea_") != -1){
    		vendor = "jrockit";
    	}else if(content.indexOf("am_ibm_") != -1){
    		vendor = "ibm";
    	}else if(content.indexOf("am_sun_") != -1){
    		vendor = "sun";
    	}else if(content.indexOf("am_hp_") != -1){
    		vendor = "hp";
    	}    	

    	return vendor;
    }
    
    
    /**
     * The result is false when the PTF version is missing, when it is "1", or when it is "0" with
     * a non-empty patch level. Any other case is true, for example "0" with no patch level, or
     * "2".
     */
    public static boolean isRollbackJVMTISettings(Properties versionProp) {
    	boolean result = false;
    	String releaseVersion = versionProp.getProperty(J2Utils.PROBE_RELEASE_VERSION);
    	String ptfVersion = versionProp.getProperty(J2Utils.PROBE_PTF_VERSION);
    	String patchLevel = versionProp.getProperty(J2Utils.PROBE_PATCH_LEVEL);
    	
    	// The three values are logged before the decision, even when they are null.
    	logger.info("The previous version infos before installing the FP2 is: ",
    			    new Object[]{releaseVersion,ptfVersion,patchLevel});
    	
    	if (ptfVersion != null) {
			if (ptfVersion != null && ptfVersion.equals("1")) {
				result = false;
			} else if (ptfVersion.equals("0")
					&& (patchLevel != null && !patchLevel.equals(""))) {
				result = false;
			} else {
				result = true;
			}
    	}
 
    	return result;
    }
    
    /**
     * The result is false when the PTF version is missing, or when it is "1" and the patch level
     * contains the digit 5, 6 or 7. Otherwise it is true.
     */
    public static boolean isRollbackChangingHashPropName(Properties versionProp) {
    	boolean result = false;
    	String ptfVersion = versionProp.getProperty(J2Utils.PROBE_PTF_VERSION);
    	String patchLevel = versionProp.getProperty(J2Utils.PROBE_PATCH_LEVEL);
    	
    	if (ptfVersion != null) {
			// This is a containment test, not a numeric one. Patch level "15" or "17" gives false,
			// while "8" or "10" gives true.
			if (ptfVersion.equals("1") && patchLevel != null
					&& (patchLevel.indexOf("5") != -1 || patchLevel
							.indexOf("6") != -1 || patchLevel.indexOf("7") != -1)) {
				result = false;
			} else {
				result = true;
			}
    	}
 
    	return result;    	
    }


} //end class
