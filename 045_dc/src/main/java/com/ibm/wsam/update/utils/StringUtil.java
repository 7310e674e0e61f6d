package com.ibm.wsam.update.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/** Removes one pair of surrounding double quotes; null stays null. */
	public static String trimDoubleQuotes(String value) {
		if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	/**
	 * Replaces every occurrence of the path oldPath in text by newPath. An occurrence counts only
	 * as a whole path: /opt/dc matches in /opt/dc and /opt/dc/lib but not in /opt/dc2 or
	 * /x/opt/dc. Text is returned unchanged when any argument is null.
	 */
	public static String replacePath(String text, String oldPath, String newPath) {
		if (text == null || oldPath == null || newPath == null || oldPath.length() == 0) {
			return text;
		}
		return Pattern.compile("(?<![\\w.\\-])" + Pattern.quote(oldPath) + "(?![\\w.\\-])").matcher(text)
				.replaceAll(Matcher.quoteReplacement(newPath));
	}
}
