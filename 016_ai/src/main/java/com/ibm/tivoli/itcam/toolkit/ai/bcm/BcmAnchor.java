package com.ibm.tivoli.itcam.toolkit.ai.bcm;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IQuicklyParsedClass;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.BCMHelper;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.DirectorySearcher;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IEdgeRequest;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.Messages;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IFieldSetter;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAsynchronousTriggerConfigInfo;
import com.ibm.tivoli.itcam.toolkit.ai.config.IGPEConfigInfoRoot;
import com.ibm.tivoli.itcam.toolkit.ai.xml.ConfigInfoRoot;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The anchor of the byte code modification (BCM), loaded by BcmBootstrap from its internal class
 * loader over toolkit/lib/ext. It loads the probifier factory named by
 * am.camtoolkit.gpe.probifier.factory and the configuration (toolkit_bcie_config.xml and its
 * secondary files), and has every class handed to it woven by a new probifier of that factory.
 */
public class BcmAnchor implements BcmAnchorIntf {
	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.BcmAnchor";
	private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

	public static final String PROBIFIER_FACTORY_PROP_KEY = "am.camtoolkit.gpe.probifier.factory";
	public static final String DEFAULT_PROBIFIER_FACTORY = "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIEngineProbifierFactory";
	/** Prefix of the properties naming more configuration file masks */
	public static final String CONFIG_FILE_PROP_PREFIX = "am.camtoolkit.gpe.customxml";
	/** Whether woven classes are cached (their original CRC is kept in the woven class) */
	public static final String CACHE_CLASSES_PROP_KEY = "am.camtoolkit.gpe.cache.classes";
	/** Whether the class images before and after weaving are written to the runtime directory */
	public static final String WRITE_PRE_POST_PROP_KEY = "am.camtoolkit.gpe.write.prepost.classes";

	public static final String CLASS_TYPE_SYSTEM = "system";
	public static final String CLASS_TYPE_APPLICATION = "application";

	private static BcmAnchor theAnchor;

	private volatile IProbifierFactory probifierFactory;
	private ConfigInfoRoot configInfoRoot;
	private volatile boolean initialized = false;
	private long nextCustomEdgeRequestNumber = 0;
	private final Map edgeRequests = new HashMap();
	private final Map generatedAspectClasses = new HashMap();
	private Timer timer;
	private ClassLoader runtimeClassLoader;

	/**
	 * What the probifier is given about one class
	 */
	public static class ClassInfo {
		public String className;
		/** The class image being woven; the probifier may replace it */
		public byte[] classFileImage;
		/** The class image as it was handed to the anchor */
		public byte[] originalClassFileImage;
		public ClassLoader classLoader;
		/** "system" or "application" */
		public String classType;
		/** The quick parse of the class, made by whoever needs it first */
		public IQuicklyParsedClass parsedClass;
		private boolean crcComputed = false;
		private long crcValue;

		public ClassInfo(String className, byte[] classFileImage, ClassLoader classLoader, String classType) {
			this.className = className;
			this.classFileImage = classFileImage;
			this.originalClassFileImage = classFileImage;
			this.classLoader = classLoader;
			this.classType = classType;
		}

		/**
		 * The CRC of the original class image
		 */
		public synchronized long getClassFileCRCValue() {
			if (!crcComputed) {
				crcValue = DirectorySearcher.getCRCValueForByteArray(originalClassFileImage);
				crcComputed = true;
			}
			return crcValue;
		}

		public String toString() {
			return "ClassInfo[" + className + " " + classType + " " + classLoader + "]";
		}
	}

	private BcmAnchor() {
	}

	public static synchronized BcmAnchor getBcmAnchor() {
		if (theAnchor == null) {
			theAnchor = new BcmAnchor();
		}
		return theAnchor;
	}

