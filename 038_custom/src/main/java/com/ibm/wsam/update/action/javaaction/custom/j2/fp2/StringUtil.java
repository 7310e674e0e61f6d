/*
 * Static string helpers: a global regex replace through Apache ORO, expansion of @{key}
 * placeholders in strings and files, and escaping of text for use as java.util.Properties values.
 * substituteFiles expands placeholders in each file name and passes the file to substituteFile.
 * substituteFile may first escape the map values, then reads the whole file into one char buffer,
 * expands it with substituteString and writes it back only when the text changed. Read and write
 * problems surface as a false result instead of an exception.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2;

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

/**
 * A collection of static utility methods that can be used when dealing with
 * strings.
 */
public class StringUtil {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n"
            + "5724-N95\n\n"
            + "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."
            + "\n\n";

    public static final String ID = "@(#)83 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/StringUtil.java, am_installer, itcam61, 20070903071903 5/25/07 09:25:47";

    public static final String MAINT = "@(#)";


    /**
     * 用所给替换字符串替换字符串中匹配到的字符串
     * 
     * @param content
     *            被替换源字符串
     * @param patternStr
     *            regexPattern
     * @param subString
     *            替换字符串
     */
    public static String replace(String content, String patternStr,
            String subString) {
        // The pattern is compiled as Perl5, and the limit -1 replaces every match.
        // StringSubstitution inserts subString literally with no group references, so
        // replace("a*b*", "\\*", "-") gives "a-b-". A pattern that fails to compile returns
        // content unchanged.
        final PatternCompiler compiler = new Perl5Compiler();
        try {
        	Pattern pattern = compiler.compile(patternStr);
        	PatternMatcher matcher = new Perl5Matcher();
        	StringSubstitution sub = new StringSubstitution(subString);
        	content = Util.substitute(matcher, pattern, sub, content, -1);
		} catch (MalformedPatternException e) {
		}
        return content;
    }

    /**
     * @param fileNames 文件名
     * @param props 用来替换的名值对
     * @param escapeProperties 是否对被替换的property(value)进行转义
     */
    public static void substituteFiles(String[] fileNames, Map props,
            boolean escapeProperties) {
        // Each name is expanded before use, e.g. @{DIR}/run.sh with DIR=/opt opens /opt/run.sh.
        // The per-file boolean results are not collected.
        for (int i = 0; i < fileNames.length; ++i) {
            String realName = substituteString(fileNames[i], props);
            File file = new File(realName);
            substituteFile(file, props, escapeProperties);
        }
    }

    /**
     * @param file 文件
     * @param props 用来替换的名值对
     * @param escapeProperties 是否对被替换的property(value)进行转义
     * @return 是否成功.
     */
    public static boolean substituteFile(File file, Map props,
            boolean escapeProperties) {
        // A null charset means FileReader and FileWriter use the platform default encoding.
        return substituteFile(file, props, escapeProperties, null);
    }

