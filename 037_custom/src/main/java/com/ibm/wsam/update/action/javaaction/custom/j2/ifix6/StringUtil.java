/*
 * Text substitution helpers for an update step: regex replacement through the ORO Perl5 library,
 * and expansion of @{key} tokens from a map. substituteFiles first expands tokens in each file
 * name, then passes the file to substituteFile. That method can first escape the map values in
 * properties-file style with escapeStringForProperties. It then reads the whole file, runs
 * substituteString over the text, and rewrites the file only when the text changed. All methods
 * are static and keep no state between calls.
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

public class StringUtil
{
    public static final String MAINT = "@(#)";
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" 
            + "\n" 
            + "5724-N95\n" 
            + "\n" 
            + "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" 
            + "\n" 
            + "US Government Users Restricted Rights - Use, duplication or\n" 
            + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" 
            + "\n";
    public static final String ID = "@(#)82 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/ifix6/StringUtil.java, am_installer, itcam61_refresh, 20071106122007 6/9/07 21:55:33";


    /**
     * Replaces every match of the Perl5 pattern (the -1 limit means all matches) with subString
     * taken literally, since StringSubstitution does not expand group references; a pattern that
     * fails to compile leaves str unchanged.
     */
    public static String replace(String str, String patternStr, String subString)
    {
        PatternCompiler compiler = new Perl5Compiler();
        try
        {
            Pattern pattern = compiler.compile(patternStr);
            PatternMatcher matcher = new Perl5Matcher();

            StringSubstitution sub = new StringSubstitution(subString);

            str = Util.substitute(matcher, pattern, sub, str, -1);
        }
        catch (MalformedPatternException e)
        {
        }
        return str;
    }

    /**
     * Each name is expanded with props before use, so a name like @{dir}/a.txt resolves to a path;
     * the boolean from substituteFile is dropped, and a missing file is skipped.
     */
    public static void substituteFiles(String[] fileNames, Map props, boolean escapeProperties)
    {
        for (int idx=0;idx<fileNames.length;++idx)
        {
            String realName = substituteString(fileNames[idx], props);
            File file = new File(realName);
            substituteFile(file, props, escapeProperties);
        }
    }


    /**
     * Reads and writes in the platform default encoding through FileReader and FileWriter.
     */
    public static boolean substituteFile(File file, Map props, boolean escapeProperties)
    {
    	return substituteFile(file, props, escapeProperties, null);
    }
    
    /**
     * Returns true only when the path is an existing file whose text changed and was written back;
     * no match, a missing path, a directory or any exception gives false. Map values must be
     * Strings, because they are cast both here and in substituteString.
     */
    public static boolean substituteFile(File file, Map props, boolean escapeProperties, String charset)
    {
        boolean result = false;

        // The map is copied so that escaping never alters the caller's values.
        Map newProps = new HashMap(props);
        if (escapeProperties)
        {
            Iterator it = newProps.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                String value = (String) entry.getValue();
                // Escaping makes a value fit a properties file, e.g. a path C:\dir becomes
                // C:\\dir.
                value = escapeStringForProperties(value);
                entry.setValue(value);
            }
        }

        if (file.exists() && file.isFile())
        {
            Reader reader = null;
            Writer writer = null;
            try
            {
                // The buffer is sized from the byte length plus 1024, and reading repeats until
                // the end of the file or a full buffer. An empty file gives -1, which makes the
                // String constructor throw, and that comes back as false.
                int fileSize = (int) file.length();
                char[] cbuf = new char[fileSize + 1024];
                int cbufsize;
                if ( charset == null )
                {
                	reader = new FileReader(file);
                } else
                {
                	// The stream is opened first so the finally below can close it when the
                	// charset name is rejected and no reader was made.
                	FileInputStream in = new FileInputStream(file);
                	try
                	{
                		reader = new InputStreamReader(in, charset);
                	} finally
                	{
                		if ( reader == null )
                		{
                			in.close();
                		}
                	}
                }
                cbufsize = reader.read(cbuf);
                int n;
                // read may return fewer chars than asked, so the loop keeps filling from cbufsize
                // until read reports end of file or the buffer is full.
                while ( cbufsize >= 0 && cbufsize < cbuf.length
                        && (n = reader.read(cbuf, cbufsize, cbuf.length - cbufsize)) > 0 )
                {
                    cbufsize += n;
                }
                // Nulled after closing so the finally block skips it, since the same file is
                // reopened below for output.
                reader.close();
                reader = null;

                String content = new String(cbuf,0,cbufsize);

                String resultStr = substituteString(content, newProps);
                // Unchanged text leaves the file untouched, with no writer opened.
                if ( content.equals(resultStr) )
                {
                	result = false;
                } else
                {
                	if ( charset == null )
                	{
                		writer = new FileWriter(file);
                	} else
                	{
                		writer = new OutputStreamWriter(new FileOutputStream(file),
                			charset);
                	}
                	writer.write(resultStr);
                	writer.flush();
                	writer.close();
                	writer = null;
                	result = true;
                }
                    
            } catch (Exception e)
            {
                // Any failure, such as an unknown charset or an I/O error, ends as false instead
                // of an exception.
                result = false;
            } finally
            {
                // Closes whatever is still open after a failure; errors from close are ignored.
                if (reader!=null)
                {
                    try {
                        reader.close();
                    }catch (IOException e)
                    {}
                }
                if (writer!=null)
                {
                    try {
                        writer.close();
                    }catch (IOException e)
                    {}
                }
            }  
        }
        else
        {
            result = false;
        }
        return result;
    }


    // Replaces each @{key} token with its value from props; unknown keys are left as they are.
    public static String substituteString(String rawString, Map props)
    {
        // A null input is returned as null.
        String result = rawString;
        if (rawString != null)
        {
            StringBuffer buffer = new StringBuffer();

            char[] actionChars = rawString.toCharArray();
            {
                int pos = 0;

                buffer.delete(0, buffer.length());

                while (pos < actionChars.length)
                {
                    char c = actionChars[pos];
                    // An @ not followed by { is copied as plain text, and so is a lone @ at the
                    // end.
                    if (c == '@' && pos + 1 < actionChars.length && actionChars[pos + 1] == '{')
                    {
                        pos += 2;
                        StringBuffer keyBuf = new StringBuffer();
                        // The key runs to the first }, so @{a@{b}} looks up the key a@{b and
                        // leaves the final } as text.
                        for (;;)
                        {
                            // This path returns at once and skips the key lookup below, so the
                            // text is emitted once.
                            if (pos >= actionChars.length)
                            {
                                buffer.append(new StringBuffer().append("@{").append(keyBuf).toString());
                                return buffer.toString();
                            }

                            char keyChar = actionChars[pos];
                            ++pos;

                            if (keyChar == '}')
                            {
                                break;
                            }

                            keyBuf.append(keyChar);
                        }

                        String subkey = keyBuf.toString();
                        // Example with props {x=1}: a@{x}b gives a1b, while a@{y}b keeps @{y} as
                        // written.
                        String subval = (String) props.get(subkey);
                        if (subval == null)
                        {
                            buffer.append(new StringBuffer().append("@{").append(subkey).append("}").toString());
                        }
                        else
                        {
                            buffer.append(subval);
                        }
                    }
                    else
                    {
                        buffer.append(c);
                        ++pos;
                    }
                }

                result = buffer.toString();
            }
        }
        return result;
    }

    public static String escapeStringForProperties(String str)
    {
        // Null and empty strings are returned as they are.
        String result = str;
        if (str != null && str.length() != 0)
        {
            StringBuffer buffer = new StringBuffer();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; ++i)
            {
                char ch = chars[i];
                int ich = ch & 0xffff;

                // Only backslash, tab, CR and LF get two-character escapes; all other chars below
                // 128, including = : # and !, are copied unchanged.
                if (ch == '\\')
                {
                    buffer.append("\\\\");
                }
                else if (ch == '\t')
                {
                    buffer.append("\\t");
                }
                else if (ch == '\r')
                {
                    buffer.append("\\r");
                }
                else if (ch == '\n')
                {
                    buffer.append("\\n");
                }
                else if (ich >= 128)
                {
                    // Codes of 128 and above become backslash-u plus four uppercase hex digits,
                    // left-padded with zeros: é, code 233, is E9 in hex and is written as
                    // backslash-u 00E9.
                    String uformat = Integer.toHexString(ich).toUpperCase();
                    if (uformat.length() == 1)
                    {
                        uformat = new StringBuffer().append("000").append(uformat).toString();
                    }
                    else if (uformat.length() == 2)
                    {
                        uformat = new StringBuffer().append("00").append(uformat).toString();
                    }
                    else if (uformat.length() == 3)
                    {
                        uformat = new StringBuffer().append("0").append(uformat).toString();
                    }

                    buffer.append("\\u").append(uformat);
                }
                else
                {
                    buffer.append(ch);
                }
            }
            result = buffer.toString();
        }

        return result;
    }
}
