/*
 * Rewrites script text so that a data collector block loses its old agent setup:
 * replaceTextWebLogic finds each block between begin and end marker lines for the instance named
 * in the properties and passes the block's lines to replaceText_J2. replaceText_J2 calls
 * replaceXrun to turn an -Xrunam option into -agentlib, then strips jiti.jar class path entries
 * and three injector -D options. The edits use ORO Perl5 patterns, mostly through
 * StringUtil.replace, and isOnWindows picks the class path separator. No state is shared between
 * calls.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.ifix6;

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
	/**
	 * Matches "windows" anywhere in os.name, ignoring case, and decides whether class path entries
	 * end in ';' or ':'.
	 */
	private static final boolean isOnWindows(){
		String osName = System.getProperty("os.name");
		if(osName.toLowerCase().indexOf("windows") != -1)
			return true;
		return false;
	}
	
	public static final String WEBLOGIC_INST_NAME_KEY = "WLINST";
	
	public static final String MAINT = "@(#)";
	public static final String ID = "@(#)82 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/ScriptsUtils.java, am_installer, itcam61 5/24/07 07:01:36";
	
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of IBM\n" 
    +"\n" +
    "5724-N95\n" +
    "\n"+
    "(C) Copyright IBM Corp. 2004, 2006"+" All Rights Reserved.\n\n"
    +"US Government Users Restricted Rights - Use, duplication or\n"
    +"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
    "\n";
	/**
	 * Rewrites the data collector block of the WebLogic instance named by
	 * the WLINST property in the given script text.
	 * 
	 * @param text - the script text
	 * @param props - properties holding the WebLogic instance name
	 * @return the rewritten text, or the unchanged text if no instance name is set
	 */
	public static String replaceTextWebLogic(String text,java.util.Properties props){
		
		StringBuffer result = new StringBuffer("");
		// The separator characters act as delimiters, so an empty line yields no token and does
		// not reappear in the output.
		StringTokenizer tokenizer = new StringTokenizer(text,System.getProperty("line.separator"));
		
		String currentWLInstance = props.getProperty(WEBLOGIC_INST_NAME_KEY);
		
		boolean beginContent = false;
		if(currentWLInstance == null || currentWLInstance.length() == 0){
			
			result.append(text);
			return result.toString();
		}
    	
		currentWLInstance = currentWLInstance.trim();
		// Asterisks in the marker text become \* so they match literally; with WLINST "srv1" the
		// begin pattern needs "srv1", one or more asterisks, then the escaped marker.
		String beginPatternStr = currentWLInstance + "\\*+" + StringUtil.replace("*************DC for Weblogic support--begin*************", "\\*", "\\\\*");
		String endPatternStr = currentWLInstance + "\\*+" + StringUtil.replace("**********DC for Weblogic support--end *****************", "\\*", "\\\\*");
		
		PatternCompiler compiler = new Perl5Compiler();	
		Pattern beginPattern = null;
		try{
			beginPattern = compiler.compile(beginPatternStr);
		} catch(MalformedPatternException e){
		}
		Pattern endPattern = null;
		try{
			endPattern = compiler.compile(endPatternStr);
		} catch(MalformedPatternException e){
		}
		
		PatternMatcher matcher = new Perl5Matcher();
		StringBuffer tempContent = new StringBuffer("");
		while(tokenizer.hasMoreTokens()){
			String temp = tokenizer.nextToken();
			// The begin line sets the flag before the append below, so it goes into the block; the
			// end line clears the flag first, so it is written unchanged after the rewritten
			// block.
			if(matcher.contains(temp, beginPattern)){
				beginContent = true;
			}
			if(matcher.contains(temp, endPattern)){
				// tempContent is cleared after each block, so a second block for the same instance
				// is written on its own.
				result.append(replaceText_J2(tempContent.toString()));
				tempContent.setLength(0);
				beginContent = false;
			}
			if(!beginContent){
				result.append(temp).append(System.getProperty("line.separator"));
			}else{
				tempContent.append(temp).append(System.getProperty("line.separator"));
			}		
		}
		// A block with no end line is appended as collected, without any rewriting.
		if(beginContent){
			result.append(tempContent.toString());
		}
		return result.toString();
	}
	/**
	 * Steps run in order: the -Xrun conversion must see the jiti properties path before later
	 * removals change the text.
	 */
	public static String replaceText_J2(String text){
		String result = text;
	
		//	1. -Xrun agent option => -agentlib
		result = replaceXrun(result);
		//	2. remove jiti.jar class path entries, except MA_INSTRUMENT and bootclasspath/a ones
		PatternCompiler compiler = new Perl5Compiler();
		Pattern pattern = null;
		if(isOnWindows())
			try{
				// A Windows entry is a run without ';', '=', quotes or line breaks that ends in
				// "jiti.jar;", so the trailing separator goes with it.
				pattern = compiler.compile("[^;=\"\\r\\n]+jiti\\.jar[;]");
			}catch(MalformedPatternException e){
				
			}
		else
			try{
				// On other systems ':' and whitespace bound the entry, and the trailing ':' is
				// removed with it.
				pattern = compiler.compile("[^:=\"\\s]+jiti\\.jar[:]");
			}catch(MalformedPatternException e){
				
			}
		PatternMatcher matcher = new Perl5Matcher();
		PatternMatcherInput matcherInput = new PatternMatcherInput(result);
		String temp = result;
		// Matches are found in the unmodified text and removed from the working copy at their
		// first occurrence; entries holding MA_INSTRUMENT or bootclasspath/a are kept.
		while(matcher.contains(matcherInput, pattern)){
			MatchResult matchResult = matcher.getMatch();
			String matchText = matchResult.toString();
			if(matchText.indexOf("MA_INSTRUMENT") == -1 && matchText.indexOf("bootclasspath/a") == -1){
				temp = temp.substring(0,temp.indexOf(matchText))+temp.substring(temp.indexOf(matchText)+matchText.length(),temp.length());
			}
		}
		result = temp;
		//	3. remove com.ibm.tivoli.jiti.injector.IProbeInjectorManager=com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ProbeInjectorManager
		String patternStr = "-Dcom\\.ibm\\.tivoli\\.jiti\\.injector\\.IProbeInjectorManager=com\\.ibm\\.tivoli\\.itcam\\.toolkit\\.ai\\.bcm\\.bootstrap\\.ProbeInjectorManager";
		result = StringUtil.replace(result, patternStr, "");		
		//	4. remove com.ibm.tivoli.jiti.injector.ProbeInjectorManagerChain.primaryInjectorFile=${install.root}/probeinjectormanagerchain.properties
		patternStr = "-Dcom\\.ibm\\.tivoli\\.jiti\\.injector\\.ProbeInjectorManagerChain\\.primaryInjectorFile="
			+".+"
			+"probeinjectormanagerchain\\.properties";
		// Greedy ".+" removes from the -D option up to the last
		// probeinjectormanagerchain.properties on the same line.
		result=StringUtil.replace(result,patternStr,"");
		//	5. remove com.ibm.tivoli.jiti.injector.IProbeInjectorManager=com.ibm.tivoli.jiti.injector.ProbeInjectorManagerChain
		patternStr = patternStr = "-Dcom\\.ibm\\.tivoli\\.jiti\\.injector\\.IProbeInjectorManager=com\\.ibm\\.tivoli\\.jiti\\.injector\\.ProbeInjectorManagerChain";		
		result=StringUtil.replace(result,patternStr,"");
		return result;
	}
	private static String replaceXrun(String text){
		// Text that names none of the four agent libraries is returned as is.
		if(text.indexOf("am_ibm_15")<0&&text.indexOf("am_sun_15")<0
		   &&text.indexOf("am_bea_15")<0&&text.indexOf("am_hp_15")<0)
			return text;
        PatternCompiler compiler = new Perl5Compiler();
        Pattern pattern = null;
        PatternMatcher matcher = new Perl5Matcher();
        pattern = null;
        try {
            pattern = compiler.compile("-Xrunam[^ \\s:]+:");
        } catch(MalformedPatternException e) {
        }
        if (matcher.contains(text, pattern)) {
            String result = matcher.getMatch().toString();
            // Drops the five characters of "-Xrun" and the trailing ':', so "-Xrunam_ibm_15:"
            // gives "am_ibm_15".
            String keep = result.substring(5, result.length() - 1);
            if (text.indexOf("jiti.properties") != -1) {
                // For "-Xrunam_ibm_15:C:/dc/jiti.properties" the whole span becomes
                // "-agentlib:am_ibm_15", because ".+" reaches the last jiti.properties on the
                // line.
                text = StringUtil.replace(text, "-Xrunam.+jiti\\.properties", "-agentlib:" + keep);
            }
            if (text.indexOf("jiti.bea.properties") != -1) {
                text = StringUtil.replace(text, "-Xrunam.+jiti\\.bea\\.properties", "-agentlib:" + keep);
            }
        }
        return text;
	}
}
