package com.ibm.wsam.update.action.javaaction.custom.j2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.StringSubstitution;
import org.apache.oro.text.regex.Util;

public class StringUtil {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM" //$NON-NLS-1$
			+ "\n\n5724-N95\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

	public static final String ID = "@(#)66 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/StringUtil.java, am_installer, itcam61_refresh, 20071106122007 8/15/07 00:57:35"; //$NON-NLS-1$

	public static final String MAINT = "@(#)"; //$NON-NLS-1$

	/**
	 * Regex replacement using Jakarta ORO. The content is returned unchanged if the pattern is malformed.
	 * 
	 * @param content
	 *            the input string of the replacement
	 * @param patternStr
	 *            the pattern and it is a regular expression
	 * @param subString
	 *            the string to substitute
	 * @return the replaced string
	 */

	public static String replace(String content, String patternStr,
			String subString) {
		// A new compiler and matcher are created per call. The substitution text is inserted as a
		// plain string, and every match is replaced.
		PatternCompiler compiler = new Perl5Compiler();
		try {
			Pattern pattern = compiler.compile(patternStr);

			PatternMatcher matcher = new Perl5Matcher();
			StringSubstitution sub = new StringSubstitution(subString);
			content = Util
					.substitute(matcher, pattern, sub, content, Util.SUBSTITUTE_ALL);

		} catch (MalformedPatternException e) {

		}
		return content;
	}

	/**
	 * Substitutes placeholder values in the contents of several files with actual values.
	 * 
	 * <p>
	 * <b>Special characters</b>: When escaping is requested, every real value is escaped unconditionally.
	 * </p>
	 * 
	 * @param fileNames
	 *            files to perform substitution
	 * @param props
	 *            The key-value pairs specify the substitution pairs.
	 * @param escapeProperties
	 *            true if the property lines after substitution should be escaped.
	 */
	public static void substituteFiles(String[] fileNames,
			Map props,
			boolean escapeProperties) {
		for (int i = 0; i < fileNames.length; i++) {
			// Placeholders in the file names are resolved with the unescaped values, before any
			// escaping is done for the contents.
			String realName = substituteString(fileNames[i], props);
			File file = new File(realName);
			substituteFile(file, props, escapeProperties);
		}
	}

	/**
	 * convenient form.
	 * 
	 * @see #substituteFile(File file, Map props, boolean escapeProperties,
	 *      String charset)
	 * 
	 * @param file
	 * @param props
	 * @param escapeProperties
	 * @return true if substitution perform successfully and the file get changed; false if substitution said
	 *         successfully but no change occurred to the file or something abnormal during the process
	 */
	public static boolean substituteFile(File file, Map props,
			boolean escapeProperties) {
		return substituteFile(file, props, escapeProperties, null);
	}

	/**
	 * Substitutes placeholder values in the contents of a file with actual values.
	 * 
	 * @param file
	 *            the file to perform subsitution
	 * @param props
	 *            key value pairs
	 * @param escapeProperties
	 *            true if the property lines after substitution should be escaped; otherwise leave the content
	 *            unchanges
	 * @return true if substitution perform successfully and the file get changed; false if substitution said
	 *         successfully but no change occurred to the file or something abnormal during the process
	 */
	public static boolean substituteFile(File file, Map props,
			boolean escapeProperties, String charset) {
		boolean result = false;
		// The map is copied so that escaping never changes the caller's map.
		Map newProps = new HashMap(props);
		if (escapeProperties) {
			Set entrySet = newProps.entrySet();
			Iterator it = entrySet.iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String value = (String) entry.getValue();
				value = escapeStringForProperties(value);
				entry.setValue(value);
			}
		}
		// A missing path or a directory returns false without reading anything.
		if (!file.exists() || !file.isFile())
			return false;
		Reader reader = null;
		Writer writer = null;
		try {
			// The buffer is sized from the byte length plus padding, and reading repeats until the
			// end of the file or a full buffer. For an empty file read returns -1, the String
			// constructor throws, and the method returns false.
			int fileSize = (int) file.length();
			// extra room beyond the reported file length
			int padding = 1024;
			char[] cbuf = new char[fileSize + padding];
			if (charset == null) {
				reader = new FileReader(file);
			} else {
				FileInputStream in = new FileInputStream(file);
				try {
					reader = new InputStreamReader(in, charset);
				} finally {
					if (reader == null) {
						in.close();
					}
				}
			}
			int cbufsize = reader.read(cbuf);
			int n;
			while (cbufsize >= 0 && cbufsize < cbuf.length
					&& (n = reader.read(cbuf, cbufsize, cbuf.length - cbufsize)) > 0) {
				cbufsize += n;
			}
			reader.close();
			reader = null;

			String content = new String(cbuf, 0, cbufsize);
			String resultStr = substituteString(content, newProps);
			// Nothing is written when no substitution changed the text, so an untouched file is
			// not rewritten.
			if (content.equals(resultStr)) {
				result = false;
			} else {
				if (charset == null) {
					writer = new FileWriter(file);
				} else {
					writer = new OutputStreamWriter(new FileOutputStream(file), charset);
				}
				writer.write(resultStr);
				writer.flush();
				writer.close();
				writer = null;
				result = true;
			}
		} catch (Exception e) {
			result = false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// do nothing
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
		return result;
	}

