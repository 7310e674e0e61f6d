package com.welnomex.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Utility functions for working with Strings
 */
public class StringUtil
{

    private static final String copyright =
    "(c) 2002-2004 Acme Widget Inc.\n" +
    "All Rights Reserved\n";
    
    /**
     * Calculate the number of lines at a given number of characters per line
     *
     * @param totalChars the text length
     * @param maxCharsPerLine
     * @return the number of lines at the given number of characters per line
     */

    public static int calculateLines(int totalChars, int maxCharsPerLine) { 
        // Calculate the number of lines
        int numberOfLines = totalChars / maxCharsPerLine;

        // Compute remainder characters
        int remainder = totalChars % maxCharsPerLine;
        // Any partial last line counts as a full line: 25 characters at 10 per line gives 3.
        // maxCharsPerLine must not be zero, or the division throws ArithmeticException.
        if (remainder > 0)
            numberOfLines++;

        return numberOfLines;
    }

    /**
     * Inserts a space after every occurance of n characters in the string.
     * 
     * @param string to be processed
     * @param n number of characters before a space is added
     * @return processed string
     */
    public static String insertSpaces(String string, int n) {

        // if n <= 0 then no spaces can be inserted.
        if (n <= 0)
            return string;

        // Hold the new string with spaces.
        String newString = "";

        // this will contain the rest of the string after inserting spaces into
        // segments.
        String remainingString = string;

        // Get the length of the source string.
        int length = remainingString.length();

        // Keep inserting spaces every n characters until there is an insufficient
        // number of characters left.
        while (length > n) {
            // Each pass moves one full segment of n characters; a final segment of exactly n
            // characters gets no trailing space because the loop requires length > n. "abcdefg"
            // with n 3 gives "abc def g".
            String fragment = remainingString.substring(0, n);
            remainingString = remainingString.substring(n);
            newString = newString + fragment + " ";
            length = remainingString.length();
        }
        // append the remaining segment of string to the new string.
        newString = newString + remainingString;
        return newString;
    }

