/*
 * Rewrites launch-script text inside blocks framed by a begin and an end marker line that carry
 * the instance name stored in env under WLINST. replaceTextWebLogic walks the text line by line,
 * gathers each block and passes it to replaceText_J2. replaceText_J2 first has replaceXrun turn an
 * -Xrunam option into an -agentlib option, then drops jiti.jar classpath entries and three
 * probe-injector -D properties. Pattern work uses Apache ORO Perl5 patterns, and global
 * substitutions go through StringUtil.replace.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2;

import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class ScriptsUtils {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n"
            + "5724-N95\n\n"
            + "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."
            + "\n\n";

    public static final String ID = "@(#)82 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/ScriptsUtils.java, am_installer, itcam61, 20070903071903 5/24/07 07:01:36";

    public static final String MAINT = "@(#)";
    
    public static final String WEBLOGIC_INST_NAME_KEY = "WLINST";

    /**
     * 判断是否是windows平台
     * 
     * @return true if on windows os
     */
    private static final boolean isOnWindows() {
        final String osName = System.getProperty("os.name");
        return osName.toLowerCase().indexOf("windows") != -1;
    }

    /**
     * 找到指定WebLogic实例的标识部分,并替换其中内容为J2的<br />
     * <p>
     * 
     * @param text
     * @param env
     * @return String
     */
    public static String replaceTextWebLogic(String text,Properties env) {
        StringBuffer result=new StringBuffer("");
        boolean beginContent=false;
        StringBuffer tempContent=new StringBuffer("");
        // Every character of line.separator is a delimiter and runs of delimiters count as one, so
        // empty lines give no token and are absent from the result.
        StringTokenizer stk=new StringTokenizer(text,System.getProperty("line.separator"));
        String instName=env.getProperty(WEBLOGIC_INST_NAME_KEY);
        // With no instance name no block can be located, so the text comes back unchanged, blank
        // lines included.
        if (instName==null || instName.length()==0){
        	result.append(text);
        	return result.toString();
        }
        instName=instName.trim();
        
        // The begin pattern is the trimmed instance name, at least one asterisk, then the marker
        // text after StringUtil.replace has rewritten each of its asterisks; contains() accepts a
        // match anywhere in a line.
        String beginPatternStr=instName 
                        + "\\*+"
                        + StringUtil.replace(
                                "*************DC for Weblogic support--begin*************", 
                                "\\*", 
                                "\\\\*"); 
        String endPatternStr = instName 
                        + "\\*+"
                        + StringUtil.replace(
                                "**********DC for Weblogic support--end *****************", 
                                "\\*", 
                                "\\\\*"); 
        PatternCompiler compiler = new Perl5Compiler();
        Pattern beginPattern=null;
        try {
			beginPattern = compiler.compile(beginPatternStr);
		} catch (MalformedPatternException e1) {
		} 
		Pattern endPattern=null;
		try {
			endPattern = compiler.compile(endPatternStr);
		} catch (MalformedPatternException e1) {
		} 
		PatternMatcher matcher=new Perl5Matcher();
        // The begin test sets the flag before the copy test, so the begin line joins the block.
        // The end test flushes the block and clears the flag first, so the end line is copied
        // unchanged after the rewritten block. A line matching both markers is copied as an
        // outside line.
        while (stk.hasMoreTokens()){            
            String temp=stk.nextToken();            
            if(matcher.contains(temp, beginPattern)){                
                beginContent=true;
            }
            if(matcher.contains(temp, endPattern)){
                // An end line with no open block flushes an empty buffer, and replaceText_J2
                // returns an empty string for it, so nothing extra is written.
                result.append(replaceText_J2(tempContent.toString()));
                tempContent.setLength(0);
                beginContent=false;
            }
            if (!beginContent){
                result.append(temp).append(System.getProperty("line.separator"));                  
            }else{
                // tempContent is cleared after each block is written, so each marked block is
                // rewritten on its own.
                tempContent.append(temp).append(System.getProperty("line.separator"));             
            }
        }
        // A begin marker with no later end marker leaves its lines here, and they are appended
        // without any rewriting.
        if (beginContent){
            result.append(tempContent.toString());
        }
        return result.toString();
    }

    /**
     * 将-Xrunam...替换为-agentlib:...<br />
     * 去掉jiti.jar的类路径项以及探针注入管理器相关的-D参数<br />
     */
    public static String replaceText_J2(String text) {
        String result = text;
        result = replaceXrun(result);
        final PatternCompiler compiler = new Perl5Compiler();
        Pattern pattern = null;
        
        if (isOnWindows()) {
            try {
				// This matches one classpath entry ending in jiti.jar plus its trailing ';'.
				// Example: in set CLASSPATH=C:\a\jiti.jar;x.jar the match cannot cross '=', so it
				// is C:\a\jiti.jar; and removing it leaves set CLASSPATH=x.jar.
				pattern = compiler.compile("[^;=\"\\r\\n]+jiti\\.jar[;]");
			} catch (MalformedPatternException e) {
			}
        } else {
        	try {
				// For CLASSPATH=/opt/a/jiti.jar:/b.jar the match is /opt/a/jiti.jar: and removing
				// it leaves CLASSPATH=/b.jar. An entry last in its list has no trailing separator
				// and is not matched.
				pattern = compiler.compile("[^:=\"\\s]+jiti\\.jar[:]");
			} catch (MalformedPatternException e) {
			}
        }
      
        PatternMatcher matcher=new Perl5Matcher();
        PatternMatcherInput mi=new PatternMatcherInput(result); 
        String temp=result;
        // mi walks the unmodified result while cuts are applied to the copy temp, so each cut
        // removes the first occurrence of the matched text in temp.
        while(matcher.contains(mi, pattern)){
            MatchResult mr=matcher.getMatch();           
            String string=mr.toString();
            if (string.indexOf("MA_INSTRUMENT")==-1 && string.indexOf("bootclasspath/a")==-1){
                temp=new StringBuffer().append(temp.substring(0,temp.indexOf(string))).append(temp.substring(temp.indexOf(string)+string.length(),temp.length())).toString();
            }
        }        
        result=temp;
        // Each of the three injector properties is deleted wherever it occurs. In the second
        // pattern '.+' is greedy and stays within one line, so it runs to the last
        // probeinjectormanagerchain.properties on that line.
        result = StringUtil
                .replace(
                        result,
                        "-Dcom\\.ibm\\.tivoli\\.jiti\\.injector\\.IProbeInjectorManager=com\\.ibm\\.tivoli\\.itcam\\.toolkit\\.ai\\.bcm\\.bootstrap\\.ProbeInjectorManager",
                        "");
        result = StringUtil
                .replace(
                        result,
                        "-Dcom\\.ibm\\.tivoli\\.jiti\\.injector\\.ProbeInjectorManagerChain\\.primaryInjectorFile=.+probeinjectormanagerchain\\.properties",
                        "");
        result = StringUtil
                .replace(
                        result,
                        "-Dcom\\.ibm\\.tivoli\\.jiti\\.injector\\.IProbeInjectorManager=com\\.ibm\\.tivoli\\.jiti\\.injector\\.ProbeInjectorManagerChain",
                        "");

        return result;
    }

    /**
     * 将-Xrun参数修改为-agentlib:am_...
     * 
     * @param text
     * @return string
     */
    private static String replaceXrun(String text) {
        // Conversion runs only when one of the four am_*_15 names appears.
        if (text.indexOf("am_ibm_15")<0 && text.indexOf("am_sun_15")<0 &&text.indexOf("am_bea_15")<0 
        		&&text.indexOf("am_hp_15")<0 ){
        	return text;
        }
        final PatternCompiler compiler = new Perl5Compiler();
        Pattern pattern = null;
        PatternMatcher matcher=new Perl5Matcher();
        pattern = null;
        try {
			pattern = compiler.compile("-Xrunam[^ \\s:]+:");
		} catch (MalformedPatternException e) {
		}        
        if (matcher.contains(text, pattern)){
        	String result=matcher.getMatch().toString();
        	// Only the first -Xrunam match is read. Example: for
        	// -Xrunam_ibm_15:C:\x\jiti.properties the match is -Xrunam_ibm_15:, and dropping the 5
        	// characters of -Xrun and the final ':' gives keep = am_ibm_15.
        	String keep=result.substring(5,result.length()-1);
        	if (text.indexOf("jiti.properties")!=-1){
        		// Everything from -Xrunam through the last jiti.properties on the line becomes
        		// -agentlib:am_ibm_15 in that example; every such span in the text gets the same
        		// keep.
        		text = StringUtil.replace(text, "-Xrunam.+jiti\\.properties", 
        				new StringBuffer("-agentlib:").append(keep).toString());
        	}
        	// This is a separate case because jiti.bea.properties does not contain jiti.properties
        	// as a substring.
        	if (text.indexOf("jiti.bea.properties")!=-1){
        		text = StringUtil.replace(text, "-Xrunam.+jiti\\.bea\\.properties", 
        				new StringBuffer("-agentlib:").append(keep).toString());
        	}
        }     
        return text;
    }

  
}
