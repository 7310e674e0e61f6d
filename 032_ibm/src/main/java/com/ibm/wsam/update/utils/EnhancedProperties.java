/*
 * Rewrites a properties file while keeping its layout. load keeps the raw text and a snapshot of
 * the values in escaped form, the getters and setters work on a java.util.Properties, and store
 * replays the kept text line by line. Each logical line is gathered into a PropertyLine, which
 * finds its key and where its value starts. PropertyLineHandler then decides whether that line is
 * kept, given a new value, commented out or uncommented. Keys the replay did not consume are
 * appended at the end as key=value, and load must run before store because store rebuilds the file
 * from the text load kept.
 */
package com.ibm.wsam.update.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class EnhancedProperties {
    
    /**
     * One logical line of the file, built from a first natural line plus the further natural lines
     * passed to append while it ends in an odd number of backslashes. It keeps the original lines,
     * so an untouched entry is written back exactly as read.
     */
    class PropertyLine {
        
        /**
         * Unfolded text: the natural lines joined, with each continuation backslash removed.
         */
        private String line;
        /**
         * Unescaped key, or null for a commented line that reads as prose.
         */
        private String propName;
        /**
         * Index in the uncommented text where the value starts, or -1 when there is none;
         * setPropValue replaces everything from here on.
         */
        private int valueIndex = -1;
        
        private boolean complete;
        private boolean modified;
        private boolean commentToggled;
        /**
         * Length of line after each natural line was joined, which is where each continuation
         * break fell. For "a=1\" followed by "2" this holds 3, and line becomes "a=12".
         */
        private List lineBreaks = new LinkedList();
        private List originalNaturalLines = new LinkedList();
        
        public PropertyLine(String line) throws IllegalArgumentException {
            if (line == null) throw new IllegalArgumentException("argument must not be null");
            this.originalNaturalLines.add(line);
            
            // An odd count means the last backslash escapes the line end, while an even count is
            // only escaped backslashes, so "x=a\\" ends here. A comment line never continues.
            if (countTrailingBackSlashes(line) % 2 == 0 
            	   || line.trim().startsWith("#")
            	   || line.trim().startsWith("!")) {
                this.line = line;
                this.complete = true;
                this.setPropName();
            }
            else {
                this.line = line.substring(0, line.length() - 1);
                this.lineBreaks.add(new Integer(this.line.length()));
            }
            
        }
        
        public void append(String line) throws IllegalArgumentException, IllegalStateException {
            
            if (this.isComplete()) throw new IllegalStateException("this method must not be called when PropertyLine is complete");
            if (line == null) throw new IllegalArgumentException("argument must not be null");
            
            this.originalNaturalLines.add(line);
            if (countTrailingBackSlashes(line) % 2 == 0) {
                this.line = this.line + line;
                this.complete = true;
                this.setPropName();
            }
            else {
                // Continuation lines are joined with their leading whitespace kept.
                this.line = this.line + line.substring(0, line.length() - 1);
                this.lineBreaks.add(new Integer(this.line.length()));
            }
        }
        
        /**
         * Returns the first position of any char in chars, skipping the character after each
         * backslash, so "a\=b" finds no '='.
         */
        private int indexOfUnescaped(String s, String chars) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == '\\')
                    i++;
                else if (chars.indexOf(s.charAt(i)) > -1)
                    return i;
            }
            return -1;
        }
        
        /**
         * Lets java.util.Properties undo the escapes in the key by parsing it as "key=". If
         * parsing fails or yields no entry, as when the text starts with a comment character, the
         * raw key is returned.
         */
        private String unescapeKey(String key) {
            Properties p = new Properties();
            try {
                p.load(new StringReader(key + "="));
            }
            catch (Exception e) {
                return key;
            }
            Enumeration names = p.propertyNames();
            return names.hasMoreElements() ? (String) names.nextElement() : key;
        }
        
        private int countTrailingBackSlashes(String s) {
            int count = 0;
            while (s.endsWith("\\")) {
                count++;
            	s = s.substring(0, s.length()-1);
            }
        	return count;
        }
        
        public boolean isComplete() {
            return this.complete;
        }        
        
        public boolean isBlank() {
            return line.trim().equals("");
        }        
        
        public boolean isCommented() {
            return line.trim().startsWith("#") || line.trim().startsWith("!");
        }
        
        public String getUnfoldedLine() {
            return this.line;
        }
        
        public List getLineBreaks() {
            return this.lineBreaks;
        }
        
        /**
         * The key ends at the first unescaped '=' or ':', or at whitespace if it comes earlier. In a
         * commented line whitespace before the separator means plain text, so propName stays null.
         */
        private void setPropName() {
            String tempLine = line.trim();
            // Only the comment character is dropped and the rest is not trimmed again, so "#key=v"
            // names key, while "# key=v" has whitespace before '=' and names nothing.
            if (this.isCommented())
                tempLine = tempLine.substring(1, tempLine.length()); 
            int index = indexOfUnescaped(tempLine, "=");
            int tempIndex = indexOfUnescaped(tempLine, ":");
            if ((index < 0) || ((tempIndex > -1) && (tempIndex < index)))
                index = tempIndex;  
            tempIndex = indexOfUnescaped(tempLine, " \t\f");
            if (!isCommented()) {
                if ((index < 0) || ((tempIndex > -1) && (tempIndex < index)))
                    index = tempIndex;
            }
            else {
                if ((index > -1) && (tempIndex > -1) && (tempIndex < index))
                    index = -1;
            }
            if (index > -1) {
                this.propName = unescapeKey(tempLine.substring(0, index));
                // index was found in the trimmed text: an active line shifts it by its leading
                // whitespace, a commented one is measured in the text its uncomment leaves.
                String base = this.isCommented() ? tempLine : line;
                int start = base.indexOf(tempLine) + index;
                // Worked through "  key value": tempLine is "key value", index is 3, start is 5
                // and the value "value" is found at 6. When the separator is the last character,
                // as in "key=", there is no value and valueIndex is -1.
                if (start<base.length()-1) {
                    String value = base.substring(start+1).trim();
                    int valueIndex = base.indexOf(value, start);
                    this.setValueIndex(valueIndex);
                }
                else
                    this.setValueIndex(-1);
            }
            else {
                // With no separator at all, an active line is a bare key with no value, while a
                // commented one is prose.
                if (this.isCommented())
                    this.propName = null;
                else
                    this.propName = unescapeKey(tempLine);
                this.setValueIndex(-1);
            }
        }
        
        public String getPropName() {
            return this.propName;
        }
        
        private void setValueIndex(int index) {
            this.valueIndex = index;
        }
        
        public int getValueIndex() {
            return this.valueIndex;
        }
        
        private void setModified() {
            this.modified = true;
        }
        
        public boolean isModified() {
            return this.modified;
        }
        
        private void setCommentToggled() {
            this.commentToggled = true;
        }
        
        public boolean isCommentToggled() {
            return this.commentToggled;
        }
        
        /**
         * Untouched lines come back as read, and a toggled comment collapses the entry onto one
         * line. Otherwise line is split again only at breaks up to the value start, and everything
         * from the value on goes on the last line, because the old value's breaks no longer fit.
         * Example: "key\", "=old\", "val" unfolds to "key=oldval" with breaks 3 and 7 and
         * valueIndex 4; after setPropValue("new") it is written as "key\" and "=new".
         */
        public List getNaturalLines() {
            
            if (!this.isModified())
                return this.originalNaturalLines;

            if (this.isCommentToggled()) {
                List result = new LinkedList();
                result.add(line);
                return result;
            }

            List naturalLines = new LinkedList();

            int startIndex = 0;                 
            for (int i=0; i<lineBreaks.size(); i++) {
                int breakIndex = ((Integer)lineBreaks.get(i)).intValue();
                if (breakIndex <= this.valueIndex) {
                    naturalLines.add(line.substring(startIndex, breakIndex) + "\\");
                    startIndex = breakIndex;
                }
            }
            naturalLines.add(line.substring(startIndex));
            return naturalLines;
        }
        
        /**
         * Everything from valueIndex to the end is replaced. Without a value start the value is
         * appended, with '=' added unless the line already ends in one: "key" becomes "key=new",
         * and so does "key=".
         */
        public void setPropValue(String newValue) {
            if (valueIndex != -1)
                line = line.substring(0, valueIndex) + newValue;
            else if (line.endsWith("="))
                line = line + newValue;
            else
                line = line + "=" + newValue;
            this.setModified();
        }
        
        /**
         * Trims first, then drops one comment character. valueIndex was measured in exactly this
         * text, so setPropValue may follow. Marking the toggle makes getNaturalLines write a
         * single line.
         */
        public void uncomment() {
            line = line.trim();
            if (line.startsWith("#") || line.startsWith("!")) {
                line = line.substring(1, line.length());
                this.setModified();
                this.setCommentToggled();
            }
        }
        
        /**
         * Prefixes '#' to the trimmed line; a line that is already commented is left alone and
         * unmarked.
         */
        public void comment() {
            if (!(line.trim().startsWith("#") || line.trim().startsWith("!"))) {
                line = "#" + line.trim();
                this.setModified();
                this.setCommentToggled();
            }
        }
    }
    
    /**
     * Decides, for each logical line, what store writes, comparing the load-time value with the
     * store-time value for the line's key. Each key is consumed from propsBeforeStoring by the
     * first line that names it, so whatever stays there afterwards is what store appends.
     */
    class PropertyLineHandler {
        
        Map propsAfterLoading;
        Map propsBeforeStoring;
        
        Set initPropKeys;
        Set finalPropKeys;
        
        public PropertyLineHandler(Map propsAfterLoading, Map propsBeforeStoring) {
            
            this.propsAfterLoading = propsAfterLoading;
            this.propsBeforeStoring = propsBeforeStoring;
            
            this.initPropKeys = propsAfterLoading.keySet();
            // finalPropKeys is the live key-set view of propsBeforeStoring, so removing a key from
            // it also removes the entry from the map.
            this.finalPropKeys = propsBeforeStoring.keySet();
        }
        
        public List handlePropertyLine(PropertyLine propertyLine) {
            
            if (propertyLine.isBlank())
                return propertyLine.getNaturalLines();
            
            String propName = propertyLine.getPropName();
            String oldValue = (String)propsAfterLoading.get(propName);
            String newValue = (String)propsBeforeStoring.get(propName);
            
            // A commented line whose key is still wanted is revived with the new value and
            // consumes the key; other commented lines pass through unchanged.
            if (propertyLine.isCommented()) {
                if (finalPropKeys.contains(propName)) {
                    propertyLine.uncomment();
                    propertyLine.setPropValue(newValue);
                    // remove the key-value pair from the two final property mappings
                    // for the finalPropKeys remaining (which must not be commented, at the end)
                    finalPropKeys.remove(propName);
                    propsBeforeStoring.remove(propName);
                }
                return propertyLine.getNaturalLines();
            }
            
            // A key gone from props, or already consumed by an earlier line, is commented out, so
            // a duplicate key later in the file becomes a comment. Values are compared in their
            // escaped form, and an unchanged value keeps the line verbatim.
            if (!finalPropKeys.contains(propName)) 
                propertyLine.comment();            
            else { 
                if (!oldValue.equals(newValue))
                    propertyLine.setPropValue(newValue);            	
            }

            // remove the key-value pair from the two final property mappings
            // for the finalPropKeys remaining (which must not be commented, at the end)
            finalPropKeys.remove(propName);
            propsBeforeStoring.remove(propName);
            
            return propertyLine.getNaturalLines();
        }
    }
    
    /**
     * Joins natural lines on read and separates them on write, so the file is rewritten with this
     * separator whatever it used before.
     */
    String LINE_SEPARATOR = "\n";
    /**
     * Live values edited through setProperty and remove; store snapshots them.
     */
    Properties props = new Properties();
    /**
     * Text of the last loaded file, joined with LINE_SEPARATOR and without a final separator;
     * store replays it as the template.
     */
    String propFileContents = null;
    /**
     * Escaped values as loaded, compared against the store-time snapshot to spot changes.
     */
    Map propsAfterLoading = new HashMap();
        
    public void load(String fileName) throws IOException {
        FileInputStream is = new FileInputStream(fileName);
        try {
            load(is);
        }
        finally {
            is.close();
        }
    }
    /**
     * Reads with the platform default charset. readLine drops the line terminators and separators
     * go only between lines, so "a=1\r\nb=2\n" is kept as "a=1\nb=2".
     */
    public void load(InputStream is) throws IOException
    {
        StringWriter sw = new StringWriter();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = null;
        int lineCount = 0;
        while ((line = br.readLine()) != null) {
            if (lineCount != 0)
                sw.write(LINE_SEPARATOR);
            sw.write(line);
            lineCount++;
        }
        propFileContents = sw.toString();
        // Parses the text already decoded above, so no second charset conversion takes place.
        props.load(new StringReader(propFileContents));
        Enumeration propNames = props.propertyNames();
        while(propNames.hasMoreElements()) {
            String name = (String) propNames.nextElement();
            String value = props.getProperty(name); 
            // For compatible with
            // java.util.Properties load and store function
            value = handleSpecialChars(value);
            propsAfterLoading.put(name, value);
        }
    }
	/**
	 * Snapshots props in the same escaped form as load, then replays the loaded text through the
	 * handler. Each store starts from the text of the last load, not from the output of an earlier
	 * store.
	 */
	public void store(String fileName) throws IOException
	{
        Map propsBeforeStoring = new HashMap();
		Enumeration propNames = props.propertyNames();
		
		while(propNames.hasMoreElements()) {
			String name = (String) propNames.nextElement();
			String value = props.getProperty(name);
			// For compatible with
			// java.util.Properties load and store function
			value = handleSpecialChars(value);
			propsBeforeStoring.put(name, value);
		}

		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(fileName));
		BufferedReader br = new BufferedReader(new StringReader(propFileContents));
        PropertyLineHandler lineHandler = new PropertyLineHandler(propsAfterLoading, propsBeforeStoring);
		try {
	        String line = null;
	        int lineCount = 0;
	        while ((line = br.readLine()) != null) {
	            PropertyLine propertyLine = new PropertyLine(line);
	            // Pulls in continuation lines until the logical line ends. At end of input
	            // readLine gives null and an empty line ends the logical line.
	            while (!propertyLine.isComplete()) {
	                line = br.readLine();
	                propertyLine.append(line == null ? "" : line);
	            }            
	            List handledLines = lineHandler.handlePropertyLine(propertyLine);
	            for (int i=0; i<handledLines.size(); i++) {
		            // A separator goes before every written line except the first, so the replayed
		            // lines come out without a final separator.
		            if (lineCount !=0)
		            	osw.write(LINE_SEPARATOR);
	                osw.write((String)handledLines.get(i));
	                lineCount++;
	            }
	            
	        }
	        // Ends the last line; each appended key then starts with its own separator, which
	        // leaves one empty line before the appended entries, written in HashMap order.
	        osw.write(LINE_SEPARATOR);

            Iterator iterator = propsBeforeStoring.keySet().iterator();
            while (iterator.hasNext()) {
                String name = (String)iterator.next();
                String value = (String)propsBeforeStoring.get(name);
                // Keys are escaped here, while values were already escaped when the snapshot was
                // taken.
                osw.write(LINE_SEPARATOR + escapeKey(name) + "=" + value);
            }
		}
		finally {
            osw.close();
		}
		
        
	}
    /**
     * Escapes backslash, newline, tab, carriage return and form feed the way a properties file
     * writes them. Backslashes go first so the backslashes added for the other characters are not
     * doubled: a newline becomes two characters, backslash and n, not three.
     */
    private String handleSpecialChars(String string)
    {
//    	'\\'
//    	'\\', '\\'
    	string = replace(string, "\\", "\\\\");

//    	'\n'
//    	'\\', 'n'
    	string = replace(string, "\n", "\\n");
    	
//    	'\t'
//    	'\\', 't'
        string = replace(string, "\t", "\\t");
        
//    	'\r'
//    	'\\', 'r'        
        string = replace(string, "\r", "\\r");

//    	'\f'	
//    	'\\', 'f'            
		string = replace(string, "\f", "\\f");
		
        return string;
    }
	/**
	 * Also escapes space, '=' and ':' so the key does not end early when the file is read again:
	 * "a b" is written as "a\ b".
	 */
	private String escapeKey(String key) {
		String s = handleSpecialChars(key);
		s = replace(s, " ", "\\ ");
		s = replace(s, "=", "\\=");
		return replace(s, ":", "\\:");
	}
	/**
	 * Replaces each occurrence of oldSubStr. After a match it skips only one character, so it
	 * relies on oldSubStr being one character long, as in every call here. Example: ("a:b", ":",
	 * "\:") gives "a\:b".
	 */
	private String replace(String string, String oldSubStr,
			String newSubStr) {
        StringBuffer sb = new StringBuffer();
        int index = 0;
        while((index = string.indexOf(oldSubStr)) != -1) {
        	sb.append(string.substring(0, index) + newSubStr);
        	string = string.substring(index + 1);
        }
        
        sb.append(string);
		return sb.toString();
	}
	/**
	 * Reads the live values, not the escaped snapshots.
	 */
	public String getProperty(String key) {
        return props.getProperty(key);
    }
    
    public String getProperty(String key, String def) {
        return props.getProperty(key, def);
    }
    
    public void setProperties(String properties)
    {    	
    }
    
    /**
     * Changes reach the file only through store, where a key new to the file is appended and an
     * existing line gets its value replaced.
     */
    public void setProperty(String key, String val)
    {
        props.setProperty(key, val);
    }	
    
    /**
     * A removed key that was in the file is commented out by store, not deleted.
     */
    public String remove(String key)
    {
        return (String)props.remove(key);
    }
    
}
