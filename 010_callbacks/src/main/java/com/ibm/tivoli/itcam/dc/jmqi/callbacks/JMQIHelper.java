package com.ibm.tivoli.itcam.dc.jmqi.callbacks;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Singleton helper that reads data from MQ connection, object handle,
 * object descriptor, get message options and MQMD objects through
 * reflection, caching the looked up classes, methods and fields.
 */
public class JMQIHelper {

	public final static String COPYRIGHT = 
		"Licensed Materials - Property of IBM" +
		"\n\n" +
		"5724-L62" +
		"\n\n" +
		"(C) Copyright IBM Corp. 2010 All Rights Reserved." +
		"\n\n" +
		"US Government Users Restricted Rights - Use, duplication or" +
		"\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
		"\n\n" +
		"@(#)71 1.2 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/jmqi/callbacks/JMQIHelper.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 2/17/10 17:34:47" +
		"\n\n";

	public final static String MAINT = "205696, 205756";
	
	public final static String ID = "@(#)71 1.2 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/jmqi/callbacks/JMQIHelper.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 2/17/10 17:34:47";

    public final static String TRACE_LOGGER = "CYN.trc.dc.jmqi.callbacks.JMQIHelper";    

    private static ITraceLogger traceLogger = null;

    // Set when DEBUG_MAX logging is enabled. The exception traces below
    // are logged at ERROR level but are also only written when this
    // flag is set.
    private static boolean traceEnabled;
   
    // Method and Class field definitions
    final int BROWSE_FIRST = com.ibm.mq.constants.CMQC.MQGMO_BROWSE_FIRST;

    final int BROWSE_NEXT = com.ibm.mq.constants.CMQC.MQGMO_BROWSE_NEXT;

    final int BROWSE_MSG_UNDER_CURSOR = com.ibm.mq.constants.CMQC.MQGMO_BROWSE_MSG_UNDER_CURSOR;

    final int UNLOCK = com.ibm.mq.constants.CMQC.MQGMO_UNLOCK;

    /**
     * Any one of these bits makes isBrowsingGet return true. UNLOCK counts too, so a get that only
     * unlocks a message is still treated as a browse.
     */
    int browse_flags = BROWSE_FIRST | BROWSE_NEXT |
                       BROWSE_MSG_UNDER_CURSOR | UNLOCK;

    Class clazz_phobj = null;

    volatile Method method_phobj_getHobj = null;

    Class clazz_MQOD = null;

    volatile Method method_mqod_getObjectName = null;

    Class clazz_MQGMO = null;

    volatile Method method_mggmo_getOptionsName = null;

    Class clazz_mqi_mqmd = null;

    volatile Field field_mqi_mqmd_jmqiStructure = null;  // for access to jmqiStructure

    Object mqodLock = new Object();

    Object phobjLock = new Object();

    Object mqgmoLock = new Object();

    Object mqi_mqmdLock = new Object();

    /**
     * the 1 and only instance to this class
     */
    private static JMQIHelper theOneAndOnly = null;

    /**
     * Contructor
     */
    private JMQIHelper() {
    }

    /**
     * Returns the single instance of this class, creating it if needed.
     * 
     * @return the JMQIHelper instance
     */
    public static JMQIHelper getInstance() {
        String METHOD = "getInstance()";
        // The static initializer normally creates the instance already. This lazy path only runs
        // if that step threw before the assignment.
        if (theOneAndOnly == null) {
            synchronized (JMQIHelper.class) {
                if (theOneAndOnly == null) {
                    theOneAndOnly = new JMQIHelper();
                }
            }
        }

        return theOneAndOnly;
    }

