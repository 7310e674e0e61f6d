package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.io.UnsupportedEncodingException;

/**
 * Helpers for reading system properties.
 */
public class CcTools {

    public final static String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor Ltd. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n";
    public final static String ID = "@(#)97 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/CcTools.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/20/06 14:01:19";
    public final static String MAINT = "@(#) 150689,159759,165187";

    /**
     * This component name is the key ProxyLogger uses to pick the trace logger for this class.
     */
    public final static String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.utility.CcTools";

    /**
     * This field is initialized before the static block below runs, because static initializers
     * run in source order. The static block assigns thisClass, which getPropertyBytes passes to
     * the logger.
     */
    private static ITraceLogger TraceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

    /**
     *  Return the value of a system property as a byte array.
     *  The contents of the byte array are the bytes comprising the characters of the
     *  property value, encoded with the platform default charset (Cp1047 on z/OS).
     * 
     * @param key - property name to look up.
     * @return byte array representation of the property value, or null if
     * no property was found for the specified name.
     */
    public static byte[] getPropertyBytes(String key) {
      // The level check avoids building trace arguments when DEBUG_MAX tracing is off.
      if( TraceLogger.isLogging(LogLevel.DEBUG_MAX) ){
         TraceLogger.entry(LogLevel.DEBUG_MAX, thisClass, "getPropertyBytes(String key)", key);
      }
      // The value stays null both when the property is absent and when the encoding is
      // unsupported, so callers cannot tell those two cases apart.
      byte[] byteValue = null;
      
      try {
         String temp = System.getProperty(key);
         if (temp != null) {
            // The string is encoded with the chosen charset rather than String.getBytes() with no
            // argument. This ensures z/OS gets Cp1047 even if file.encoding reports something
            // else.
            String encodingToUse = getPlatformDefaultCharSet();
            byteValue = temp.getBytes(encodingToUse);
         }
      } catch (UnsupportedEncodingException err) {
         BcmBootstrap.exceptionOccurred(thisClass, "getPropertyBytes(String key)", err);
         TraceLogger.exception(LogLevel.ERROR, thisClass, "getPropertyBytes(String key)", err);
      }
      
      if( TraceLogger.isLogging(LogLevel.DEBUG_MAX) ){
         TraceLogger.exit(LogLevel.DEBUG_MAX, thisClass, "getPropertyBytes(String key)", byteValue);
      }
      
      return byteValue;
   }
   
   /**
    * The result comes from file.encoding, falling back to ISO-8859-1 when that property is absent,
    * and z/OS overrides both.
    */
   private static String getPlatformDefaultCharSet() {
      String returnString = System.getProperty("file.encoding");
      if (returnString == null) {
         returnString = "ISO-8859-1";
      }
      
      String osName = System.getProperty("os.name");
      
      // The os.name check is exact and case-sensitive, so any other spelling keeps the
      // file.encoding value.
      if( (osName!=null) && (osName.equals("z/OS")) ) {
          returnString = "Cp1047";
      }
      
      return returnString;
   }
   

    /**
     * This field is assigned only in the static block, so it is non-null whenever the methods
     * above run.
     */
    private static Class thisClass;

    static {
        // The null check is always true on the first run of the static block, because static
        // initialization happens only once.
        if (thisClass == null) {
            try {
                // The class is looked up by name, so renaming or moving the class requires
                // changing this string as well.
                thisClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.CcTools");
            } catch (ClassNotFoundException x) {
                // A failed lookup becomes NoClassDefFoundError, which makes initialization of this
                // class fail.
                throw new java.lang.NoClassDefFoundError(x.getMessage());
            }
        }

        //register this class with the bootstrap system
        BcmBootstrap.registerProductClass(thisClass);
    }

    
}
