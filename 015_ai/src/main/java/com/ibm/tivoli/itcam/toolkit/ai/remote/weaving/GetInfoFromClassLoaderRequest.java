/*
 * Base for requests that ask a class loader, identified by an integer token, for information on
 * behalf of an earlier request. The constructor passes 0L and the original request's correlator id
 * to Request, and then stores the token in a protected field for subclasses to use when they look
 * up the loader. The class has no processing logic of its own.
 */
package com.ibm.tivoli.itcam.toolkit.ai.remote.weaving;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

abstract class GetInfoFromClassLoaderRequest extends Request {
    
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-L62\n" +
    "\n" +
    "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    
    public static final String ID = "@(#)29 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/remote/weaving/GetInfoFromClassLoaderRequest.java, gpe, camkit61fp5if11, 2010611_FP5IF11 11/14/07 19:15:57";
    
    public static final String MAINT = "@(#) 180698";
    
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.remote.weaving.GetInfoFromClassLoaderRequest";
    
    private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    
    // Class Loader Token
    protected int classLoaderToken;
    
    // Constructor
    protected GetInfoFromClassLoaderRequest(int classLoaderToken, Request originalRequest) {
        // Reuses the original request's correlator id instead of getting a new one, so this
        // follow-up request carries the same id as the request that caused it.
        super(0L, originalRequest.getCorrellatorId());
        
        // The level check comes first so the boxed Integer and the trace call are only built when
        // DEBUG_MAX tracing is on.
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "GetInfoFromClassLoaderRequest(int classLoaderToken, InstrumentClassRequest originalRequest)",
                    new Integer(classLoaderToken), originalRequest);
        }
        
        this.classLoaderToken = classLoaderToken;
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "GetInfoFromClassLoaderRequest(int classLoaderToken, InstrumentClassRequest originalRequest)");
        }
    }
  
}
