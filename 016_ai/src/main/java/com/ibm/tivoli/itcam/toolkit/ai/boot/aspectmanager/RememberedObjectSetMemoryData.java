/*
 * Adapts a RememberedObjectSet to the IMemoryData interface by passing each object-count and
 * byte-total query straight to the wrapped set. When the set throws an Exception, the method
 * traces it at ERROR and returns 0 instead of propagating it. The static trace logger is created
 * with a callback that copies the logger's DEBUG_MAX state into debugMaxEnabled. Only the two
 * byte-total methods read that cached flag for their entry trace; all other trace checks query the
 * logger each time.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryData;

import java.util.Properties;

public class RememberedObjectSetMemoryData implements IMemoryData {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$
	public static final String ID = "@(#)55 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/RememberedObjectSetMemoryData.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/19/08 18:21:12"; //$NON-NLS-1$
	public static final String MAINT = "@(#) 188495,190669,190832"; //$NON-NLS-1$
	public static final String TRACE_LOGGER = "CYN." + "trc.toolkit.ai.aspect.utility.RememberedObjectSetMemoryData"; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * When the proxy logger calls notifyTraceLoggerInitialized, the recipient refreshes
	 * debugMaxEnabled. Until that call, the flag keeps its default false, so the byte-total
	 * methods skip their entry trace.
	 */
	private static ITraceLogger traceLogger = 
		ProxyLogger.getTraceLogger(TRACE_LOGGER,
				new ITraceLoggerInitNotifyRecipient() {
					public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
						// The class object is loaded by name on first use and kept in cachedClass;
						// a ClassNotFoundException is rethrown as NoClassDefFoundError.
						Class c = cachedClass;
						if (c == null) {
							try {
								c = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObjectSetMemoryData"); //$NON-NLS-1$
							} catch (ClassNotFoundException cnfe) {
								throw new NoClassDefFoundError(cnfe.getMessage());
							}
							cachedClass = c;
						}
						// The flag is written under the lock of the class object held in
						// cachedClass.
						synchronized (c) {    // lock on class object for static field
							debugMaxEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
						}
					}});
	private static boolean debugMaxEnabled;
	/**
	 * Set in the constructor without a null check; with null, each getter catches the
	 * NullPointerException, traces it and returns 0.
	 */
	private RememberedObjectSet rememberedObjSet;
	// class object used as the lock when updating debugMaxEnabled
	static Class cachedClass;
	
	public RememberedObjectSetMemoryData(RememberedObjectSet remObjSet) { 
		String METHOD = "RememberedObjectSetMemoryData(RememberedObjectSet rememberedObjSet)"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX,this,METHOD,remObjSet);
		rememberedObjSet = remObjSet;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX,this,METHOD);
	}

	/**
	 * Returns 0 both for an empty set and after a failure, so callers cannot tell the two apart
	 * from the value alone.
	 */
	public int getNumberOfObjects() {
		String METHOD = "getNumberOfObjects"; //$NON-NLS-1$

		int numberOfObjects=0;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);	
		try {
			numberOfObjects = rememberedObjSet.getNumberOfObjects();
		}
		catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR,this,METHOD,e);
				traceLogger.log(LogLevel.ERROR,this, METHOD,
						"ERROR while getting number of Objects - " + e);  //$NON-NLS-1$
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD,new Integer(numberOfObjects));
		return numberOfObjects;
	}

	/**
	 * Passes level to the wrapped set unchanged and falls back to 0 on an Exception, as the
	 * no-argument form does.
	 */
	public int getNumberOfObjects(int level) {
		String METHOD = "getNumberOfObjects"; //$NON-NLS-1$

		int numberOfObjects=0;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) 		
			traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD,new Integer(level));
		try {
			numberOfObjects = rememberedObjSet.getNumberOfObjects(level);
		}
		catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR,this,METHOD,e);
				traceLogger.log(LogLevel.ERROR,this, METHOD,
						"ERROR while getting number of Objects - " + e);  //$NON-NLS-1$
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) 
			traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD,new Integer(numberOfObjects));
		return numberOfObjects;
	}

	/**
	 * Synchronized on this instance. The entry trace follows the cached flag, while the exit trace
	 * asks the logger directly, so an exit can be traced without a matching entry when the two
	 * disagree.
	 */
	public synchronized long getTotalBytesConsumed() {

		long numberOfBytes=0;
		if (debugMaxEnabled)
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed()");
		try {
			numberOfBytes = rememberedObjSet.getTotalBytesConsumed();
		}
		catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR,this,"getTotalBytesConsumed()",e);
				traceLogger.log(LogLevel.ERROR,this, "getTotalBytesConsumed()",
						"ERROR while getting Total bytes consumed - " + e);  //$NON-NLS-1$
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed()",new Long(numberOfBytes));
		return numberOfBytes;
	}

	/**
	 * Same flow as getTotalBytesConsumed(), with level forwarded to the wrapped set and included
	 * in the entry trace.
	 */
	public synchronized long getTotalBytesConsumed(int level) {

		long numberOfBytes=0;
		if (debugMaxEnabled)
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed(int level)",new Integer(level));
		try {
			numberOfBytes = rememberedObjSet.getTotalBytesConsumed(level);
		}
		catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR,this,"getTotalBytesConsumed(int level)",e);
				traceLogger.log(LogLevel.ERROR,this, "getTotalBytesConsumed(int level)",
						"ERROR while getting Total bytes consumed - " + e);  //$NON-NLS-1$
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed(int level)",new Long(numberOfBytes));
		return numberOfBytes;
	}

	/**
	 * Returns no extra properties; callers always receive null.
	 */
	public Properties getAdditionalData() {
		return null;
	}


}
