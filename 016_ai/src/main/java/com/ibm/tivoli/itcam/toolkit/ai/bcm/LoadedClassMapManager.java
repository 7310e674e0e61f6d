package com.ibm.tivoli.itcam.toolkit.ai.bcm;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

/**
 * Hands out the IClassInfo of the classes being instrumented. While a series of requests is in
 * progress (between startRequestSeries and the matching endRequestSeries, possibly nested and on
 * several threads) a class defined again is answered from the series cache.
 */
public class LoadedClassMapManager {
	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.LoadedClassMapManager";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

	private static LoadedClassMapManager instance;

	private final LoadedClassMap loadedClassMap = new LoadedClassMap();
	private LoadedClassMapCache seriesCache;

	private LoadedClassMapManager() {
	}

	public static synchronized LoadedClassMapManager getInstance() {
		if (instance == null) {
			instance = new LoadedClassMapManager();
		}
		return instance;
	}

	public synchronized void startRequestSeries() {
		if (seriesCache == null) {
			seriesCache = new LoadedClassMapCache();
		} else {
			seriesCache.recreate();
		}
	}

	public synchronized void endRequestSeries() {
		if (seriesCache != null && seriesCache.destroy() == 0) {
			seriesCache = null;
		}
	}

	/**
	 * The class info of the class being instrumented
	 */
	public IClassInfo defineNewClass(BcmAnchor.ClassInfo CI) {
		return defineNewClass(CI.className, CI.classFileImage, CI.classLoader);
	}

	/**
	 * The class info of a class defined by the loader with these bytes, or null when the bytes
	 * cannot be read as a class
	 */
	public IClassInfo defineNewClass(String className, byte[] classBytes, ClassLoader loader) {
		LoadedClassMapCache cache;
		synchronized (this) {
			cache = seriesCache;
		}
		if (cache != null) {
			synchronized (cache) {
				LoadedClassMap.LoadedClassBase cached = cache.locate(className);
				if (cached != null && cached.getClassLoader() == loader) {
					return cached;
				}
			}
		}
		LoadedClassMap.LoadedClassBase loadedClass = null;
		try {
			loadedClass = loadedClassMap.defineClass(classBytes, loader);
			if (cache != null) {
				synchronized (cache) {
					cache.save(loadedClass);
				}
			}
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this, "defineNewClass(String className, byte[] classBytes, ClassLoader loader)", t);
			}
		}
		return loadedClass;
	}
}
