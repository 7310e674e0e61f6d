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

	/**
	 * This method looks for a pattern in a string and if found, substitutes
	 * all occurances of the patter with a replacement string
	 * 
	 * @param String content - the text containing the pattern
	 * @param String patternStr - the pattern to look for
	 * @param String subString - the replacement string
	 */
	public static String replace(String content, String patternStr, String subString) {
		PatternCompiler compiler = new Perl5Compiler();
		try {
			Pattern pattern = compiler.compile(patternStr);
			PatternMatcher matcher = new Perl5Matcher();
			StringSubstitution sub = new StringSubstitution(subString);
			content = Util.substitute(matcher, pattern, sub,
										  content, -1);
		}
		catch (MalformedPatternException e) {
			// Do nothing, just return the input parameter
		}
		return content;
	}
	
	public static final String MAINT = "@(#)"; //$NON-NLS-1$
	public static final String ID = "@(#)82 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/ifix6/StringUtil.java, am_installer, itcam61, 20070903071903 6/9/07 21:55:33";

	public static final String COPYRIGHT = 
			"Licensed Materials - Property of IBM" + "\n" //$NON-NLS-1$ //$NON-NLS-2$
            +"\n" +
            "5724-N95" + "\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2004, 2006" + " All Rights Reserved.\n\n" //$NON-NLS-1$ //$NON-NLS-2$
            +"US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
            +"disclosure restricted by GSA ADP Schedule Contract with IBM Corp." + "\n" +	 //$NON-NLS-1$
            "\n"; //$NON-NLS-1$
	/**
	 * Substitute string properties in a list of files
	 * 
	 * @param String[] fileNames - the array of names of the files for substitution
	 * @param Map props - Substituion properties(token-value pairs)
	 * @param escapeProperties - if true the value will be translated for properties file
	 * 
	 */
	public static void substituteFiles(String[] fileNames, Map props, boolean escapeProperties){

		for(int i = 0; i < fileNames.length; i++){

			String realName = StringUtil.substituteString(fileNames[i], props);
			File file = new File(realName);
			substituteFile(file, props, escapeProperties);
		}		
	}
	
	/**
	 * Substitute string properties in a file.
	 * </p>
	 * This method reads the file using system default encoding.
	 * 
	 * @param File file - the name of the file for substitution
	 * @param Map props - Substituion properties(token-value pairs)
	 * @param escapeProperties - if true the value will be translated for properties file
	 * 
	 * @return substitution is done succesfully.
	 */
	public static boolean substituteFile(File file, Map props, boolean escapeProperties){
		return substituteFile(file, props, escapeProperties, null);
	}

	/**
	 * Substitute string properties in a file
	 * 
	 * @param File file - the name of the file for substitution
	 * @param Map props - Substituion properties(token-value pairs)
	 * @param escapeProperties - if true the value will be translated for properties file
	 * @param charset - the character set to use to read/write file contents.
	 * 
	 * @return substitution is done succesfully.
	 * 
	 */
	public static boolean substituteFile(File file, Map props, boolean escapeProperties, String charset) {

		boolean result = false;
		// The map is copied so that escaping values never alters the caller's map.
		Map newProps = new HashMap(props);
		if(escapeProperties){
			Iterator it = newProps.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry)it.next();
				String value = (String)entry.getValue();
				value = StringUtil.escapeStringForProperties(value);
				entry.setValue(value);
			}
		}
		
		if(file.exists() && file.isFile()){
			//substitute
			Reader reader = null;
			Writer writer = null;						
			try{
				// The buffer is sized from the byte length plus 1024 chars, and reading repeats
				// until the end of the file or a full buffer. A file longer than 2 GB overflows
				// the int cast.
				int fileSize = (int)file.length();
				char[] cbuf = new char[fileSize + 1024];
				int cbufsize;
				// read
				if(charset == null){
				    reader = new FileReader(file);
				}else{
				    FileInputStream in = new FileInputStream(file);
				    try{
				        reader = new InputStreamReader(in, charset);
				    }finally{
				        if(reader == null){
				            in.close();
				        }
				    }
				}
				// read() returns -1 on an empty file, and then new String(...,0,-1) throws, so the
				// method returns false.
				cbufsize = reader.read(cbuf);
				int n;
				while(cbufsize >= 0 && cbufsize < cbuf.length
				    && (n = reader.read(cbuf, cbufsize, cbuf.length - cbufsize)) > 0){
					cbufsize += n;
				}
				reader.close();
				reader = null;

				String content = new String(cbuf, 0, cbufsize);
				String resultStr = StringUtil.substituteString(content, newProps);
				// The file is written back only when some substitution changed the text. An
				// unchanged file also yields false.
				if(!content.equals(resultStr)){
					// write
					if(charset == null){
					    writer = new FileWriter(file);
					}else{
					    writer = new OutputStreamWriter(new FileOutputStream(file), charset);
					}
					writer.write(resultStr);
					writer.flush();
					writer.close();
					writer = null;
					result = true;
				}
			}catch(Exception e){
				result = false;
			}finally{
				if(reader != null){
					try{
						reader.close();
					}catch(IOException e){
					}
				}
				if(writer != null){
					try{
						writer.close();
					}catch(IOException e){						
					}
				}
			}			
		}else{
			result = false;
		}
		return result;
	}	
	
	/**
	 * Substitute string properties in a string according to string properties
	 * 
	 * @param String rawString - the String for substitution
	 * @param Map props - Substituion properties(token-value pairs)
	 * @return result string
	 * 
	 * For example: the route string is @{abc} and the props is {abc=1,acd=2} so the result is 1.
	 */
	public static String substituteString(String rawString, Map props) {
	
			String result = rawString;
			if(rawString != null){
				StringBuffer sb = new StringBuffer();
				char[] chars = rawString.toCharArray();
		        sb.delete(0, sb.length());
		        int cur = 0;		        
		        while (cur < chars.length) {
                    char curChar = chars[cur];
                    if ((curChar == '@') && (cur + 1 < chars.length) && (chars[cur+1] == '{')) {
                        cur+=2;
                        StringBuffer keyBuffer = new StringBuffer();
                        boolean closed = false;
            	        while(cur < chars.length) {
            	            // A nested "@{" inside a key is not parsed, so "@{a@{b}" looks up the
            	            // key "a@{b".
            	            curChar = chars[cur++];
                            if (curChar == '}') {
                                closed = true;
                                break;
                            }
                            keyBuffer.append(curChar);
            	        }
            	        String subkey = keyBuffer.toString();
            	        if (!closed) {
            	            // unterminated reference: keep the raw text
            	            sb.append("@{" + subkey);
            	            continue;
            	        }
            	        // The value is cast to String, so a non-String value in props throws
            	        // ClassCastException.
            	        String subval = (String)props.get(subkey);
            	        if (subval == null) {
            	            sb.append("@{" + subkey + "}");
            	        } else {
                	        sb.append(subval);
            	        }
                    } else {
            	        sb.append(curChar);
                        cur++;
                    }
		        }
		        result = sb.toString();
			}
			return result;
	}
	
	/**
	 * Translate the string to the format can be saved to the properties file directly.
	 * 
	 * @param String str - the String for substitution
	 * @return result string
	 * 
	 * Note: only Non-7Bit ASCII and escape char will be substitutde.
	 */
	public static String escapeStringForProperties(String str){
		
			String result = str;
			if(str != null && str.length() != 0){
				StringBuffer sb = new StringBuffer();
				char[] chars = str.toCharArray();
		        for (int i = 0; i < chars.length; i++) {
		            char curChar = chars[i];
		            // Masking with 0xffff gives the char's unsigned code, which ranges from 0 to
		            // 65535.
		            int curCharCode = curChar & 0xffff;

		            if (curChar == '\\') {
		                sb.append("\\\\");
		            } else if (curChar == '\t') {
		                sb.append("\\t");
		            } else if (curChar == '\r') {
		                sb.append("\\r");
		            } else if (curChar == '\n') {
		                sb.append("\\n");
		            } else if (curCharCode >= 128) {
		                String uformat = Integer.toHexString(curCharCode).toUpperCase();
		                if (uformat.length() == 1) {
		                	uformat = "000" + uformat;
		                } else if (uformat.length() == 2) {
		                	uformat = "00" + uformat;
		                } else if (uformat.length() == 3) {
		                	uformat = "0" + uformat;
		                }
		                sb.append("\\u").append(uformat);
		            } else {
		                // Characters such as '=', ':', '#' and a leading space are passed through
		                // unescaped.
		                sb.append(curChar);
		            }
		        }
		        
		        result = sb.toString();
			}
			return result;
	}	
}
