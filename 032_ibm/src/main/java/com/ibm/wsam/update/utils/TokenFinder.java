/*
 * Static helpers that test whether a substring occurs in a string or in a list of strings, and
 * replace every occurrence of a substring.
 */
package com.ibm.wsam.update.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class TokenFinder
{
    public TokenFinder()
    {
    }

    /**
     * Case is folded with Locale.US, so the result does not depend on the default locale. An empty
     * token is always found.
     */
    public static boolean isTokenAvailable(String token, String string, boolean isCaseIgnored)
    {
        boolean result = false;
        int index;

        if (isCaseIgnored)
        {
            token = token.toLowerCase(Locale.US);
            string = string.toLowerCase(Locale.US);
        }
        index = string.indexOf(token);

        if (index > -1)
        {
            result = true;
        }

        return result;
    }

    /**
     * True as soon as any element contains the token; an empty list gives false.
     */
    public static boolean isTokenAvailable(String token, ArrayList arrayList, boolean isCaseIgnored)
    {
        boolean result = false;

        Iterator iterator = arrayList.iterator();
        while(iterator.hasNext())
        {
            String string = (String)iterator.next();
            if (isTokenAvailable(token, string, isCaseIgnored))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A null or empty oldValue returns the input unchanged, and a null newValue deletes. pos moves
     * past the inserted text, so ("aa","a","ab") gives "abab" rather than looping.
     */
    public static String replaceToken(String inString, String oldValue, String newValue)
    {
        if (inString == null || oldValue == null || oldValue.equals(""))
            return inString;
        if (newValue == null)
            newValue = "";
        int pos = 0;
        while ((pos = inString.indexOf(oldValue, pos)) > -1)
        {
            inString = inString.substring(0, pos) + newValue + inString.substring(pos + oldValue.length());
            pos += newValue.length();
        }
        return inString;
    }

}
