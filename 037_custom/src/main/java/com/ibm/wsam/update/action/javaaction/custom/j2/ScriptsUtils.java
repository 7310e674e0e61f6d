package com.ibm.wsam.update.action.javaaction.custom.j2;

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
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM" //$NON-NLS-1$
			+ "\n\n5724-N95\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

	public static final String ID = "@(#)43 1.16 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/ScriptsUtils.java, am_installer, itcam61_refresh, 20071106122007 8/15/07 02:05:54"; //$NON-NLS-1$

	public static final String MAINT = "@(#)"; //$NON-NLS-1$

	public static final String WEBLOGIC_INST_NAME_KEY = "WLINST"; //$NON-NLS-1$

	private static final boolean isOnWindows() {
		String osName = System.getProperty("os.name"); //$NON-NLS-1$
		return osName.toLowerCase().indexOf("windows") != -1; //$NON-NLS-1$
	}

	/**
	 * Applies replaceText_J2 to the lines between the WebLogic begin and end markers of the instance named by
	 * the WLINST property. Without an instance name the text is returned unchanged.
	 * 
	 * @param text
	 *            the script content
	 * @param env
	 *            the environment properties
	 * @return the processed script content
	 */
	public static String replaceTextWebLogic(String text, Properties env) {
		StringBuffer result = new StringBuffer(""); //$NON-NLS-1$
		// StringTokenizer treats each character of the line separator as a delimiter and skips
		// runs of them, so blank lines disappear and the output is rejoined with the platform
		// separator.
		StringTokenizer stk = new StringTokenizer(text, System.getProperty("line.separator")); //$NON-NLS-1$
		String instName = env.getProperty(WEBLOGIC_INST_NAME_KEY);
		if (instName == null || instName.length() == 0) {
			result.append(text);
		} else {
			instName = instName.trim();
			// The literal asterisks in the marker are escaped so they match as text; the instance
			// name must be followed by one or more asterisks. For example, "WL1" gives
			// "WL1\*+\*\*...DC for Weblogic support--begin\*...".
			String beginPatternStr = instName
					+ "\\*+" + StringUtil.replace("*************DC for Weblogic support--begin*************", "\\*", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							"\\\\*"); //$NON-NLS-1$
			// The end marker is built the same way, so begin and end markers only pair up for the
			// same instance name.
			String endPatternStr = instName
					+ "\\*+" + StringUtil.replace("**********DC for Weblogic support--end *****************", "\\*", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							"\\\\*"); //$NON-NLS-1$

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
			StringBuffer tempContent = new StringBuffer(""); //$NON-NLS-1$
			while (stk.hasMoreTokens()) {
				String temp = stk.nextToken();
				// The begin flag is set before the line is stored, so the begin marker line itself
				// goes into the block passed to replaceText_J2.
				if (matcher.contains(temp, beginPattern)) {
					beginContent = true;
				}
				// The block is processed before the end line is written, and the flag is cleared
				// first, so the end marker line is copied unchanged after the processed block.
				if (matcher.contains(temp, endPattern)) {
					result.append(replaceText_J2(tempContent.toString()));
					tempContent.setLength(0);
					beginContent = false;
				}
				// Lines outside a begin/end pair are written here; lines after a begin with no
				// end are written unchanged after the loop.
				if (!beginContent) {
					result.append(temp).append(System.getProperty("line.separator")); //$NON-NLS-1$
				} else {
					tempContent.append(temp).append(System.getProperty("line.separator")); //$NON-NLS-1$
				}
			}
			if (beginContent) {
				result.append(tempContent.toString());
			}
		}
		return result.toString();

	}

	/**
	 * Removes the jiti class path entries and injector system properties from the given script text.
	 * 
	 * @param text
	 *            the script content
	 * @return the processed content
	 */
	public static String replaceText_J2(String text) {
		String result = text;
		result = replaceXrun(result);

		PatternCompiler compiler = new Perl5Compiler();
		Pattern pattern = null;
		if (isOnWindows()) {
			try {
				// Each match includes its trailing separator, so removing it keeps the remaining
				// class path list well formed. Windows uses ';' and other systems use ':'.
				pattern = compiler.compile("[^;=\"\\r\\n]+jiti\\.jar[;]"); //$NON-NLS-1$
			} catch (MalformedPatternException e) {
			}
		} else {
			try {
				pattern = compiler.compile("[^:=\"\\s]+jiti\\.jar[:]"); //$NON-NLS-1$
			} catch (MalformedPatternException e) {
			}
		}
		PatternMatcher matcher = new Perl5Matcher();
		// Matching walks the unmodified text, while the removals are applied to the separate copy
		// temp.
		PatternMatcherInput mi = new PatternMatcherInput(result);
		String temp = result;
		while (matcher.contains(mi, pattern)) {
			MatchResult mr = matcher.getMatch();
			// entries referring to MA_INSTRUMENT or the boot class path are kept
			String string = mr.toString();
			if (!(string.indexOf("MA_INSTRUMENT") != -1 || string.indexOf("bootclasspath/a") != -1)) { //$NON-NLS-1$ //$NON-NLS-2$
				// This removes the first occurrence of the matched entry in temp, together with
				// its separator.
				temp = temp.substring(0,
						temp.indexOf(string))
						+ temp.substring(
								temp.indexOf(string)
										+ string.length(), temp.length());
			}
		}
		result = temp;

		// These patterns are regular expressions with the dots escaped. Each matching option is
		// removed wherever it occurs; its surrounding spaces stay.
		result = StringUtil
				.replace(
						result,
						"-Dcom\\.ibm\\.tivoli\\.jiti\\.injector\\.IProbeInjectorManager=com\\.ibm\\.tivoli\\.itcam\\.toolkit\\.ai\\.bcm\\.bootstrap\\.ProbeInjectorManager", //$NON-NLS-1$
						""); //$NON-NLS-1$
		result = StringUtil
				.replace(
						result,
						"-Dcom\\.ibm\\.tivoli\\.jiti\\.injector\\.ProbeInjectorManagerChain\\.primaryInjectorFile=.+probeinjectormanagerchain\\.properties", //$NON-NLS-1$
						""); //$NON-NLS-1$
		result = StringUtil
				.replace(
						result,
						"-Dcom\\.ibm\\.tivoli\\.jiti\\.injector\\.IProbeInjectorManager=com\\.ibm\\.tivoli\\.jiti\\.injector\\.ProbeInjectorManagerChain", //$NON-NLS-1$
						""); //$NON-NLS-1$
		return result;
	}

	/**
	 * Replaces the -Xrunam... jiti options of the 1.5 agents with the matching -agentlib option.
	 */
	private static String replaceXrun(String text) {
		String result = text;

		// The rewrite only runs when one of the 1.5 agent names appears somewhere in the text.
		if (text.indexOf("am_ibm_15") >= 0 || text.indexOf("am_sun_15") >= 0 || text.indexOf("am_bea_15") >= 0 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| text.indexOf("am_hp_15") >= 0) { //$NON-NLS-1$

			PatternCompiler compiler = new Perl5Compiler();
			Pattern pattern = null;
			PatternMatcher matcher = new Perl5Matcher();

			pattern = null;
			try {
				// This matches "-Xrunam" up to the first colon, with no whitespace in between.
				// Only the first such option in the text is used.
				pattern = compiler.compile("-Xrunam[^ \\s:]+:"); //$NON-NLS-1$
			} catch (MalformedPatternException e) {
			}

			if (matcher.contains(text, pattern)) {
				MatchResult mr = matcher.getMatch();

				String result1 = mr.toString();

				// This drops "-Xrun" and the trailing colon. For example, "-Xrunam_ibm_15:" gives
				// "am_ibm_15".
				String keep = result1.substring(5, result1.length() - 1);

				if (result.indexOf("jiti.properties") != -1) { //$NON-NLS-1$

					// The greedy ".+" replaces everything from the first -Xrunam to the last
					// jiti.properties on that line with the single -agentlib option.
					result = StringUtil.replace(result,
							"-Xrunam.+jiti\\.properties", //$NON-NLS-1$
							"-agentlib:" + keep); //$NON-NLS-1$

				}
				if (result.indexOf("jiti.bea.properties") != -1) { //$NON-NLS-1$

					result = StringUtil.replace(result,
							"-Xrunam.+jiti\\.bea\\.properties", //$NON-NLS-1$
							"-agentlib:" + keep); //$NON-NLS-1$

				}

			}
		}

		return result;
	}

}
