/*
 * Hooks the application server's class loading so that each application class's bytes pass through
 * a bytecode anchor before the class is defined. The constructor fetches that anchor and a helper
 * from the bootstrap singleton and hands the helper this plugin's own class loader.
 * preDefineApplicationClass gives the bytes to the anchor and returns its result, or the original
 * bytes when it returns null. Runtime classes pass through untouched.
 */
package com.ibm.tivoli.itcam.was.bcm.websphere;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.BCMHelper;
import com.ibm.websphere.classloader.ClassLoaderPlugin;

public class BcmPlugin implements ClassLoaderPlugin {
	public static final String COPYRIGHT =
			"Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)83 1.2.2.1 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/was/bcm/websphere/BcmPlugin.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 9/11/09 11:10:21\n\n";
	public static final String MAINT =
			"@(#) 200327";

	public static final String TRACE_LOGGER = 
		"CYN.trc.was.bcm.websphere.BcmPlugin";
	/**
	 * Shared by all instances; each entry and exit trace below is guarded by an isLogging check at
	 * DEBUG_MIN.
	 */
	private static ITraceLogger traceLogger =
		ProxyLogger.getTraceLogger(TRACE_LOGGER);

	/**
	 * Set once in the constructor and used by every application-class call afterwards.
	 */
	private BcmAnchorIntf theBcmAnchor = null;

	public BcmPlugin() {
		final String METHOD="BcmPlugin()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD);
		}
		theBcmAnchor = BcmBootstrap.getBcmBootstrap().getBcmAnchor();
		BCMHelper bcmHelper = BcmBootstrap.getBcmBootstrap().getBCMHelper();
		if (bcmHelper != null) {
			// Registers the loader that loaded this plugin under the named helper function;
			// skipped entirely when the bootstrap has no helper.
			bcmHelper.performGenericHelperFunction("defineWASExtensionClassLoader", getClass().getClassLoader());
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}
	}

	public byte[] preDefineApplicationClass(String className, byte[] classBytes) {
		final String METHOD="preDefineApplicationClass( String className, byte[] classBytes )";
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD, className, classBytes);
		}
		byte[] returnArray = null;
		// Pass the buck
		byte[] newClassFileImage= theBcmAnchor.markAsApplicationClass(className, classBytes, null, BcmAnchorIntf.IS_SYSTEM_CLASS_NO, 0, classBytes.length);
		// A null result means the anchor produced no new image, so the original bytes are returned
		// unchanged.
		if (newClassFileImage != null) {
			returnArray = newClassFileImage;
		} else {
			returnArray = classBytes;
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD, returnArray);
		}
		return returnArray;
	}

	/**
	 * Runtime classes are never sent to the anchor; the same array comes back.
	 */
	public byte[] preDefineRuntimeClass(String className, byte[] classBytes) {
		return classBytes;
	}
}