    /**
     * @param file 文件
     * @param props 用来替换的名值对
     * @param escapeProperties 是否对被替换的property(value)进行转义
     * @param charset 指定读取文件的编码
     * @return 是否成功.
     */
    public static boolean substituteFile(File file, Map props,
            boolean escapeProperties, String charset) {
        boolean result = false;
        // Escaping edits a copied map so the caller's map keeps its raw values; every value must
        // be a String for the cast.
        Map newProps = new HashMap(props);
        if (escapeProperties) {
            Iterator it = newProps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String value = (String) entry.getValue();
                value = escapeStringForProperties(value);
                entry.setValue(value);
            }
        }
        // A missing path or a directory gives false and nothing is read or written.
        if (file.exists() && file.isFile()) {
            Reader reader = null;
            Writer writer = null;

            try {
                // The buffer is sized from the file's byte length plus 1024 chars, and reading
                // repeats until the end of the file or a full buffer. A file past int range makes
                // the cast overflow.
                int fileSize = (int) file.length();
                char[] cbuf = new char[fileSize + 1024];
                if (charset == null)
                    reader = new FileReader(file);
                else {
                    FileInputStream in = new FileInputStream(file);
                    // If building the reader throws, for example on an unknown charset name,
                    // reader stays null and the stream is closed here; otherwise the reader owns
                    // the stream.
                    try {
                        reader = new InputStreamReader(in,charset);
                    } finally {
                        if (reader == null)
                            in.close();
                    }
                }
                int charCount = reader.read(cbuf);//该处有长度限制 文件大小受到cbuf的限制
                int n;
                // Reading goes on while reads return characters and the buffer has room. An empty
                // file makes the first read return -1, and building the String from it throws,
                // which ends in false.
                while (charCount >= 0 && charCount < cbuf.length
                        && (n = reader.read(cbuf, charCount, cbuf.length - charCount)) > 0) {
                    charCount += n;
                }
                reader.close();
                reader = null;
                final String content = new String(cbuf, 0, charCount);
                final String resultStr = substituteString(content, newProps);
                // Unchanged text returns false without reopening the file for writing, so the file
                // is left untouched.
                if (content.equals(resultStr)) {
                    return false;
                }
                if (charset == null)
                    writer = new FileWriter(file);
                else
                    writer = new OutputStreamWriter(new FileOutputStream(file),
                            charset);
                writer.write(resultStr);
                writer.flush();
                writer.close();
                writer = null;
                result = true;
            } catch (Exception e) {
                result = false;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    	// ignore
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * @param rawString 源字符串
     * @param props 用来替换的名值对
     * @return 替换后的字符串
     */
    public static String substituteString(String rawString, Map props) {
        // A null input returns null. The scan copies characters until "@{"; the characters up to
        // the next '}' form the key, and the key's map value replaces the whole placeholder.
        // Example: "run @{A} @{B}" with only A=x gives "run x @{B}". Inserted values are not
        // scanned again, so a value holding @{...} stays literal.
        String result = rawString;
        if (rawString != null) {
            final StringBuffer buffer = new StringBuffer();
            char[] actionChars = rawString.toCharArray();
            int pos = 0;
            buffer.delete(0, buffer.length());
            while (pos < actionChars.length) {
                char c = actionChars[pos];
                if (c == '@' && pos + 1 < actionChars.length && actionChars[pos + 1] == '{') {
                    pos += 2;
                    final StringBuffer keyChars = new StringBuffer();
                    boolean closed = false;
                    while (pos < actionChars.length) {
                        char keyChar = actionChars[pos++];
                        if (keyChar == '}') {
                            closed = true;
                            break;
                        } else {
                            keyChars.append(keyChar);
                        }
                    }
                    String subkey = keyChars.toString();
                    if (!closed) {
                        // 没有结束的'}'时原样保留
                        buffer.append("@{").append(subkey);
                        continue;
                    }
                    String subval = (String) props.get(subkey);
                    // A key with no map entry keeps its placeholder text, braces included.
                    if (subval == null) {
                        buffer.append("@{").append(subkey).append("}");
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
     * 转义字符串，使转义后的字符串可以做为java.util.Properties文件中的property的value.
     * @param str 源字符串
     * @return 转义过的字符串
     */
    public static String escapeStringForProperties(String str) {
        // Null or empty input is returned as is. Backslash, tab, CR and LF become two-character
        // escapes, and other characters below 0x80, including '=' and ':', are copied unchanged.
        String result = str;
        if (str != null && str.length() != 0) {
            final StringBuffer buffer = new StringBuffer();
            char[] chars=str.toCharArray();
            for (int i=0;i<chars.length;i++){
            	char ch=chars[i];
            	int ich = ch & 0xFFFF;
                if (ch == '\\')
                    buffer.append("\\\\");
                else if (ch == '\t')
                    buffer.append("\\t");
                else if (ch == '\r')
                    buffer.append("\\r");
                else if (ch == '\n')
                    buffer.append("\\n");
                else if (ich >= 0x80) {
                    String uformat = Integer.toHexString(ich).toUpperCase();
                    if (uformat.length() == 1)
                        uformat = "000" + uformat;
                    else if (uformat.length() == 2)
                        uformat = "00" + uformat;
                    else if (uformat.length() == 3)
                        uformat = "0" + uformat;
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
