/*
 * A URLClassLoader that records each class load it performs in the shared ClassLoadMap while the
 * load runs. loadClass runs privilegedLoadClass inside AccessController.doPrivileged.
 * privilegedLoadClass saves the loader and name pair, delegates to the standard URLClassLoader
 * lookup, and removes the pair in a finally block. The static initializer fetches the trace logger
 * and registers the class with BcmBootstrap, and swallows any failure after reporting it.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ClassLoadMap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class AdvisableURLClassLoader extends URLClassLoader {
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n" + //
			"5724-L62\n\n" + //
			"(C) Copyright Acme Corp. 2004, 2006 All Rights Reserved.\n\n" + //
			"US Government Users Restricted Rights - Use, duplication or\n" + //
			"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n";

	public static final String ID = "@(#)52 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureclassload/AdvisableURLClassLoader.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/18/10 14:46:26";

	public static final String MAINT = "@(#) 179065,PM08518";

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureclassload." + "AdvisableURLClassLoader";

	private static ITraceLogger traceLogger;

	/**
	 * Holds this class's Class object for the BcmBootstrap calls; it is set here or lazily in the
	 * catch path if it is still null.
	 */
	static Class cachedClass;

	// BCM-PROLOG-BEGIN
	static {
		try {
			traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
			if (cachedClass == null) {
				try {
					cachedClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload.AdvisableURLClassLoader");
				}
				catch (ClassNotFoundException e) {
					// The outer catch of Throwable receives this error, so a failed lookup is
					// reported rather than aborting class initialization.
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			BcmBootstrap.registerProductClass(cachedClass);
		}
		catch (Throwable t) {
			// Errors raised while reporting are discarded, so the static initializer never fails
			// because of this block.
			try {
				BcmBootstrap.exceptionOccurred(cachedClass != null ? cachedClass : (cachedClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload.AdvisableURLClassLoader")), "static initializer", t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, cachedClass != null ? cachedClass : (cachedClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload.AdvisableURLClassLoader")), "static initializer", t);
				}
			}
			catch (Throwable t1) {
			}
		}
	}

	// BCM-PROLOG-END

	public AdvisableURLClassLoader(URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory) {
		super(urls, parent, factory);
	}

	public AdvisableURLClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	public AdvisableURLClassLoader(URL[] urls) {
		super(urls);
	}

	public Class loadClass(String name) throws ClassNotFoundException {
		final String finalName = name;
		Class returnClass = null;

		try {
			// The load runs with this class's own permissions, so callers with fewer rights can
			// still use the loader. The anonymous action reads finalName because it may only
			// capture final locals.
			returnClass = (Class) AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					Class returnClass = privilegedLoadClass(finalName);
					return returnClass;
				}
			});
		}
		catch (PrivilegedActionException e) {
			// The action only throws ClassNotFoundException as a checked exception, so this cast
			// holds. Unchecked exceptions pass through doPrivileged without being wrapped.
			throw (ClassNotFoundException) e.getException();
		}

		return returnClass;
	}

	public Class privilegedLoadClass(String name) throws ClassNotFoundException {
		Class returnClass = null;

		try {
			// A failure to record the pair is reported, but the class load still goes ahead.
			ClassLoadMap.getClassLoadMap().save(this, name);
		}
		catch (Throwable t) {
			// BCM-PROLOG[start]
			try {
				BcmBootstrap.exceptionOccurred(getClass(), "privilegedLoadClass(String name)", t);
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, "privilegedLoadClass(String name)", t);
				}
			}
			catch (Throwable t1) {
			}
			// BCM-PROLOG[end]
		}

		try {
			// A ClassNotFoundException from this lookup propagates to the caller after the finally
			// block runs.
			returnClass = super.loadClass(name);
		}
		finally {
			try {
				// The pair saved above is removed whether the load succeeds or throws.
				ClassLoadMap.getClassLoadMap().remove(this, name);
			}
			catch (Throwable t) {
				// BCM-PROLOG[start]
				try {
					BcmBootstrap.exceptionOccurred(getClass(), "privilegedLoadClass(String name)", t);
					if (traceLogger.isLogging(LogLevel.ERROR)) {
						traceLogger.exception(LogLevel.ERROR, this, "privilegedLoadClass(String name)", t);
					}
				}
				catch (Throwable t1) {
				}
				// BCM-PROLOG[end]
			}
		}

		return returnClass;
	}
}
