/*
 * Loads and starts the configured startup services on a separate thread. initialize reads the
 * startup component list from the runtime configuration and, when a list is present, starts an
 * InitializerThread and returns without waiting for it. The thread loads each enabled component's
 * class, creates it as an IStartupService, names it, initializes it and collects it. Only after
 * the whole list has been processed are the collected services registered with the BcmBootstrap
 * singleton. A failure in one component is logged and skipped, so the remaining components are
 * still tried.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.IGPEConfigInfoRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IRuntimeConfiguration;
import com.ibm.tivoli.itcam.toolkit.ai.config.IStartupComponent;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class StartupComponentInitializer
{
	public final static String COPYRIGHT = 
		  "Licensed Materials - Property of Acme Systems"
		+ "\n\n5724-L62"
		+ "\n\n(C) Copyright Acme Systems 2004, 2006 All Rights Reserved."
		+ "\n\nUS Government Users Restricted Rights - Use, duplication or"
		+ "\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems."
		+ "\n";
		
	public final static String ID =
		"@(#)70 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/StartupComponentInitializer.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/9/08 19:23:00";

	public final static String MAINT = "@(#) F188265";
	
	public final static String TRACE_COMPONENT =
		"CYN.trc.toolkit.ai.bcm.bootstrap.StartupComponentInitializer";
	private static final ITraceLogger	traceLogger =
		ProxyLogger.getTraceLogger(TRACE_COMPONENT);
		
	/**
	 * Lazily set on the first traced call of initialize. It supplies the Class object used as the
	 * trace source for that static method, which has no this.
	 */
	static Class cachedClass;
	
	private static class InitializerThread extends Thread {
		private List startupComponentDefs;
		private ClassLoader bcmClassLoader;
		
		InitializerThread(List startupComponentDefs, ClassLoader bcmClassLoader) {
			super("ITCAM Startup Component Initializer Thread");
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
				traceLogger.entry(LogLevel.DEBUG_MIN, this,
					"InitializerThread(List startupComponentDefs, ClassLoader bcmClassLoader)",
					startupComponentDefs, bcmClassLoader);	
			this.startupComponentDefs = startupComponentDefs;
			this.bcmClassLoader = bcmClassLoader;
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
				traceLogger.exit(LogLevel.DEBUG_MIN, this,
					"InitializerThread(List startupComponentDefs, ClassLoader bcmClassLoader)");	
		}
		
		/**
		 * Works on the list passed to the constructor, in iteration order. Each step that can fail
		 * is isolated per component by the try block below.
		 */
		public void run() {
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
				traceLogger.entry(LogLevel.DEBUG_MIN, this, "InitializerThread.run()");
			
			IStartupService nextStartupService;
			IStartupComponent nextDef;
			List listOfStartupServices = new ArrayList();
			BcmBootstrap bcmBootstrap = BcmBootstrap.getBcmBootstrap();
			Iterator iter = startupComponentDefs.iterator();
			while (iter.hasNext()) {
				nextDef = (IStartupComponent)iter.next();
				// Disabled definitions are skipped silently, with no trace entry.
				if (nextDef.isEnabled()) {
					try {
						String className = nextDef.getClassName();
						URL[] classPath = nextDef.getClassPath();
						Class startupClass = null;
						// Picks the loader. With no class path, it uses either the XML parser
						// loader from the BCM anchor, or the BCM loader. With a class path, it
						// builds a new URLClassLoader over those URLs whose parent is the BCM
						// loader, so classes visible to the parent are found there first.
						if (classPath == null || classPath.length == 0) {
							if (nextDef.useXMLClassLoader()) {
								BcmAnchorIntf bcmAnchor = bcmBootstrap.getBcmAnchor();
								// If the anchor or its XML loader is missing, startupClass stays
								// null and the warning branch below reports it.
								if (bcmAnchor != null) {
									ClassLoader xmlClassLoader =
										bcmAnchor.getXMLParserClassLoader();
									if (xmlClassLoader != null) {
										startupClass = xmlClassLoader.loadClass(className);
									}
								}
							} else {
								startupClass = bcmClassLoader.loadClass(className);
							}
						} else {
							ClassLoader classLoader =
								new URLClassLoader(classPath, bcmClassLoader);
							startupClass = classLoader.loadClass(className);
						}
						if (startupClass != null) {
							// newInstance needs an accessible no-argument constructor. A class
							// that does not implement IStartupService fails the cast. Both
							// failures land in the catch below, and the service is then neither
							// initialized nor registered.
							nextStartupService = (IStartupService)startupClass.newInstance();
							nextStartupService.setName(nextDef.getName());
							nextStartupService.initialize(nextDef.getInitConfigurationParms());
							listOfStartupServices.add(nextStartupService);
							if (traceLogger.isLogging(LogLevel.INFO))
								traceLogger.log(LogLevel.INFO, this, "InitializerThread.run()",
									"Successfully loaded startup class " + className);
						} else {
							if (traceLogger.isLogging(LogLevel.WARN))
								traceLogger.log(LogLevel.WARN, this, "InitializerThread.run()",
									"Unable to load startup class " + className +
									" because no class loader is available");
						}
					} catch(Throwable t) {
						if (traceLogger.isLogging(LogLevel.ERROR))
							traceLogger.exception(LogLevel.ERROR, this,
								"InitializerThread.run()", t);
					}
				}
			}
			
			// Registration happens only after every component has been tried, in configuration
			// order, and only for services whose initialize call returned normally.
			iter = listOfStartupServices.iterator();
			while (iter.hasNext()) {
				nextStartupService = (IStartupService)iter.next();
				bcmBootstrap.registerServiceProvider(nextStartupService);
			}
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
				traceLogger.exit(LogLevel.DEBUG_MIN, this, "InitializerThread.run()");	
		}
	}
	
	static void initialize(IGPEConfigInfoRoot config, ClassLoader bcmClassLoader) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, (cachedClass == null?
				(cachedClass = StartupComponentInitializer.forClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.StartupComponentInitializer")):
				cachedClass),
				"initialize(IGPEConfigInfoRoot config, ClassLoader bcmClassLoader)",
				config,bcmClassLoader);
				
		IRuntimeConfiguration runtimeConfig = config.getRuntimeConfiguration();
		// A null runtime configuration or a null component list starts no thread. An empty list
		// starts a thread that registers nothing.
		if (runtimeConfig != null) {
			List startupComponentDefs = runtimeConfig.getStartupComponents();
			if (startupComponentDefs != null) {
				InitializerThread newThread = new InitializerThread(startupComponentDefs, bcmClassLoader);
				// The caller continues at once, so the startup services may not be registered yet
				// when initialize returns.
				newThread.start();
			}
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, (cachedClass == null?
				(cachedClass = StartupComponentInitializer.forClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.StartupComponentInitializer")):
				cachedClass),
				"initialize(IGPEConfigInfoRoot config, ClassLoader bcmClassLoader)");		
	}
	
	// Resolves the class used as the trace source for static methods
	static Class forClassName(String name) {
		// Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
		// call can sit inside the ternary trace expressions above without a try block.
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