    /**
     * Invokes <tt>getUid()</tt> method on the given connection handle
     * object and returns the resulting String.
     * 
     * @param objHconn the connection handle object
     * 
     * @return the unique identifier String of the given object, or null on failure
     */
    public String invokeHconnGetUid(Object objHconn) {
        final String METHOD = "invokeHconnGetUid(Object objHconn)";

        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, objHconn);
        }

        String uid = null;
        try {
            // A null handle throws NullPointerException here, which the catch below swallows, so
            // the method returns null. The method is looked up again on every call, not cached.
            Class clazz_hconn = objHconn.getClass();

            Method method_hconn_getUid = getMethod(clazz_hconn, "getUid", null);
            uid = (String) method_hconn_getUid.invoke(objHconn, null);

        } catch (Throwable t) {
            if (traceEnabled) {
                traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
            }
        }

        if (traceEnabled) {
            // Appending "" makes a null uid trace as the text "null".
            traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, uid + "");
        }

        return uid;
    }

    /**
     * Invokes <tt>getName()</tt> method on the given connection handle
     * object and returns the resulting String.
     * 
     * @param objHconn the connection handle object
     * 
     * @return the name of the given object, or null on failure
     */
    public String invokeHconnGetName(Object objHconn) {
        final String METHOD = "invokeHconnGetName(Object objHconn)";

        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, objHconn);
        }

        String name = null;
        try {
            // As with getUid, the lookup runs on every call and a null argument leads to a null
            // return.
            Class clazz_hconn = objHconn.getClass();

            Method method_hconn_getName = getMethod(clazz_hconn, "getName", null);
            name = (String) method_hconn_getName.invoke(objHconn, null);

        } catch (Throwable t) {
            if (traceEnabled) {
                traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
            }
        }

        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, name);
        }

        return name;
    }

    /**
     * Invokes <tt>getHobj()</tt> on the given Phobj object and returns
     * the object handle.
     * 
     * @param objPhobj the Phobj object
     * 
     * @return the Hobj of the given object, or null on failure
     */
    public Object invokePhobjGetHobj(Object objPhobj) {

        final String METHOD = "invokePhobjGetHobj(Object objPhobj)";

        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, objPhobj);
        }

        Object hobj = null;
        try {
        	
        	// Get and cache reflective knowledge
         	if (method_phobj_getHobj == null) {
     		    synchronized (phobjLock) {
     		    	// The class is stored before the lookup. If getMethod throws, the class stays
     		    	// set while the Method stays null.
     		    	clazz_phobj = objPhobj.getClass();
     		    	if (method_phobj_getHobj == null) {
     		    		method_phobj_getHobj = getMethod(clazz_phobj, "getHobj", null);
     		    	}
                 }
     		}
         	
        	// Harvest data from exploited knowledge
            hobj = method_phobj_getHobj.invoke(objPhobj, null);

        } catch (Throwable t) {
            if (traceEnabled) {
                traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
            }
        }

        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, hobj);
        }

        return hobj;
    }

    /**
     * Obtains the integer handle from an object representing a
     * queue object handle by invoking its <tt>getIntegerHandle()</tt>.
     * 
     * @param objHobj the object handle
     * 
     * @return the integer handle, or -1 on failure
     */
    public int invokeHobjGetIntegerHandle(Object objHobj) {
        final String METHOD = "invokeHobjGetIntegerHandle(Object objHobj)";
        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, objHobj);
        }

        int hobjHandler = -1;

        try {
            Class clazz_hobj = objHobj.getClass();

            // The lookup is not cached here; each call resolves getIntegerHandle on the argument's
            // own class.
            Method method_hobj_getIntegerHandle = getMethod(clazz_hobj, 
                                                            "getIntegerHandle", 
                                                            null);
            // The result must be an Integer. A null or other type throws, which is caught, and -1
            // is returned.
            hobjHandler = ((Integer) 
                           (method_hobj_getIntegerHandle.invoke(objHobj, 
                                                                null))).
                    intValue();

        } catch (Throwable t) {
            if (traceEnabled) {
                traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
            }
        }

        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, 
                             this, 
                             METHOD, 
                             hobjHandler + "");
        }

        return hobjHandler;
    }

    /**
     * Obtains the object name from an object descriptor by invoking
     * its <tt>getObjectName()</tt>.
     * 
     * @param objMQOD the object descriptor
     * 
     * @return the object name, or null on failure
     */
    public String invokeMQODGetObjectName(Object objMQOD) {
        final String METHOD = "invokeMQODGetObjectName(Object objMQOD)";

        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, objMQOD);
        }

        String objectName = null;
        try {
   
        	// Get and cache reflective knowledge
         	if (method_mqod_getObjectName == null) {
     		    synchronized (mqodLock) {
     		    	clazz_MQOD = objMQOD.getClass();
     		    	if (method_mqod_getObjectName == null) {
     		    		method_mqod_getObjectName = getMethod(clazz_MQOD, "getObjectName", null);
     		    	}
                 }
     		}
         	
         	// Harvest data from exploited knowledge
            objectName = (String) method_mqod_getObjectName.invoke(objMQOD, null);

        } catch (Throwable t) {
            if (traceEnabled) {
                traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
            }
        }

        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, 
                             this, 
                             METHOD, 
                             objectName);
        }

        return objectName;
    }

    /**
     * Determines whether the get message options describe a browsing get,
     * that is whether any of the browse or unlock options is set.
     * 
     * @param objMQGMO the get message options object
     * 
     * @return true if any of the browse flags is set
     */
    public boolean isBrowsingGet(Object objMQGMO) {
        final String METHOD = "isBrowsingGet(Object objMQGMO)";

        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, objMQGMO);
        }

        // Failure yields options 0, which has no browse bits, so an unreadable MQGMO counts as a
        // non-browsing get.
        int options = invokeMQGMOGetOptions(objMQGMO);
        boolean rtn = false;

        // For example, options with only MQGMO_BROWSE_NEXT set give a nonzero AND, so the result
        // is true.
        rtn = ((options & browse_flags) != 0);

        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, 
                             this, 
                             METHOD, 
                             rtn + "");
        }

        return rtn;
    }

    /**
     * Obtains the options from an object representing the get message
     * options by invoking its <tt>getOptions()</tt>.
     * 
     * @param objMQGMO the get message options object
     * 
     * @return the options, or 0 on failure
     */
    public int invokeMQGMOGetOptions(Object objMQGMO) {
        final String METHOD = "invokeMQGMOGetOptions(Object objMQGMO)";

        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, objMQGMO);
        }

        int options = 0;
        try {
     		
        	// Get and cache reflective knowledge
     		if (method_mggmo_getOptionsName == null) {
     		    synchronized (mqgmoLock) {
     		    	clazz_MQGMO = objMQGMO.getClass();
     		    	if (method_mggmo_getOptionsName == null) {
     		    		method_mggmo_getOptionsName = getMethod(clazz_MQGMO, "getOptions", null);
     		    	}
     		    }
     		}
     		
        	// Harvest data from exploited knowledge
     		options = ((Integer) (method_mggmo_getOptionsName.
                                      invoke(objMQGMO, null))).intValue();

        } catch (Throwable t) {
            if (traceEnabled) {
                traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
            }
        }

        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, 
                             this, 
                             METHOD, 
                             options + "");
        }

        return options;
    }
    
    /**
     * Determines whether the passed in object is an MQI layer object,
     * i.e. its class name starts with <tt>com.ibm.mq.MQ</tt>. 
     * 
     * @param objMQMD an object that may or may not be an MQI layer MQMD 
     * 
     * @return indication as to whether the passed in object is an
     *         <tt>MQI layer MQMD</tt>
     */
    public boolean isMQILayerMQMD(Object objMQMD) {
        final String METHOD = "isMQILayerMQMD(Object objMQMD)";

        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, objMQMD);
        }

        boolean rtn = false;
        // A null argument is never an MQI layer object and returns false.
        if (objMQMD != null) {
            String className = objMQMD.getClass().getName();
            // This is a prefix match on the class name. Any class in com.ibm.mq whose simple name
            // starts with MQ passes, not only MQMD.
            if (className.startsWith("com.ibm.mq.MQ")) {
                rtn = true;
            }
        }

        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, 
                             this, 
                             METHOD, 
                             rtn + "");
        }

        return rtn;
    }

    /** 
     * Obtains the hidden JMQI layer MQMD from a passed in MQI layer MQMD
     * by reading its <tt>jmqiStructure</tt> field.
     * 
     * @return the JMQI layer MQMD contained inside the given one, or null
     */
    public Object getJMQILayerMQMD(Object mqiMQMD) {

        final String METHOD = "getJMQILayerMQMD(Object mqiMQMD)";

        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, mqiMQMD);
        }

        Object returnValue = null;
        try {

        	// Get and cache reflective knowledge
     		if (field_mqi_mqmd_jmqiStructure == null) {
     		    synchronized (mqi_mqmdLock) {
     		    	// MQMD is loaded through the argument's own class loader, so the Field matches
     		    	// the class the argument was actually loaded from. A null argument, or a class
     		    	// with a null loader, throws here and the method returns null.
     		    	ClassLoader cl = mqiMQMD.getClass().getClassLoader();
    		    	clazz_mqi_mqmd = cl.loadClass("com.ibm.mq.MQMD");
    		    	if (clazz_mqi_mqmd != null) {
    		    		// getDeclaredField sees only fields declared on MQMD itself, not inherited
    		    		// ones. A missing field throws NoSuchFieldException, which is caught.
    		    		field_mqi_mqmd_jmqiStructure = clazz_mqi_mqmd.getDeclaredField("jmqiStructure");
    		    	}
     		    }
     		}
         		
			// Harvest data from exploited knowledge
    		if (field_mqi_mqmd_jmqiStructure != null) {
        		// setAccessible lets the field be read regardless of its declared access. It runs
        		// on every call.
        		field_mqi_mqmd_jmqiStructure.setAccessible(true);
        		// If the argument is not an MQMD instance, get throws IllegalArgumentException,
        		// which is caught, and null is returned.
        		returnValue = field_mqi_mqmd_jmqiStructure.get(mqiMQMD);
    		}
         	
            
        } catch (Throwable t) {
            if (traceEnabled) {
                traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
            }
        }

        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, 
                             this, 
                             METHOD, 
                             returnValue);
        }

        return returnValue;

    }

    /**
     * getMethod of the given class, looked up inside a privileged block
     * 
     * @param clazz The Class which the method belongs to
     * @param methodName The method's name
     * @param methodParms The parameter list
     * @return the <tt>Method</tt> extracted from the <tt>Class</tt>
     * @throws Throwable Exception when not finding the method or
     *         the caller's permission is not enough for finding it
     */
    private Method getMethod(final Class clazz, 
                             final String methodName, 
                             final Class[] methodParms) throws Throwable {

        // Runs the lookup and setAccessible under this class's own permissions. When a security
        // manager is active, this keeps the less privileged instrumented caller from causing the
        // checks to fail.
        Object returnObject = 
               AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        Object returnObject = null;
                        try {
                            Method method = 
                                   clazz.getMethod(methodName, methodParms);
                            method.setAccessible(true);
                            returnObject = method;
                        } catch (Throwable t) {
                           // PrivilegedAction.run cannot throw checked exceptions, so any failure
                           // is handed back as the return value instead.
                           returnObject = t;
                        }
                        return returnObject;
                    }
                });

        // The failure is rethrown outside the privileged block, so callers see the original
        // exception type.
        if ((returnObject != null) && (returnObject instanceof Throwable)) {
            throw (Throwable)returnObject;
        }
        return (Method)returnObject;

    }
    
    static {
        try {
            // traceEnabled stays false until the logger calls back with its level. Until then,
            // every trace call in this class is skipped.
            JMQIHelper.traceLogger = ProxyLogger.getTraceLogger(JMQIHelper.TRACE_LOGGER, 
                                                                new ITraceLoggerInitNotifyRecipient() {
                                                                    public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
                                                                        // The write is made under the class lock because the
                                                                        // callback may arrive on another thread.
                                                                        synchronized (JMQIHelper.class) {
                                                                            JMQIHelper.traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
                                                                        }

                                                                    } });

        	BcmBootstrap.registerProductClass(JMQIHelper.class);

        	// The instance is created eagerly here, so getInstance normally just returns it.
        	JMQIHelper.theOneAndOnly = new JMQIHelper();

            } catch (Throwable t) {
                try {
                    final String METHOD = "static initializer";
                    // Any failure in setup is reported to the bootstrap, so class loading still
                    // completes.
                    BcmBootstrap.exceptionOccurred(JMQIHelper.class, METHOD, t);
                    // If getTraceLogger itself threw, traceLogger is null. The resulting exception
                    // is swallowed by the inner catch.
                    if (traceLogger.isLogging(LogLevel.ERROR)) {
                        traceLogger.exception(LogLevel.ERROR, JMQIHelper.class, METHOD, t);
                    }
                } catch (Throwable ignored) {}
            }
        }


}
