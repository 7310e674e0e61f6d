/*
 * Picks a concrete JMXAcquire by the type of the input and forwards each query to it, logging any
 * failure before rethrowing the same exception. initialize(String) always builds a JMXAcquireXML.
 * initialize(Object) builds a JMXAcquireXML for a String, builds a JMXAcquireObject for anything
 * else, and rejects null. The acquire field is the only state, so an initialize call must complete
 * before any getter is used. A later initialize replaces the delegate.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.acquire;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;

public class JMXAcquireAttribute implements Constants {
    // copyright string
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with IBM Corp.@(#)41   1.8.1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/acquire/JMXAcquireAttribute.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/18/09 12:43:51";
    public static final String MAINT = "@(#)" + "PK81336" ;
    private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.acquire.JMXAcquireAttribute";
    private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

    /**
     * Delegate set by the most recent initialize call. It is null until then, so a getter called
     * first fails with a NullPointerException, which its catch block logs and rethrows.
     */
    private JMXAcquire acquire;
    
    public JMXAcquireAttribute() {
        String method = "JMXAcquireAttribute()";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
        }
    }

    /**
     * Unlike initialize(Object), this has no null check: a null string is handed straight to
     * JMXAcquireXML.initialize. The field is assigned before the delegate's initialize runs, so
     * after a failure it still refers to the new delegate. The input text is logged next to the
     * exception before the exception is rethrown unchanged.
     */
    public void initialize(String xmlinputstring) throws Exception { //if type is String then this method handle
        String method = "JMXAcquireAttribute(String xmlinputstring)";
        try {
            if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                traceLogger.entry(LogLevel.DEBUG_MAX, this, method, xmlinputstring);
            }
            acquire = new JMXAcquireXML();
            acquire.initialize(xmlinputstring);
        } catch (Exception e) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, method, e);
                traceLogger.log(LogLevel.ERROR, this, method, " The XML String: - " + xmlinputstring);
                traceLogger.log(LogLevel.ERROR, this, method, " Error while initializing the JMXAcquireAttribte for XML format- " + e);
            }
            throw e;
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
        }
    } // end of initialize(String xmlinputstring)

    /**
     * Java overload resolution sends an argument whose static type is String to
     * initialize(String), so this one runs for other static types. The instanceof test then still
     * routes a String held in an Object variable to the XML path.
     */
    public void initialize(Object data) throws JMXNoDataObjectException, Exception {
        String method = "initialize(Object data)";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
        }
          try { 
            // Null data skips both branches and leaves acquire as it was. The check after the try
            // then throws JMXNoDataObjectException.
            if (data!=null) { // if passed data is null then this is not handled at the moment
                if (data instanceof String) { //check if the passed type is string then this should be handled as the XML type
                    acquire = new JMXAcquireXML();
                    acquire.initialize((String)data);
                } else { // any other type is handled as a data object
                    acquire = new JMXAcquireObject();
                    acquire.initialize (data);
                } // end of else
            }
         } catch (Exception e) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
               traceLogger.exception(LogLevel.ERROR, this, method, e);
               traceLogger.log(LogLevel.ERROR, this, method, " Error while initializing the JMXAcquireAttribte for object format - " + e);
            }   
            throw e;
          } // end of catch (Exception e) {        
        // Because this throw sits outside the try, the null case skips the error logging above,
        // and any earlier delegate stays in place.
        if (data==null){
        	throw new JMXNoDataObjectException("Object data is null");
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
        }
    } // end of initialize(Object data)

    /**
     * Passes the category name straight to the delegate and returns its list as is, without
     * copying it or checking it for null.
     */
    public ArrayList getAttribute(String mbeanCategoryName) throws Exception {
        String method = "getAttribute(String mbeanCategoryName)";
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, mbeanCategoryName);
        }
        ArrayList arrayListAll;
        try {
            arrayListAll = acquire.getAttribute(mbeanCategoryName);
        } catch (Exception e) {
            traceLogger.exception(LogLevel.ERROR, this, method, e);
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.log(LogLevel.ERROR, this, method, " Error getting attribute - " + e);
            }
            throw e;
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, arrayListAll);
        }
        return arrayListAll;
    } // end of getAttribute(String mbeanCategoryName)

    /**
     * Same forwarding pattern as getAttribute: both names go to the delegate in the same order,
     * and its list is returned unchanged.
     */
    public ArrayList getEmbeddedAttribute(String mbeanCategoryName, String mbeanObjectName) throws Exception {
        String method = "getEmbeddedAttribute(String mbeanCategoryName, String mbeanObjectName)";
        ArrayList arrayListAll = null;
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, mbeanCategoryName, mbeanObjectName);
        }
        try {
            arrayListAll = acquire.getEmbeddedAttribute(mbeanCategoryName, mbeanObjectName);
        } catch (Exception e) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, method, e);
                traceLogger.log(LogLevel.ERROR, this, method, " Error getting embedded attribute - " + e);
            }
            throw e;
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, arrayListAll);
        }
        return arrayListAll;
    } // end of getEmbeddedAttribute(String mbeanCategoryName,String mbeanObjectName)
    
    /**
     * Forwards the parent and stats names in that order to the delegate. Its list, or the
     * exception it throws, reaches the caller unchanged after logging.
     */
    public ArrayList getEmbeddedStatsAttribute(String statsParent, String statsname) throws Exception {
        String method = "getEmbeddedStatsAttribute(String statsParent, String statsname)";
        ArrayList arrayListAll = null;
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, statsParent, statsname);
        }
        try {
            arrayListAll = acquire.getEmbeddedStatsAttribute(statsParent, statsname);
        } catch (Exception e) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, method, e);
                traceLogger.log(LogLevel.ERROR, this, method, " Error getting embedded Stats - " + e);
            }
            throw e;
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, arrayListAll);
        }
        return arrayListAll;
    } // end of getEmbeddedStatsAttribute(String statsParent,String statsname)
    
    /**
     * Same forwarding pattern, passing only the category name to the delegate's
     * getJavaBeanAttribute.
     */
    public ArrayList getJavaBeanAttribute(String mbeanCategoryName) throws Exception {
        String method = "getJavaBeanAttribute(String mbeanCategoryName)";
        ArrayList arrayListAll = null;
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, mbeanCategoryName);
        }
        try {
            arrayListAll = acquire.getJavaBeanAttribute(mbeanCategoryName);
        } catch (Exception e) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, method, e);
                traceLogger.log(LogLevel.ERROR, this, method, " Error getting java bean attribute - " + e);
            }
            throw e;
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, arrayListAll);
        }
        return arrayListAll;
    } // end of getJavaBeanAttribute(String mbeanCategoryName)

}