	public synchronized boolean initialize() {
		if (initialized) {
			return true;
		}
		// From here on the ProxyLogger loggers write through the toolkit logging layer
		ProxyLogger.getInstance().registerFactory(new JfltLoggerFactory());
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, "initialize()");
		}
		BcmBootstrap bootstrap = BcmBootstrap.getBcmBootstrap();
		String factoryClassName = System.getProperty(PROBIFIER_FACTORY_PROP_KEY, DEFAULT_PROBIFIER_FACTORY);
		try {
			IProbifierFactory factory = (IProbifierFactory) Class.forName(factoryClassName, true, getClass().getClassLoader()).newInstance();
			// The engine reads the anchor's allowedToDefine... answers while the factory
			// initializes, so the field is set first; weave waits for initialized.
			probifierFactory = factory;
			factory.initialize(this);
			if (traceLogger.isLogging(LogLevel.INFO)) {
				traceLogger.log(LogLevel.INFO, this, "initialize()", "Probifier factory " + factory.getName()
					+ " (" + factoryClassName + ") loaded from " + getClass().getProtectionDomain().getCodeSource());
			}
			configInfoRoot = ConfigInfoRoot.getConfigInfo(bootstrap.getRuntimeDirectoryName(),
				bootstrap.getToolkitConfigDirectoryName(), factory.getBaseConfigXMLFileName(),
				factory.getConfigXMLFileMasks(), bootstrap.getProductInstallProperties(), CONFIG_FILE_PROP_PREFIX);
			if (configInfoRoot == null && traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR, this, "initialize()", "The configuration " + factory.getBaseConfigXMLFileName() + " could not be loaded");
			}
			initialized = true;
		} catch (Throwable t) {
			probifierFactory = null;
			BcmBootstrap.exceptionOccurred(getClass(), "initialize()", t);
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this, "initialize()", t);
			}
			t.printStackTrace(System.err);
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this, "initialize()", initialized);
		}
		return initialized;
	}

	// Instrumentation ---------------------------------------------------------------------------

	/**
	 * BcmBootstrap passes the offset and the length of the class image in the array as the last
	 * two arguments.
	 */
	public byte[] instrumentClass(String className, byte[] classBytes, ClassLoader loader, int offset, int length) {
		return instrumentClass(className, classBytes, loader, IS_SYSTEM_CLASS_UKNOWN, offset, length);
	}

	public byte[] instrumentClass(byte[] classBytes, String className, ClassLoader loader) {
		return instrumentClass(className, classBytes, loader, IS_SYSTEM_CLASS_UKNOWN, 0, classBytes.length);
	}

	public byte[] instrumentClass(String className, byte[] classBytes, ClassLoader loader, byte isSystemClass, int offset, int length) {
		byte[] image = wholeImage(classBytes, offset, length);
		String classType;
		if (isSystemClass == IS_SYSTEM_CLASS_YES) {
			classType = CLASS_TYPE_SYSTEM;
		} else if (isSystemClass == IS_SYSTEM_CLASS_NO) {
			classType = CLASS_TYPE_APPLICATION;
		} else {
			BCMHelper helper = BcmBootstrap.getBcmBootstrap().getBCMHelper();
			classType = (helper == null || helper.isThisApplicationClass(className, image, loader)) ? CLASS_TYPE_APPLICATION : CLASS_TYPE_SYSTEM;
		}
		return weave(new ClassInfo(className, image, loader, classType));
	}

	/**
	 * A class loader plug-in (BcmPlugin) names no loader: as BcmBootstrap.instrumentClass does
	 * last, the system class loader then stands for it (the engine reads the callback classes
	 * through it).
	 */
	public byte[] markAsApplicationClass(String className, byte[] classBytes, ClassLoader loader, byte isSystemClass, int offset, int length) {
		return weave(new ClassInfo(className, wholeImage(classBytes, offset, length),
			loader == null ? ClassLoader.getSystemClassLoader() : loader, CLASS_TYPE_APPLICATION));
	}

	/**
	 * Has the class woven by a new probifier (a probifier keeps state of the class it weaves);
	 * returns the new image, or null when the class is unchanged.
	 */
	private byte[] weave(ClassInfo classInfo) {
		if (!initialized || probifierFactory == null) {
			return null;
		}
		byte[] returnImage = null;
		try {
			byte[] newImage = probifierFactory.createProbifier().weaveClass(classInfo);
			if (newImage != null && newImage != classInfo.originalClassFileImage) {
				returnImage = newImage;
			}
		} catch (Throwable t) {
			BcmBootstrap.exceptionOccurred(getClass(), "weave(ClassInfo classInfo)", t);
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this, "weave(ClassInfo classInfo)", t);
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.log(LogLevel.DEBUG_MIN, this, "weave(ClassInfo classInfo)", "Class " + classInfo.className + " ("
				+ classInfo.classType + ", loader " + classInfo.classLoader + ") " + (returnImage == null ? "unchanged" : "woven"));
		}
		return returnImage;
	}

	private static byte[] wholeImage(byte[] classBytes, int offset, int length) {
		if (offset == 0 && length == classBytes.length) {
			return classBytes;
		}
		byte[] image = new byte[length];
		System.arraycopy(classBytes, offset, image, 0, length);
		return image;
	}

	public boolean shouldCacheClasses() {
		return Boolean.getBoolean(CACHE_CLASSES_PROP_KEY);
	}

	public String writePrePostClassFile(String fileName, byte[] preClassBytes, byte[] postClassBytes) {
		if (!Boolean.getBoolean(WRITE_PRE_POST_PROP_KEY)) {
			return null;
		}
		BcmBootstrap bootstrap = BcmBootstrap.getBcmBootstrap();
		writeClassFile(bootstrap.getPreWeaveDirectoryName(), fileName, preClassBytes);
		return writeClassFile(bootstrap.getPostWeaveDirectoryName(), fileName, postClassBytes);
	}

	/**
	 * Writes the image to <runtime directory>/<directoryName>/<fileName>.class; returns the path
	 * written, or null.
	 */
	private String writeClassFile(String directoryName, String fileName, byte[] classBytes) {
		if (classBytes == null) {
			return null;
		}
		try {
			File directory = new File(BcmBootstrap.getBcmBootstrap().getRuntimeDirectoryName(), directoryName);
			directory.mkdirs();
			File file = new File(directory, fileName + ".class");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(classBytes);
			} finally {
				fos.close();
			}
			return file.getCanonicalPath();
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this, "writeClassFile(String directoryName, String fileName, byte[] classBytes)", t);
			}
			return null;
		}
	}

	public void logClassDiagnostics(String className, ClassLoader loader, byte[] classBytes) {
		StringBuffer sb = new StringBuffer("Class ").append(className).append(" (").append(classBytes.length).append(" bytes, CRC ")
			.append(DirectorySearcher.getCRCValueForByteArray(classBytes)).append(") loaded by");
		for (ClassLoader next = loader; next != null; next = next.getParent()) {
			sb.append("\n   ").append(next);
		}
		if (traceLogger.isLogging(LogLevel.INFO)) {
			traceLogger.log(LogLevel.INFO, this, "logClassDiagnostics(String filename, ClassLoader loader, byte[] classBytes)", sb.toString());
		}
		writeClassFile("diag", className, classBytes);
	}

	// Edge requests -----------------------------------------------------------------------------

	public synchronized long getNextCustomEdgeRequestNumber() {
		return ++nextCustomEdgeRequestNumber;
	}

	public void registerEdgeRequest(String key, IEdgeRequest edgeRequest) {
		synchronized (edgeRequests) {
			edgeRequests.put(key, edgeRequest);
		}
	}

	public IEdgeRequest getEdgeRequest(String key) {
		synchronized (edgeRequests) {
			return (IEdgeRequest) edgeRequests.get(key);
		}
	}

	// Configuration -----------------------------------------------------------------------------

	public IGPEConfigInfoRoot getConfigInfoRoot() throws ConfigurationNotAvailable {
		if (configInfoRoot == null) {
			throw new ConfigurationNotAvailable();
		}
		return configInfoRoot;
	}

	public IAsynchronousTriggerConfigInfo getShutdownConfigInfo() {
		return (configInfoRoot == null) ? null : configInfoRoot.getBCMConfigRoot().getDCShutdownInfo();
	}

	public String getMessageString(String msgName) {
		return Messages.getString(msgName);
	}

	public boolean allowedToDefineClassFields() {
		return probifierFactory != null && probifierFactory.allowedToDefineClassFields();
	}

	public boolean allowedToDefineSerialVersionField() {
		return probifierFactory != null && probifierFactory.allowedToDefineSerialVersionField();
	}

	public boolean allowedToDefineClassMethods() {
		return probifierFactory != null && probifierFactory.allowedToDefineClassMethods();
	}

	public IFieldSetter createFieldSetter(Class fieldClass, String fieldName) throws Exception {
		return (probifierFactory == null) ? null : probifierFactory.createFieldSetter(fieldClass, fieldName);
	}

	// Class loaders -----------------------------------------------------------------------------

	/**
	 * The loader of the BCM classes (the bootstrap's internal loader)
	 */
	public ClassLoader getBCMClassLoader() {
		return getClass().getClassLoader();
	}

	public void returnBCMClassLoader(ClassLoader loader) {
		// The BCM loader is shared, nothing to give back
	}

	/**
	 * The loader the data collector was started from, else the BCM loader
	 */
	public ClassLoader getRuntimeClassLoader() {
		return (runtimeClassLoader != null) ? runtimeClassLoader : getBCMClassLoader();
	}

	public ClassLoader getXMLParserClassLoader() {
		return getBCMClassLoader();
	}

	public void notifyStartDataCollector(Object dataCollector) {
		if (traceLogger.isLogging(LogLevel.INFO)) {
			traceLogger.log(LogLevel.INFO, this, "notifyStartDataCollector(Object dataCollector)", "Data collector started: " + dataCollector);
		}
		// The components started with the bootstrap; a trigger that waits on the object it handed
		// over (while holding its lock) is released from another thread once it waits
		if (dataCollector != null) {
			final Object waiter = dataCollector;
			getBcmAnchorTimer().schedule(new TimerTask() {
				public void run() {
					synchronized (waiter) {
						waiter.notifyAll();
					}
				}
			}, 0);
		}
	}

	public void notifyStartDataCollectorClassLoader(ClassLoader loader) {
		runtimeClassLoader = loader;
	}

	// Generated aspect classes and the timer ----------------------------------------------------

	public void saveGeneratedAspectClass(String aspectName, byte[] classBytes) {
		synchronized (generatedAspectClasses) {
			generatedAspectClasses.put(aspectName, classBytes);
		}
	}

	public byte[] getGeneratedAspectClass(String aspectName) {
		synchronized (generatedAspectClasses) {
			return (byte[]) generatedAspectClasses.get(aspectName);
		}
	}

	public synchronized Timer getBcmAnchorTimer() {
		if (timer == null) {
			timer = new Timer("ITCAM Toolkit BcmAnchor timer", true);
		}
		return timer;
	}
}
