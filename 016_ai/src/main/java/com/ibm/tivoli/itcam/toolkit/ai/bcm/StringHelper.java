package com.ibm.tivoli.itcam.toolkit.ai.bcm;

import java.util.regex.Pattern;

/**
 * String matching helpers of the BCM
 */
public class StringHelper {

	/**
	 * Returns whether the whole name matches the regular expression.
	 */
	public static boolean patternAccept(String regex, boolean caseSensitive, String name) {
		if (regex == null || name == null) {
			return false;
		}
		return Pattern.compile(regex, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE).matcher(name).matches();
	}
}
