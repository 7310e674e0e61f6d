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
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-N95\n\n" +
  		                                  "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
	                                      "US Government Users Restricted Rights - Use, duplication or\n" +
                                          "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	
	public static final String ID    ="@(#)82 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/ifix6/StringUtil.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 6/9/07 21:55:33";

  public static final String MAINT ="@(#)";

  /**
   * Replaces all matches of a Perl5 regular expression in the given text.
   * Input:
   *       content - 	source text
   *       patternStr - regular expression representing expression to match
   *       subString - 	replacement string
   * 
   * Output:
   *        changed text; the source text unchanged if the pattern is malformed
   */
  public static String replace( String content,String patternStr, String subString ) 
  {
   	PatternCompiler compiler = new Perl5Compiler();
	
	try {
		Pattern pattern = compiler.compile(patternStr);
		
		PatternMatcher matcher = new Perl5Matcher();
		
		StringSubstitution sub =
		  new StringSubstitution(subString);
		
	 	// Util.SUBSTITUTE_ALL replaces every match, not only the first. The content is reassigned
	 	// only on success.
	 	content = Util.substitute(matcher, pattern, sub, content, Util.SUBSTITUTE_ALL );
	
	} catch (MalformedPatternException e) {
	}	
	return content;
   
 }
  
  /**
   * Substitute references to properties in format 
   * @{name} with given property values. Values from input 
   * properties Map are used.
   *
   * @param fileNames - an array of files the variables are to be substituted in; the function braces 
   *                    in the names substituting those variable with the appropriate values before 
   *                    the operation itself. For example <code>@{DESTINATION_DIR}/bin/test.@{EXT}</code>
   *                    would be tranformed to something like <code>/tmp/install_dir/bin/test.sh</code>
   * @param props - a collection containing variables to be substuted in a given file
   * @param escapeProperties - true if properties should be preprocessed to escape
   *                           charcters in properties file format      
   */
  public static void substituteFiles(String[] fileNames, Map props, boolean escapeProperties) {
    
    // Each name is expanded with the same map before opening it, so
    // "@{DESTINATION_DIR}/bin/test.@{EXT}" resolves to a concrete path. A null array throws, and a
    // missing file is skipped silently because the result of substituteFile is ignored here.
    for(int i=0;i<fileNames.length;i++) {
      String realName = substituteString(fileNames[i], props);
      File file = new File(realName);
      substituteFile(file, props, escapeProperties);
    }
    
  }
  
  /**
   * 
   * Substitute references to properties in format 
   * @{name} with given property values. Values from input 
   * properties Map are used.
   *
   * @param file - a file the variables are to be substituted in
   * @param props - a collection containing variables to be substuted in a given file
   * @param escapeProperties - true if properties should be preprocessed to escape
   *                           charcters in properties file format      
   * 
   * @return true if file was modified
   */
  public static boolean substituteFile(File file, Map props, boolean escapeProperties) {
    
    return substituteFile(file, props, escapeProperties, null);
    
  }
  
  /**
   * 
   * Substitute references to properties in format 
   * @{name} with given property values. Values from input 
   * properties Map are used.
   *
   * @param file - a file the variables are to be substituted in
   * @param props - a collection containing variables to be substuted in a given file
   * @param escapeProperties - true if properties should be preprocessed to escape
   *                           charcters in properties file format
   * @param charset - a charset to use when reading/writing the file;
   *                  passing null results in using the defult charset       
   * 
   * @return true if file was modified
   */
  public static boolean substituteFile(File file, Map props, boolean escapeProperties, String charset) {
    
    final int BUFFER_INCREMENT = 1024;
    
    boolean result = false;
    
    // Escaping works on a copy, so the caller's map keeps its raw values. The copy also holds the
    // escaped values only for this call.
    Map newProps = new HashMap(props);
    
    if(escapeProperties) {
      Iterator it = newProps.entrySet().iterator();
      while(it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        String value = (String)entry.getValue();
        // Every value is cast to String, so a map holding a value of another type throws
        // ClassCastException here, before the file is touched.
        value = escapeStringForProperties(value);
        entry.setValue(value);
      }
    }
    
    if(file.exists() && file.isFile()) {
      
      Reader reader = null;
      Writer writer = null;

      try {
        int fileSize = (int)file.length();
        
        // The buffer is sized from the byte length plus 1024 spare chars. A decoded file never has
        // more chars than bytes, and reading repeats until the end of the file or a full buffer.
        char[] cbuf = new char[fileSize + BUFFER_INCREMENT];
        
        if(charset == null) {
          reader = new FileReader(file);
        } else {
          FileInputStream in = new FileInputStream(file);
          try {
            reader = new InputStreamReader(in, charset);
          } finally {
            if(reader == null) {
              in.close();
            }
          }
        }
        
        // For an empty file read() returns -1, so the String constructor below throws. The catch
        // then reports false and the file is left as it was.
        int cbufsize = reader.read(cbuf);
        int n;
        while(cbufsize >= 0 && cbufsize < cbuf.length
            && (n = reader.read(cbuf, cbufsize, cbuf.length - cbufsize)) > 0) {
          cbufsize += n;
        }
        
        reader.close();
        reader = null;
  
        String content = new String(cbuf, 0, cbufsize);
  
        String resultStr = StringUtil.substituteString(content, newProps);
        
        // An unchanged result returns before the writer is opened, so the file is never truncated
        // or rewritten when no reference matched.
        if(content.equals(resultStr)) {
          //String already substituted
          result = false;
          return result;
        }
        
        if(charset == null) {
          // Opening the writer truncates the file at once. A failure after this point can leave
          // the file empty or partly written, and false is returned.
          writer = new FileWriter(file);
        } else {
          writer = new OutputStreamWriter(new FileOutputStream(file), charset);
        }
        
        writer.write(resultStr);
        writer.flush();
        writer.close();
        writer = null;
        
        result = true;
        
      } catch(Exception e) {
        result = false;
      } finally {
        if(reader != null) {
          try {
            reader.close();
          } catch (IOException e) {} 
         }
        if(writer != null) {
          try {
            writer.close();
          } catch (IOException e) {} 
         }        
      }
      
    } else {
      result = false;
    }
    return result;
    
  }  
  
  /**
   * 
   * Substitute references to properties in format 
   * @{name} with given property values. Values from input 
   * properties Map are used.
   * 
   * @param rawString - input string
   * @param props - a collection containing variables to be substuted in a the string
   * 
   * @return - a string with variables substituted in
   */
  public static String substituteString(String rawString, Map props)
  {
    String result = rawString;    
    if(rawString != null)
      {
      StringBuffer buffer = new StringBuffer();
      char actionChars[] = rawString.toCharArray();
      int pos = 0;
      buffer.delete(0,buffer.length());
      while(pos<actionChars.length)
        {
        char c = actionChars[pos];
        // Only the two-char sequence "@{" opens a reference. A lone '@', or an '@' as the last
        // char, is copied as it is.
        if((c=='@')&&(pos+1<actionChars.length)&&(actionChars[pos+1]=='{'))
          {
          pos = pos+2;
          StringBuffer t2 = new StringBuffer();
          while(true)
            {
            if(pos>=actionChars.length)
              {
              // unterminated reference: keep the raw text
              buffer.append("@{"+t2);
              return buffer.toString();
              }
            char c2 = actionChars[pos++];
            if(c2=='}')
              break;
            t2.append(c2);
            }
          String subkey =t2.toString();
          // A null props throws here, but only when the text holds a reference. Keys are matched
          // exactly, with no trimming, so "@{ A }" looks up " A ".
          String subval = (String)props.get(subkey);
          if(subval==null)
            {
            // An unknown name is written back as it was, e.g. "@{X}" stays "@{X}". A later pass
            // with a wider map can still fill it in.
            subval = "@{"+subkey+"}";
            }
          buffer.append(subval);         
          }
        else
          {
          buffer.append(c);
          pos++;
          }
        }
      result = buffer.toString();
      }
    return result;
  }
  
  /**
   * Process input string so that characters which should be escaped
   * in properties files are converted into escape substrings
   * 
   * @param str - a string to process
   *
   * @return processed string
   */
  public static String escapeStringForProperties(String str) {
    
    String result = str;
    
    if(str != null && str.length() != 0) {
      
      StringBuffer buffer = new StringBuffer();
      
      char[] chars = str.toCharArray();
      
      for(int i=0;i<chars.length;i++) {
        char ch = chars[i];
        // The mask gives the char's unsigned value, 0..0xFFFF, for the range test below.
        int ich = ((int)ch)&0xFFFF; 
        if(ch == '\\') {
          buffer.append("\\\\");
        } else if(ch == '\t') {
          buffer.append("\\t");
        } else if(ch == '\r') {
          buffer.append("\\r");
        } else if(ch == '\n') {
          buffer.append("\\n");
        } else if(ich >= 0x80) {
          String uformat = Integer.toHexString(ich).toUpperCase();
          if(uformat.length() == 1) {
            uformat = "000" + uformat;
          } else if(uformat.length() == 2) {
            uformat = "00" + uformat;
          } else if(uformat.length() == 3) {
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
