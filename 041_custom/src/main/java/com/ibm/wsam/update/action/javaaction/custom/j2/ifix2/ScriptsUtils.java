/*
 * Rewrites JVM option text found in startup scripts. replaceTextWebLogic finds blocks framed by
 * begin and end marker lines that start with the instance name read from WLINST. It passes each
 * block to replaceText_J2 and copies text outside blocks as it was. replaceText_J2 first converts
 * an -Xrunam option to -agentlib through replaceXrun, then drops jiti.jar class path entries and
 * three -D injector properties. All methods are static and hold no state.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.ifix2;

import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;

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
	public static final String WEBLOGIC_INST_NAME_KEY = "WLINST";

	/**
	 * Matches "windows" anywhere in os.name, ignoring case.
	 */
	private static final boolean isOnWindows() {
		String osName = System.getProperty("os.name");
		return osName.toLowerCase().indexOf("windows") != -1;
	}

	/**
	 * Returns the text unchanged when WLINST is unset or empty. Lines are split by StringTokenizer
	 * on each character of line.separator, so empty lines are not kept, and each copied line gets
	 * line.separator appended even if the input had none at its end.
	 */
	public static String replaceTextWebLogic(String text, Properties env) {
		StringBuffer result = new StringBuffer("");
		StringTokenizer stk = new StringTokenizer(text,
				System.getProperty("line.separator"));
		String instName = env.getProperty(WEBLOGIC_INST_NAME_KEY);
		if (instName == null || instName.length() == 0) {
			result.append(text);
		} else {
			instName = instName.trim();
			// The begin pattern is the trimmed instance name, one or more asterisks, then the
			// marker text run through StringUtil.replace; the end pattern below is built the same
			// way.
			String beginPatternStr = instName
					+ "\\*+"
					+ StringUtil
							.replace(
									"*************DC for Weblogic support--begin*************",
									"\\*", "\\\\*");
			String endPatternStr = instName
					+ "\\*+"
					+ StringUtil
							.replace(
									"**********DC for Weblogic support--end *****************",
									"\\*", "\\\\*");

			PatternCompiler compiler = new Perl5Compiler();
			Pattern beginPattern = null;
			try {
				beginPattern = compiler.compile(beginPatternStr);
			} catch (MalformedPatternException e) {
			}
			Pattern endPattern = null;
			try {
				endPattern = compiler.compile(endPatternStr);
			} catch (MalformedPatternException e) {
			}

			PatternMatcher matcher = new Perl5Matcher();

			boolean beginContent = false;
			StringBuffer tempContent = new StringBuffer("");
			String temp;
			while (stk.hasMoreTokens()) {
				temp = stk.nextToken();

				// The begin line itself goes into the block, because beginContent is set before
				// the line is stored below.
				if (matcher.contains(temp, beginPattern)) {
					beginContent = true;
				}
				// The buffered block is emitted before this line is stored, so the end line is
				// appended unchanged outside the block.
				if (matcher.contains(temp, endPattern)) {
					// tempContent is cleared after each block, so a second begin/end pair in the
					// same text emits only its own lines.
					result.append(replaceText_J2(tempContent.toString()));
					tempContent.setLength(0);
					beginContent = false;
				}

				if (!beginContent) {
					result.append(temp).append(
							System.getProperty("line.separator"));
				} else {
					tempContent.append(temp).append(
							System.getProperty("line.separator"));
				}
			}
			// A begin marker without an end marker leaves its lines as they were.
			if (beginContent) {
				result.append(tempContent.toString());
			}
		}
		return result.toString();
	}

	public static String replaceText_J2(String text) {
		String result = text;
		result = replaceXrun(result);
		PatternCompiler compiler = new Perl5Compiler();
		Pattern pattern = null;


		// On Windows a class path entry runs up to a semicolon; elsewhere it runs up to a colon
		// and may not hold whitespace, quotes or an equals sign.
		if(isOnWindows()){
			try {
				pattern = compiler.compile("[^;=\"\\r\\n]+jiti\\.jar[;]");
			} catch (MalformedPatternException e1) {}
		} 
		else {
			try {
				pattern = compiler.compile("[^:=\"\\s]+jiti\\.jar[:]");
			} catch (MalformedPatternException e1) {}
		}

		PatternMatcher matcher = new Perl5Matcher();
		PatternMatcherInput mi = new PatternMatcherInput(result);

		String temp = result;
		// Each match is cut from temp at its first occurrence unless it holds MA_INSTRUMENT or
		// bootclasspath/a. Example: on a non-Windows host "-cp /a:/opt/x/jiti.jar:/c" matches
		// "/opt/x/jiti.jar:" and becomes "-cp /a:/c".
		while (matcher.contains(mi, pattern)) {
			MatchResult mr = matcher.getMatch();
			String string = mr.toString();
			if (string.indexOf("MA_INSTRUMENT") == -1 && string.indexOf("bootclasspath/a") == -1) {
				temp = temp.substring(0, temp.indexOf(string)) 
					+ temp.substring(temp.indexOf(string) + string.length(), temp.length());
			}
		}
		result = temp;
		// Each of the three calls passes a pattern text for one -D injector property with an empty
		// replacement.
		result = StringUtil
				.replace(
						result,
						"-Dcom\\.ibm\\.tivoli\\.jiti\\.injector\\.IProbeInjectorManager="
								+ "com\\.ibm\\.tivoli\\.itcam\\.toolkit\\.ai\\.bcm\\.bootstrap"
								+ "\\.ProbeInjectorManager", "");
		result = StringUtil
				.replace(
						result,
						"-Dcom\\.ibm\\.tivoli\\.jiti\\.injector\\.ProbeInjectorManagerChain\\.primaryInjectorFile=.+probeinjectormanagerchain\\.properties",
						"");
		result = StringUtil
				.replace(
						result,
						"-Dcom\\.ibm\\.tivoli\\.jiti\\.injector\\.IProbeInjectorManager="
								+ "com\\.ibm\\.tivoli\\.jiti\\.injector\\.ProbeInjectorManagerChain",
						"");
		return result;
	}

	private static String replaceXrun(String text) {
		// Text holding none of the four am_*_15 names is returned as it was.
		if ((text.indexOf("am_ibm_15") < 0) && (text.indexOf("am_sun_15") < 0)
				&& (text.indexOf("am_bea_15") < 0)
				&& (text.indexOf("am_hp_15") < 0)) {
			return text;
		}
		PatternCompiler compiler = new Perl5Compiler();
		Pattern pattern = null;
		PatternMatcher matcher = new org.apache.oro.text.regex.Perl5Matcher();
		pattern = null;
		try {
			pattern = compiler.compile("-Xrunam[^ \\s:]+:");
		} catch (org.apache.oro.text.regex.MalformedPatternException e3) {
		}
		// Only the first -Xrunam match is used. keep drops "-Xrun" and the trailing colon, so
		// "-Xrunam_ibm_15:" gives "am_ibm_15". The option running up to jiti.properties or
		// jiti.bea.properties is then replaced by "-agentlib:am_ibm_15".
		if (matcher.contains(text, pattern)) {
			String result = matcher.getMatch().toString();
			String keep = result.substring("-Xrun".length(), result.length() - 1);
			if (text.indexOf("jiti.properties") != -1) {
				text = StringUtil.replace(text, "-Xrunam.+jiti\\.properties", "-agentlib:"
						+ keep);
			}
			if (text.indexOf("jiti.bea.properties") != -1) {
				text = StringUtil.replace(text, "-Xrunam.+jiti\\.bea\\.properties",
						"-agentlib:" + keep);
			}
		}
		return text;
	}
}