    public static boolean isIntegerBetween(String s, int x, int y) {
        try {
            int i = Integer.parseInt(s);
            // Both bounds are inclusive; a null or non-integer string returns false.
            if (i < x || i > y)
                return false;
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    public static boolean isNumeric(String s) {
        try {
            // Accepts anything Float.parseFloat does, including forms such as "NaN", "1e5" and
            // surrounding whitespace.
            Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /*
     * Will apply specific currency formatting to a String
     */
    public static String formatCurrency(double num) {
        return formatTwoDigits(num);
    }

    /*
     * Will apply specific currency formatting to a String
     */
    public static String formatTwoDigits(double num) {
        try {

            // The cast depends on the default-locale NumberFormat being a DecimalFormat; the catch
            // falls back to the plain double text if it is not. The decimal separator follows the
            // default locale.
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
            decimalFormat.applyPattern("#0.00");
            return decimalFormat.format(num);
        } catch (Exception e) {
            return String.valueOf(num);
        }
    }
    /*
     * Will mask all but the last four digits of a card number.
     */
    public static String showLastFour(String num) {
        try {
            String returnVal = "";
            int length = num.length();
            // Strings of four characters or fewer come back unmasked, and a null input is returned
            // as-is through the catch.
            if (length > 4) {
                for (int i = 0; i < length - 4; i++) {
                    returnVal += "x";
                }
                returnVal += num.substring(length - 4);
            } else {
                returnVal = num;
            }

            return returnVal;
        } catch (Exception e) {
            return num;
        }
    }

    /**
     * This method will mask all but the last four digits of a card number.
     * @return the masked card number.
     */
    public static String maskCardNumber(String cardNumber) {
        // Unlike showLastFour, inputs of four characters or fewer return null here, and a null
        // input throws.
        if (cardNumber.length() > 4) {
            StringBuffer sb = new StringBuffer(cardNumber);
            for (int i = 0; i < (sb.length() - 4); i++) {
                sb.setCharAt(i, 'x');
            }
            return "" + sb;
        }
        return null;
    }
    /**
     * Method pad: This method with perform padding and truncation on a string.
     * If the length of the string is less than width, the value is trimmed to
     * trimTo and padded with whitespace to width. If the length of the string
     * is greater than trimTo, then trimTo is the highest valid value.
     * 
     * @param src
     * @param width
     * @param trimTo
     * @return StringBuffer formatted string sized and padded as specified.
     */
    public static StringBuffer pad(String src, int width, int trimTo) {
        // A width under trimTo would make the padding count negative, so such calls return null
        // instead of a string longer than width.
        if (src == null || width == 0 || width < trimTo) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append((src.length() > trimTo) ? src.substring(0, trimTo) : src);

        // When src was cut to trimTo, padding fills from trimTo to width; otherwise from the
        // source length. With width 10, trimTo 6 and "abc", 7 spaces are added for a total of 10.
        int len =
            (sb.length() >= trimTo) ? width - trimTo : width - src.length();
        for (int i = 0; i < len; i++) {
            sb.append(' ');
        }

        return sb;
    }

    /**
     * Method formatMoney.
     * 
     * @param i
     * @return StringBuffer
     */
    public static StringBuffer formatMoney(int i) {
        if (i < 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        // Values below 10 need two leading zeros and below 100 one, so the last two digits can act
        // as cents.
        sb.append((i < 10) ? "00" : (i < 100) ? "0" : "");
        sb.append(i);

        // The zero padding guarantees at least three digits, so the point always has a digit
        // before it: 5 becomes "005" then "0.05", 123 becomes "1.23".
        return sb.insert(sb.length() - 2, '.');
    }

    public static String formatLongDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.LONG).format(date);
    }

    public static String formatShortDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    /*
     * Return <tt>true</tt> if each character in the passed in String is a
     * letter or a digit; uses the java Character isLetterOrDigit method.
     * 
     */
    public static boolean isAlphaNumeric(String s) {
        return isAlphaNumeric(s, false);
    }

    /**
     * Checks String for Alpha Numeric characters with the option to allow
     * or disallow spaces.
     * 
     * @param s String to be checked for Alpha Numeric characters only.
     * @param allowSpace Are spaces allowed?
     * @return <tt>true</tt> if String only contains Alpha Numeric characters.
     */
    public static boolean isAlphaNumeric(String s, boolean allowSpace) {
        boolean returnVal = true;
        char[] characters = s.toCharArray();
        for (int i = 0; i < characters.length; i++) {
            // Every character is checked and no early exit is taken; an empty string returns true.
            if (!Character.isLetterOrDigit(characters[i])) {
                if (allowSpace) {
                    if (!Character.isSpaceChar(characters[i])) {
                        returnVal = false;
                    }
                } else {
                    returnVal = false;
                }
            }
        }

        return returnVal;
    }

    public static boolean isAlpha(String s) {
        return isAlpha(s, false);
    }

    /**
     * Checks String for Alpha  characters with the option to allow
     * or disallow spaces.
     * 
     * @param s String to be checked for Alpha characters only.
     * @param allowSpace Are spaces allowed?
     * @return <tt>true</tt> if String only contains Alpha characters.
     */
    public static boolean isAlpha(String s, boolean allowSpace) {
        boolean returnVal = true;
        char[] characters = s.toCharArray();
        for (int i = 0; i < characters.length; i++) {
            // Space is tested with isSpaceChar, so tabs and newlines are rejected even when
            // allowSpace is true.
            if (!Character.isLetter(characters[i])) {
                if (allowSpace) {
                    if (!Character.isSpaceChar(characters[i])) {
                        returnVal = false;
                    }
                } else {
                    returnVal = false;
                }
            }
        }
        return returnVal;
    }

    public static boolean hasNoSpecialCharacters(String s) {
        boolean returnVal = true;
        //Any special characters you would like to check for can be added here. 
        Character char1 = new Character('+');
        Character char2 = new Character('\\');
        Character char3 = new Character('~');
        Character char4 = new Character(';');
        Character char5 = new Character('#');
        Character char6 = new Character('@');
        Character char7 = new Character('\'');
        Character char8 = new Character('"');
        char[] characters = s.toCharArray();
        for (int i = 0; i < characters.length; i++) {
            Character thisChar = new Character(characters[i]);
            // The scan stops at the first listed character found; an empty string counts as having
            // none.
            if (thisChar.equals(char1)
                || thisChar.equals(char2)
                || thisChar.equals(char3)
                || thisChar.equals(char4)
                || thisChar.equals(char5)
                || thisChar.equals(char6)
                || thisChar.equals(char7)
                || thisChar.equals(char8)) {
                returnVal = false;
                break;
            }
        }
        return returnVal;
    }

    public static String stripSpecialCharacters(String s) {
        String processedString = s;
        // Removes single quotes, double quotes and hyphens, in that order; null comes back as null
        // through replace.
        processedString = replace(processedString, "'", "");
        processedString = replace(processedString, "\"", "");
        processedString = replace(processedString, "-", "");
        return processedString;
    }

    /**
     * Will escape <, > and " characters in a String for safe HTML display.
     * 
     * @param s String to be displayed within HTML context.
     * @return Processed String 
     */
    public static String stripSpecialHTMLCharacters(String s) {
        String processedString = s;
        // Only <, > and " are escaped; & is left as it is, and StripAmpersandChars handles that
        // separately.
        processedString = replace(processedString, "<", "&lt;");
        processedString = replace(processedString, ">", "&gt;");
        processedString = replace(processedString, "\"", "&quot;");
        return processedString;
    }

    /**
     * Checks for a valid email format.
     * 
     * @param s String containing possible email
     * @return <tt>true</tt> if String of proper email format
     */
    public static boolean hasValidEmailForm(String s) {
        boolean returnVal = false;
        try {
            String mailExpression =
                "[_.0-9a-zA-Z-]+@([0-9a-zA-Z][0-9a-zA-Z-]+\\.)+[a-zA-Z]{2,4}";
            returnVal = Pattern.matches(mailExpression, s);
        } catch (Exception e) {
        }
        return returnVal;

    }

    /**
     * Will replace occurances of oldValue in inString by newValue.
     * 
     * @param inString String to be processed
     * @param oldValue search string to be replaced.
     * @param newValue new string to be inserted in place of oldValue
     * @return processed String.
     */
    public static String replace(
        String inString,
        String oldValue,
        String newValue) {
        //if no other string to be replaces then inString is returned.
        if ((inString == null) || (oldValue == null) || (oldValue.equals("")))
            return inString;
        // If newValue is null then an empty string is used.
        //The method will be used to remove sub strings from a source String at this point.
        if (newValue == null)
            newValue = "";

        int pos = 0;

        /** pos is the position at which the search continues.
         *  Find the start location of oldValue and replaces inString with a newString
         *  where oldValue is replaced by newValue. Start search at the end of the last 
         *  inserted value.
         */
        while ((pos = inString.indexOf(oldValue, pos)) > -1) {
            // Each pass rebuilds the whole string, so the search resumes just past the inserted
            // text; starting there keeps a newValue that contains oldValue from being matched
            // again and looping forever. For example "aa" -> "aab" yields "aab".
            inString =
                new StringBuffer()
                    .append(inString.substring(0, pos))
                    .append(newValue)
                    .append(inString.substring(pos + oldValue.length()))
                    .toString();
            // Advancing by newValue.length() from pos lands right after the replacement; with an
            // empty newValue pos stays put, which is correct because the text after it has shifted
            // left.
            pos += newValue.length();
        }
        return inString;
    }

    /**
     * Will replace occurances of oldValue in inBuffer by newValue.
     * 
     * @param inBuffer StringBuffer to be processed
     * @param oldValue search string to be replaced.
     * @param newValue new string to be inserted in place of oldValue
     * @return processed StringBuffer.
     */
    public static StringBuffer replace(
        StringBuffer inBuffer,
        String oldValue,
        String newValue) {
        return new StringBuffer(replace(inBuffer.toString(), oldValue, newValue));
    }

    /**
     * Checks that every character in inString appears in the <tt>validChars</tt> string.
     *
     * @param inString String to be checked.
     * @param validChars String that contains the valid characters.
     * @return <tt>true</tt> if String is valid.
     */
    public static boolean isStringValid(String inString, String validChars) {
        //This will be true at the end if String contains only valid characters.
        boolean returnVal = true;
        char[] characters = inString.toCharArray();

        // Each character in inString is looked up in validChars.
        for (int i = 0; i < characters.length; i++) {
            // An empty inString is valid for any validChars.
            if (validChars.indexOf(characters[i]) != -1)
                continue;
            returnVal = false;
            break;
        }
        return returnVal;
    }

    /**
     * Given a string of the form URISTRING?param=values etc, find the value for a
     * particular parameter. If parameter is not in string, returns null. Returns
     * everything between the = and the first & or to the end of the string, if
     * no & exists.  Does not decode any of URL encoding.
     * 
     * @param inString:
     *            input String
     * @param parameterName:
     *            name of parameterName to return
     * @return parameter's value, if present 
     * returns null otherwise
     */
    public static String getParameter(String inString, String parameterName) {

        // If no string or parameterName to be searched for then inString is 
        // returned with no changes.
        if ((inString == null) || (parameterName == null)) return inString;

        // When no "?" is present, the whole input is treated as the query string.
        int start;

        // Returns the first occurance of the "?" character if it exists. start
        // is after the occurance to continue processing from this point.
        if ((start = inString.indexOf("?")) >= 0) {
          // Only the text after the first "?" is searched, so a name appearing in the path cannot
          // match.
          inString = inString.substring(start + 1);
        }
        int skip;

        // Already have the first parameter value at the current position. Add the
        // parameterName and equal to fully qualify the parameter to be stripped
        // from the String.
        if (inString.startsWith(parameterName+"=")) {
          start = 0;
          // The first parameter has no leading "&", so only the name and "=" are skipped.
          skip = parameterName.length()+1;
        } else {
          //append the ampersand character to the parameterName and equals to
          //fully qualify the parameter to be stripped out.
            start = inString.indexOf("&" + parameterName + "=");
            // Skips "&", the name and "=". With "a=1&b=2" and "b", start is 3 and skip is 2, so
            // the value begins at index 5.
            skip = parameterName.length()+2;
        }

        // For a parameter other than the first, start points at the "&", which is why skip covers
        // one extra character.
        if (start == -1) return null;

        // Find the end of the value.
        int end = inString.indexOf("&", start+skip);
        if (end == -1) end = inString.length();
        return inString.substring(start+skip, end);
    }

    /**
     * Split a string into fragments of a given size.
     * 
     * @param text:
     *            the full text
     * @param fragmentSize:
     *            the maximum size of each string fragment
     * @return an List of strings
     */
    public static ArrayList createFragments(String text, int fragmentSize) {
        ArrayList stringFragments = new ArrayList();
        try {
            // Iterate extracting string fragments
            while (true) {
                // substring throws once fewer than fragmentSize characters remain; that exception
                // ends the loop and the shorter tail is added in the catch. "abcdefg" with size 3
                // gives "abc", "def", "g".
                String segment = text.substring(0, fragmentSize);
                
                // Add fragment to list
                stringFragments.add(segment);
                // If the length of that string is the same as the fragment size then fit perfectly.
                if (text.length() == fragmentSize)
                    break;
                // Remove segment from text
                text = text.substring(fragmentSize);
            }
        } catch (IndexOutOfBoundsException ex) {
            // Catch the last fragment and add to list.
            stringFragments.add(text.substring(0));
        }
        return stringFragments;
    }
    
    
    /**
     * Create a String from a Properties object
     * 
     * @param prop:
     *            The properties object we want to convert to a String
     * 
     * @return A String representation of the object
     * 
     */
    public static String convertPropertiesToString(Properties prop) {
        String text = "";

        try {

            // Create a ByteArrayOutputStream to store the output
            ByteArrayOutputStream bstrem = new ByteArrayOutputStream();

            // Write the Properties object to the Byte Stream
            prop.store(bstrem, null);

            // Convert the Byte Stream to a String
            text = bstrem.toString();

            // Close the stream
            bstrem.close();

        } catch (IOException e) {
            // Ignored; the text gathered so far is returned
        }

        return text;
    }
    

    /**
     * Create a properties object from a String
     * 
     * @param text:
     *            The string
     * 
     * @return A properties object
     * 
     */
    
    public static Properties convertStringToProperties(String text) {
        Properties prop = new Properties();
        
        try {
        
        // Create a Reader over the String so no byte encoding is involved
        StringReader instrem = new StringReader(text);
        
        // Load the Properties from the InputStream
		prop.load(instrem);
        
        // Close the stream
		instrem.close();

		} catch (IOException e) {
			// Ignored; the properties loaded so far are returned
		}
        
        return prop;
        
    }
    
    /**
 * Method StripTrailingChars strips trailing characters from a String.
 * @param source - from which we want the trailing characters stripped.
 * @param trailingCharsToStrip - the trailing characters we want removed.
 * @return String - resulting trailing char stripped String.
 */
    public static String StripTrailingChars(String source, String trailingCharsToStrip) {
        boolean moreWork = true;
        String remainingString = source;
        // An empty suffix would never be stripped away, so nothing is done for it.
        moreWork = trailingCharsToStrip.length() > 0 && remainingString.endsWith(trailingCharsToStrip);

        while (moreWork) {
            remainingString =
                remainingString.substring(
                    0,
                    (remainingString.length() - trailingCharsToStrip.length()));
            moreWork = remainingString.endsWith(trailingCharsToStrip);
        }

        return remainingString;
    }

    /**
     * Method isEmpty tests if a string is null, 0 in length or blank.
     * @param str
     * @return boolean - true if string is empty, false if there is data there.
     */
    public static boolean isEmpty(String str) {

        if ( ( str == null) || ( str.length() == 0 ))
        {
            return true;
        }
        else if (  str.trim().equals(""))
        {
            return true;
        }
        else
        {
            return false;
        }
        
        
    }
    
    	/**
		 * Get the substring of only 1/2 of the length of the objects toString
		 * @param e : Exception from which we should take the substring
		 * 
		 * @return string
		 */
		public static String getExceptionSubstring(Exception e)
		{
			String formattedStr = "";
			int exceptionLength = (e.toString()).length();
			
			// Half of the toString length, rounded down, is kept; a 9-character message yields its
			// first 4 characters.
			formattedStr = (e.toString()).substring( 0, (exceptionLength / 2) );
	
			return formattedStr;
		}
		
		/**
		 * Escape the Ampersand character in the input string as &amp;amp;
		 * @param str : string to be escaped
		 * 
		 * @return string
		 */
		public static String StripAmpersandChars(String str)
		{
		     // replaceAll takes a regular expression, but "&" has no special meaning there, so
		     // every ampersand is replaced, including ones already part of an entity.
		    return str.replaceAll("&", "&amp;");
		}
		
	    
}
