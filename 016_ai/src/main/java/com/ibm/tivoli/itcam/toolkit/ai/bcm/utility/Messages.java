/*
 * Loads a properties file of log messages once, at class initialization, and serves lookups and
 * formatted messages from it. The file lives in an etc directory under the am.home system
 * property, or under an OS-specific default when that is unset. A language-specific file is tried
 * first when the default locale's language is neither empty nor English, then the base file; if
 * neither loads, the bundle stays null. getString and getMsg return placeholder text built from
 * the key when the bundle or key is missing, so callers still get a string.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/*
 * Class for retrieving BCM messages and formatting them into message
 * strings.
 */
public class Messages
{
    public final static String COPYRIGHT  = "Licensed Materials - Property of IBM\n\n" +
    								        "5724-L62\n\n" + "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
    								        "US Government Users Restricted Rights - Use, duplication or\n" +
    								        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    public final static String ID = "@(#)62 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/Messages.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/20/06 14:01:25" ;
    public final static String MAINT =  "@(#) 150689,165187" ; 
    
    /**
     * Base name shared by the base file and the language variants, e.g.
     * BCMLogMessages_fr.properties for French.
     */
    private static String BUNDLE_NAME = "BCMLogMessages"; //$NON-NLS-1$

    /**
     * Null when no properties file could be read; every lookup checks this.
     */
    private static PropertyResourceBundle RESOURCE_BUNDLE = null;
    
    static Class cachedClass;
    
    static
    {
		Class callerClass = cachedClass ;
		if ( callerClass == null){ 
			try { 
				callerClass =  Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.Messages");
			}
			catch(ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedClass = callerClass;        				
		}
        // Done before any file access, so registration happens even if no message file loads.
        BcmBootstrap.registerProductClass(callerClass); 

        String welnomexHome;
        // Windows is detected by an os.name prefix; the choice only changes the default used when
        // am.home is not set.
        if (System.getProperty("os.name").trim().toUpperCase().startsWith("WIN"))
        {
            welnomexHome = System.getProperty("am.home", "C:\\Program Files\\IBM\\wsam").trim();
        } 
        else
        {
            welnomexHome = System.getProperty("am.home", "/opt/ibm/wsam").trim();
        }

    	String lauguageName = Locale.getDefault().getLanguage();     

        String baseBCMLogMsgFileName = new StringBuffer(String.valueOf(welnomexHome)).append(File.separator).append("etc").append(File.separator).append(BUNDLE_NAME).append(".properties").toString();        
        String localBCMLogMsgFileName = null; 

        // An empty or "en" language uses the base file directly, so the fallback below is tried
        // only for other languages.
        if((lauguageName != null) && (! (lauguageName.length() == 0)) && (!lauguageName.equalsIgnoreCase("EN")) )
        {
        	localBCMLogMsgFileName = new StringBuffer(String.valueOf(welnomexHome)).append(File.separator).append("etc").append(File.separator).append(BUNDLE_NAME).append("_").append(lauguageName).append(".properties").toString();        
        } 
        else
            localBCMLogMsgFileName = baseBCMLogMsgFileName ;

        InputStream bcmMsgFileInput = null;
        
        try{
            bcmMsgFileInput = new FileInputStream(localBCMLogMsgFileName);
            RESOURCE_BUNDLE = new PropertyResourceBundle(bcmMsgFileInput);
        } 
        catch (IOException e){
            // The stream that failed is closed before the base file is opened so the first handle
            // is not left open.
            closeQuietly(bcmMsgFileInput);
            bcmMsgFileInput = null;
            try{
                bcmMsgFileInput = new FileInputStream(baseBCMLogMsgFileName);
                RESOURCE_BUNDLE = new PropertyResourceBundle(bcmMsgFileInput);
            } 
            catch (IOException e1){
                // Reported on standard output because this class is itself the message source and
                // has no logger.
                System.out.println (new StringBuffer("[BCM] Could not load ").append(baseBCMLogMsgFileName).toString()) ;
                RESOURCE_BUNDLE = null;
            }
        }
        finally{
            // PropertyResourceBundle reads the whole stream in its constructor, so closing it here
            // does not affect later lookups.
            closeQuietly(bcmMsgFileInput);
        }
    };

    /**
     * All access is through static methods.
     */
    private Messages()
    {
    }

    private static void closeQuietly(InputStream in)
    {
        // Either stream variable may still be null when its open failed, hence the check.
        if (in != null) {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    public static String getString(String key)
    {
        if ( RESOURCE_BUNDLE != null ) {
            try
            {
                // A key missing from a loaded bundle throws MissingResourceException, handled
                // below.
                return RESOURCE_BUNDLE.getString(key);
            }
            catch (MissingResourceException e)
            {
                // A missing key yields "!key!", e.g. "!ABC!" for key ABC, making the gap visible
                // in output instead of failing.
                return new StringBuffer(String.valueOf('!')).append(key).append('!').toString();
            }
        }
        return new StringBuffer(String.valueOf('!')).append(key).append('!').toString();
    }

    /**
     * Unlike getString, the fallback keeps placeholders for the arguments so they are not lost.
     */
    private static String getStringToFormat(String key, int numArgs)
    {
        if ( RESOURCE_BUNDLE != null ) {
            try
            {
                return RESOURCE_BUNDLE.getString(key);
            }
            catch (MissingResourceException e) 
            { 
            }
        }
        
        // For key ABC with two arguments this builds "!ABC! - {0} {1}", which MessageFormat then
        // fills with the argument values.
        StringBuffer sb = new StringBuffer();
        sb.append('!').append(key).append("! -");        
        for (int i = 0; i < numArgs; i++)
        {
            sb.append(" {").append(i).append('}');
        }
        return sb.toString();
    }

    public static String getMsg(String key, Object args[])
    {
    	// args must be non-null because its length sizes the fallback pattern; the pattern uses
    	// MessageFormat syntax, so single quotes in a message act as escapes.
    	return MessageFormat.format( getStringToFormat(key, args.length), args);
    }

    public static String getMsg(String key, Object arg1)
    {
    	// Each fixed-arity overload wraps its arguments in an array and delegates to the array
    	// form.
    	return getMsg( key, new Object[] { arg1 });
    }

    public static String getMsg(String key, Object arg1, Object arg2)
    {
    	return getMsg( key, new Object[] { arg1, arg2 });
    }

    public static String getMsg(String key, Object arg1, Object arg2, Object arg3)
    {
    	return getMsg( key, new Object[] { arg1, arg2, arg3 });
    }

    public static String getMsg(String key, Object arg1, Object arg2, Object arg3, Object arg4)
    {
    	return getMsg( key, new Object[] { arg1, arg2, arg3, arg4 });
    }

    public static String getMsg(String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
    {
    	return getMsg( key, new Object[] { arg1, arg2, arg3, arg4, arg5 });
    }
}