	/**
	 * Substitutes placeholder values in a String with actual values.
	 * 
	 * @param rawString
	 *            the string to substitute
	 * @param props
	 *            key value pairs
	 * @return a string contains the real values substituted for placeholders
	 */
	public static String substituteString(String rawString, Map props) {
		// Placeholders have the form "@{key}". For example, "@{dir}/bin" with dir=/opt gives
		// "/opt/bin".
		final String substituteBeginDelim = "@{"; //$NON-NLS-1$
		final String substituteEndDelim = "}"; //$NON-NLS-1$
		String result = rawString;
		// A null input is returned as null.
		if (rawString != null) {
			StringBuffer buffer = new StringBuffer();
			char[] actionChars = rawString.toCharArray();

			int pos = 0;
			buffer.delete(0, buffer.length());

			while (pos < actionChars.length) {
				char c = actionChars[pos];
				if (c == substituteBeginDelim.charAt(0) && pos + 1 < actionChars.length &&
						actionChars[pos + 1] == substituteBeginDelim.charAt(1)) {
					pos += 2;
					StringBuffer t2 = new StringBuffer();
					boolean closed = false;
					while (true) {
						if (pos >= actionChars.length) {
							buffer.append(substituteBeginDelim + t2);
							break;
						}
						char c2 = actionChars[pos++];
						// The key ends at the first '}', so placeholders do not nest, and
						// substituted values are not scanned again.
						if (c2 == substituteEndDelim.charAt(0)) {
							closed = true;
							break;
						} else {
							t2.append(c2);
						}
					}
					// an unterminated placeholder has already been copied as is
					if (!closed) {
						continue;
					}
					String subkey = t2.toString();
					String subval = (String) props.get(subkey);
					// An unknown key is put back exactly as written, so later passes with other
					// maps can still fill it in.
					if (subval == null) {
						buffer.append(substituteBeginDelim + subkey + substituteEndDelim);
					} else {
						buffer.append(subval);
					}
				} else {
					buffer.append(c);
					pos++;
				}
			}
			result = buffer.toString();
		}
		return result;
	}

	/**
	 * Escapes a string to be used for either the value or key in a properties file.
	 */
	public static String escapeStringForProperties(String str) {
		String result = str;
		// Null and empty strings are returned as they are.
		if (str != null && str.length() != 0) {
			StringBuffer buffer = new StringBuffer();
			char[] chars = str.toCharArray();

			for (int i = 0; i < chars.length; i++) {
				char ch = chars[i];
				int ich = (int) ch;
				if (ch == '\\') {
					buffer.append("\\\\");
				} else if (ch == '\t') {
					buffer.append("\\t");
				} else if (ch == '\r') {
					buffer.append("\\r");
				} else if (ch == '\n') {
					buffer.append("\\n");
				} else if (ich >= 128) // outside the ASCII range, written as a unicode escape
				{
					String uformat = Integer.toHexString(ich).toUpperCase();
					if (uformat.length() == 1)
						uformat = "000" + uformat;
					else if (uformat.length() == 2)
						uformat = "00" + uformat;
					else if (uformat.length() == 3)
						uformat = "0" + uformat;

					buffer.append("\\u").append(uformat);
				} else {
					// append in general case
					buffer.append(ch);
				}
			}
			result = buffer.toString();
		}
		return result;
	}
}
