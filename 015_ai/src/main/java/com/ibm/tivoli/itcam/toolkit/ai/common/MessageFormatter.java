package com.ibm.tivoli.itcam.toolkit.ai.common;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * This class provides an easy mechanism for getting a formatted string inspecting
 * the passed in ResourceBundle.
 */
public class MessageFormatter {

    public static final String  COPYRIGHT  =
"Licensed Materials - Property of IBM\n\n" +
"5724-L62\n\n" +
"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    public static final String ID = "@(#)93 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/common/MessageFormatter.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/7/06 11:20:13";

    public static final String MAINT = "@(#) 150689";
    
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.common.MessageFormatter";
    private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

    /**
     * The bundle is resolved once, for the default locale, when this class initializes. If it
     * cannot be found, class initialization fails and no method here is usable.
     */
    private static ResourceBundle rb = ResourceBundle.getBundle("com.ibm.tivoli.itcam.toolkit.ai.common.GPEMessages");
    
    /**
     * This method has the signature that takes in a message key and an array
     * of string arguments and returns a formatted String by looking up the
     * key into the GPE message array bundle.
     */
    public static String getString(String key, String[] arg) {
        return getString(rb,key,arg);
    }
    /**
     * This method takes in a message key and returns the String found by
     * looking up the key into the GPE message array bundle.
     */
    public static String getString(String key) {
        return getString(rb,key);
    }

    /**
     * This method takes a resource bundle message ID and returns the associated
     * formatted message corresponding to that ID and to the parameters in the message
     */
    public static String getString(ResourceBundle rb, String key, String[] arg){
        // The guard keeps the argument array from being built when DEBUG_MAX tracing is off.
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, MessageFormatter.class, "getString(ResourceBundle rb, String key, String[] arg)", new Object[]{rb, key, arg});
        }

        String returnString = "";
        // A key absent from the bundle, or a null key, throws here, so neither the formatting nor
        // the exit trace runs.
        String str = rb.getString(key);
        if ( str != null)  {
            // MessageFormat treats single quotes as escapes, so an apostrophe in a bundle text
            // must be written twice. A null or short argument array leaves placeholders as
            // written: with one argument, {1} stays "{1}".
            MessageFormat mf = new MessageFormat(str);
            returnString = mf.format(arg);
        }
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, MessageFormatter.class,"getString(ResourceBundle rb, String key, String[] arg)",returnString);
        }
        return returnString;        
    }
    /**
     * This method takes a resource bundle message ID and returns the associated
     * unformatted message corresponding to that ID
     */
    public static String getString(ResourceBundle rb, String key) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, MessageFormatter.class, "getString(ResourceBundle rb, String key, String[] arg)", rb, key);
        }

        String returnString = "";
        // The text is returned without MessageFormat, so placeholders and quotes appear exactly as
        // stored.
        String str = rb.getString(key);
        if (str != null)
            returnString = str;
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, MessageFormatter.class,"getString(ResourceBundle rb, String key, String[] arg)",returnString);
        }
        return returnString;        
    }
}
