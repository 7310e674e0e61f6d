/*
 * Provides text substitution helpers: a Perl5 regular-expression replace through Apache ORO, and
 * an expander for "@{key}" placeholders that works on strings, on single files and on arrays of
 * file names. substituteFiles expands the placeholders in each file name, then passes each file to
 * substituteFile. substituteFile copies the map, optionally escapes its values for properties-file
 * syntax with escapeStringForProperties, reads the whole file, expands it with substituteString
 * and rewrites the file only when the text changed. Every method is static and no state is shared
 * between calls. Failures in file handling come back as a false return.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.ifix6;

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

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.StringSubstitution;
import org.apache.oro.text.regex.Util;

public class StringUtil {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "5724-N95\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "US Government Users Restricted Rights " + //$NON-NLS-1$
            "- Use, duplication or\ndisclosure restricted " + //$NON-NLS-1$
            "by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

    public static final String ID = "@(#)"
            + "82 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/ifix6/StringUtil.java, am_installer, itcam61_refresh, 20090122_FP4 6/9/07 21:55:33"; //$NON-NLS-1$

    public static final String MAINT = "@(#)"; //$NON-NLS-1$

    /**
     * Substitute a pattern with a string within another string.
     * 
     * This function will substitute all occurrences of a regular expression
     * within a string with another string. This will use the perl5 regular
     * expression library to accomplish this.
     * 
     * @param content The string in which to do the substitutions.
     * 
     * @param patternStr The regular expression, in perl's pattern style, used
     * to find the patters needing to be converted.
     * 
     * @param subString The string used to replace the pattern with.
     * 
     * @return The string with all of the substitutions properly applied, or
     * the unchanged string if the pattern is malformed.
     */
    public static String replace(String content, String patternStr, String subString) {
        PatternCompiler compiler = null;
        Pattern pattern = null;
        PatternMatcher matcher = null;
        StringSubstitution sub = null;

        compiler = new Perl5Compiler();
        try {
            pattern = compiler.compile(patternStr);
            matcher = new Perl5Matcher();

            /* Create the StringSubstitution and preform the replacement */
            sub = new StringSubstitution(subString);
            // The count of -1 asks Util.substitute to replace every match, so replace("a1b22",
            // "\\d+", "#") gives "a#b#".
            content = Util.substitute(matcher, pattern, sub, content, -1);
        } catch (MalformedPatternException e) {
        }

        // When compile throws MalformedPatternException, content is never reassigned, so the input
        // string comes back unchanged.
        return content;

    } // replace

    /**
     * Each name is expanded with props before it is used, so "@{dir}/x.cfg" with dir=/opt becomes
     * "/opt/x.cfg". The boolean from substituteFile is dropped, so a missing file is passed over
     * silently.
     */
    public static void substituteFiles(String[] fileNames, Map props, boolean escapeProperties) {
        for (int i = 0; i < fileNames.length; i++) {
            String realName = substituteString(fileNames[i], props);
            File file = new File(realName);
            substituteFile(file, props, escapeProperties);
        }
    }

    /**
     * A null charset makes the other overload use FileReader and FileWriter, and so the platform
     * default encoding.
     */
    public static boolean substituteFile(File file, Map props, boolean escapeProperties) {
        return StringUtil.substituteFile(file, props, escapeProperties, null); // null uses the default charset
    }

    public static boolean substituteFile(File file, Map props, boolean escapeProperties, String charset) {
        boolean result = false;

        // Values are escaped in this copy, so setValue on its entries leaves the caller's map as
        // it was.
        Map newProps = new HashMap(props);

        if (escapeProperties) {
            Iterator it = newProps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // Every value must be a String. This loop runs before the try below, so a
                // ClassCastException reaches the caller.
                String value = (String) entry.getValue();
                value = escapeStringForProperties(value);
                entry.setValue(value);
            }
        }

        // A missing path or a directory returns false and nothing is read or written.
        if (file.exists() && file.isFile()) {
            Reader reader = null;
            Writer writer = null;
            try {
                int fileSize = (int) file.length();
                // The buffer holds 1024 chars beyond the byte length, and the read loop stops once
                // it is full. A 10-byte file gets a 1034-char buffer.
                char[] cbuf = new char[fileSize + 1024];
                if (charset == null) {
                    reader = new FileReader(file);
                } else {
                    // use given charset
                    FileInputStream in = new FileInputStream(file);
                    // If the InputStreamReader constructor throws, for example
                    // UnsupportedEncodingException for an unknown charset name, the stream is
                    // closed here, because no reader owns it yet.
                    try {
                        reader = new InputStreamReader(in, charset);
                    } finally {
                        if (reader == null) {
                            in.close();
                        }
                    }
                }
                // a single read may return only part of the file
                int cbufsize = 0;
                int count;
                while (cbufsize < cbuf.length
                        && (count = reader.read(cbuf, cbufsize, cbuf.length - cbufsize)) != -1) {
                    cbufsize += count;
                }
                reader.close();
                // Nulling the reader after closing it keeps the finally block from closing it a
                // second time. The writer is handled the same way below.
                reader = null;
                String content = new String(cbuf, 0, cbufsize);

                String resultStr = substituteString(content, newProps);

                // When the text is unchanged the method returns false and the file is never opened
                // for writing.
                if (content.equals(resultStr)) {
                    result = false;
                } else {
                    // Writing uses the same charset choice as reading, so the text is encoded the
                    // way it was decoded.
                    if (charset == null) {
                        writer = new FileWriter(file);
                    } else {
                        // use given charset
                        writer = new OutputStreamWriter(
                                new FileOutputStream(file), charset);
                    }
                    writer.write(resultStr);
                    writer.flush();
                    writer.close();
                    writer = null;
                    result = true;
                }
            } catch (Exception e) {
                // Any exception, whether an I/O error or an unsupported charset, becomes a false
                // return.
                result = false;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            result = false;
        }

        return result;
    } // substituteFile

    /**
     * Scans the string once from left to right, replacing each "@{key}" that has an entry in props
     * with its value. Inserted values are not scanned again, so a value that contains "@{...}"
     * stays literal. With props {a=1}, "x@{a}y@{b}" gives "x1y@{b}". A null rawString returns
     * null.
     */
    public static String substituteString(String rawString, Map props) {
        String result = rawString;

        if (rawString != null) {
            StringBuffer buffer = new StringBuffer();
            char[] actionChars = rawString.toCharArray();
            int pos = 0;

            buffer.delete(0, buffer.length());

            while (pos < actionChars.length) {
                char c = actionChars[pos];

                // Only the two-char opener starts a reference. A lone '@', or an '@' at the very
                // end, is copied like any other char.
                if (c == '@' && pos + 1 < actionChars.length && actionChars[pos + 1] == '{') {
                    pos = pos + 2; // skip over the @ and {
                    StringBuffer t2 = new StringBuffer();
                    boolean closed = false;
                    // The key runs to the first '}', so a key cannot contain '}', and an "@{"
                    // inside a key is kept as part of the key.
                    while (pos < actionChars.length) {
                        char c2 = actionChars[pos];
                        pos++;
                        if (c2 == '}') {
                            closed = true;
                            break;
                        }
                        t2.append(c2);
                    }
                    if (!closed) {
                        // unterminated reference is kept as is
                        buffer.append("@{" + t2);
                    } else {
                        // string 't2' contains the symbol;
                        String subkey = t2.toString();

                        // props.get must return a String or null, so a key mapped to another type
                        // throws ClassCastException.
                        String subval = (String) props.get(subkey);

                        if (subval == null) {
                            // A key with no entry is written back in its original "@{key}" form.
                            buffer.append("@{" + subkey + "}");
                        } else {
                            buffer.append(subval);
                        }
                    }
                } else {
                    buffer.append(c);
                    pos++;
                }
            }

            result = buffer.toString();
        }

        return result;
    } // substituteString

    /**
     * Escape the given string according to the rules for properties files.
     */
    public static String escapeStringForProperties(String str) {
        // A null or empty string is returned as it is.
        String result = str;
        if (str != null && str.length() != 0) {
            StringBuffer buffer = new StringBuffer();
            char[] chars = str.toCharArray();

            for (int i = 0; i < chars.length; i++) {
                char ch = chars[i];
                int ich = ((int) ch) & 0xFFFF;
                // Only backslash, tab, CR and LF get short escapes. '=', ':', '#', '!' and spaces
                // are copied unchanged.
                if (ch == '\\') {
                    buffer.append("\\\\");
                } else if (ch == '\t') {
                    buffer.append("\\t");
                } else if (ch == '\r') {
                    buffer.append("\\r");
                } else if (ch == '\n') {
                    buffer.append("\\n");
                } else if (ich >= 0x80) {
                    String uformat = Integer.toHexString(ich).toUpperCase();

                    // Pad to 4 hex digits
                    if (uformat.length() == 1) {
                        uformat = "000" + uformat;
                    } else if (uformat.length() == 2) {
                        uformat = "00" + uformat;
                    } else if (uformat.length() == 3) {
                        uformat = "0" + uformat;
                    }
                    buffer.append("\\u").append(uformat);
                } else {
                    buffer.append(ch);
                }
            }
            result = buffer.toString();
        }

        return result;
    }
}
