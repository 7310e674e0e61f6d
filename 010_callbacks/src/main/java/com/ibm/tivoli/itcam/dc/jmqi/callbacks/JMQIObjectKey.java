package com.ibm.tivoli.itcam.dc.jmqi.callbacks;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

/**
 * Unique key identifying an MQ Destination.
 * This is built from the hashCode of the MQ Hconn object and the
 * MQ Hobj handle
 */
public class JMQIObjectKey {
	
	public final static String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n" +
		 "(C) Copyright IBM Corp. 2010 All Rights Reserved.\n\n" +
		 "US Government Users Restricted Rights - Use, duplication or\n" +
		 "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
		 "@(#)73 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/jmqi/callbacks/JMQIObjectKey.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 2/9/10 15:53:04\n\n";
	
	public final static String ID = "@(#)73 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/jmqi/callbacks/JMQIObjectKey.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 2/9/10 15:53:04";
	
	public final static String MAINT = "205696";

	/**
	 * This name is the same as JMQIHelper's trace logger name, so this class's traces go to that
	 * logger.
	 */
	public static final String TRACE_LOGGER = "CYN.trc.dc.jmqi.callbacks.JMQIHelper";

	private static ITraceLogger traceLogger = null;
	
	/**
	 * This flag is set only by the logger callback and stays false until then.
	 */
	private static boolean traceEnabled;
	
	
	private int hconnHashCode;
	private int hobjHandle;
	
	
	/** 
	 * Object that uniquely identifies a queue, consisting of the
	 * hashCode for the associated hconn object, and the
	 * Integer handle associated with the hobj
	 * 
	 * @param inHconnHashCode hash code of the hconn object
	 * @param inHobjHandle integer handle of the hobj
	 */
	public JMQIObjectKey (int inHconnHashCode, int inHobjHandle) {
		
		// The key holds only the hash code of the connection, not the connection itself, so it
		// keeps no reference to the connection.
		hconnHashCode = inHconnHashCode;
		hobjHandle = inHobjHandle;		
	}
	
	/** Gets the hash code of this key
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		
		// Two different keys can share a hash code: 100+5 and 104+1 both give 105, and equals
		// tells them apart. An overflowing sum wraps around, which still gives equal keys equal
		// codes.
		return hconnHashCode+hobjHandle;
	}
	
	/**
	 * Returns true if the keyObject is an equivalent of this JMQIObjectKey
	 * @param keyObject
	 * @return If the keyObject is an equivalent of this JMQIObjectKey
	 */
	public boolean equals(Object keyObject) {
		final String METHOD="equals(Object keyObject)";
		if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, String.valueOf(keyObject));
        }
		
		boolean rtn = false;
		
		// A null argument, or any other type, returns false.
		if (keyObject instanceof JMQIObjectKey ) {
			JMQIObjectKey other = (JMQIObjectKey)keyObject;
			// Both fields must match. This is consistent with hashCode, which uses the same two
			// fields.
			rtn = (this.hconnHashCode==other.hconnHashCode && this.hobjHandle== other.hobjHandle);				
		}
        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, String.valueOf(keyObject));
        }
		return rtn;
	}
	
	/**
	 * Returns the hconn hash code and the hobj handle separated by a space
	 * @return the string form of this key
	 */
	public String toString() {
		// For example, hash code 12345 and handle 7 give "12345 7".
		return hconnHashCode + " " + hobjHandle;
	}

    static {
        try {
    		  JMQIObjectKey.traceLogger = ProxyLogger.getTraceLogger(JMQIObjectKey.TRACE_LOGGER, 
                                                                 new ITraceLoggerInitNotifyRecipient() {
                                                                    public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
                                                                        synchronized (JMQIObjectKey.class) {
                                                                            JMQIObjectKey.traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
                                                                        }

                                                                    } });

          // A setup failure is reported to the bootstrap and does not stop the class from loading.
          BcmBootstrap.registerProductClass(JMQIObjectKey.class);

          } catch (Throwable t) {
              try {
                  final String METHOD = "static initializer";
                  BcmBootstrap.exceptionOccurred(JMQIObjectKey.class, METHOD, t);
                  // traceLogger may still be null here; the resulting exception is swallowed by
                  // the inner catch.
                  if (traceLogger.isLogging(LogLevel.ERROR)) {
                      traceLogger.exception(LogLevel.ERROR, JMQIObjectKey.class, METHOD, t);
                  }
              } catch (Throwable ignored) {}
          }
      }

}
