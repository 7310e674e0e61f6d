package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.BCMHelper;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.DirectorySearcher;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.ExcludableSortableMaskCollection;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IAsynchronousTriggerWaiter;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.boot.classloader.ParentLastClassLoader;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;
import com.ibm.tivoli.jiti.injector.ClassLoaderMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * BcmBootstrap
 * <p>
 *    Bootstrap of the byte code modification (BCM) support.  It loads the
 * toolkit properties and promotes them to the system properties, creates the
 * internal class loader from which the BcmAnchor is loaded, and routes the
 * class load events it receives to the BcmAnchor for instrumentation.
 */
public class BcmBootstrap implements IShutdownNotifier {
	private static ITraceLoggerInitNotifyRecipient traceNotifyRecipient = new ITraceLoggerInitNotifyRecipient() {
		public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
			Class bootstrapClass = bootstrapClassRef;
			if (bootstrapClass == null) {
				try {
					bootstrapClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap");
				}
				catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				bootstrapClassRef = bootstrapClass;
			}
			// The debug flag is updated under the class lock. Its readers in isClassExcluded and
			// the registration methods do not take that lock.
			synchronized(bootstrapClass) {
				isDebugMidEnabled = traceLogger.isLogging(LogLevel.DEBUG_MID);
			}
		}
	};
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM" + "\n" +
		"\n" +
		"\n" +
		"(C) Copyright IBM Corp. 2004,2008 All Rights Reserved." + "\n" +
		"\n" +
		"US Government Users Restricted Rights - Use, duplication or" + "\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
		"\n" +
		"\n";
	public static final String ID = "@(#)20 1.37.4.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/BcmBootstrap.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/12/10 10:10:58";
	public static final String MAINT = "@(#)138657,138915,139369,154756,155473,155685,158050,162475,165187,167440,168231,168727," +
	"169134,169251,169971,PK37446,171452,178571,180800,181239,184905,184067,187206,F188265,188373,F188444," +
	"180759,189112,189476,189922,190280,189930,190925,191225,191238,191540,191595,193413,195824,198051,196648,201328,PM02947,205503";
	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.bootstrap.BcmBootstrap";
	private static ITraceLogger TraceLogger;
	// Constants used to allow dynamic configuration of this class.
	// 1.  The name of the properties file is com.ibm.tivoli.bootstrap.properties
	// 2.  The following is a list of properties designed to customize this class.
	// 3.  These sections lists the property names for retrieving these.
	private static final String INTERNAL_PROP_FILE_NAME = "com.ibm.tivoli.bootstrap.properties";
	private static final String HELPER_CLASS_PROPERTY_NAME = "com.ibm.tivoli.itcam.toolkit.ai.bcm.helper.class";
	private static final String HELPER_CLASSPATH_PROPERTY_NAME = "com.ibm.tivoli.itcam.toolkit.ai.bcm.helper.classpath";
	private static final String EXTRA_BCM_CLASSPATH_PROP_NAME = "am.camtoolkit.gpe.bcm.extra.classpath";
	private static final String DEFERRED_INIT_PROP_NAME = "am.camtoolkit.gpe.deferred.init";
	// First, there is a list here listing all names of properties.
	private static final String ITCAM_PROP_FILE_NAME_PROP_KEY = "itcam.prop.file.name";
	private static final String TOOLKIT_NAME_PROP_KEY = "tookit.name";
	private static final String RUNTIME_HOME_PROP_KEY = "runtime.home";
	private static final String TOOLKIT_CONFIG_PROP_KEY = "toolkit.config";
	private static final String TOOLKIT_JARS_PROP_KEY = "toolkit.jars";
	private static final String TOOLKIT_PROP_FILE_NAME = "toolkit.prop.file.name";
	private static final String TOOLKIT_PROP_XML_LIB = "toolkit.xmlparser.lib";
	private static final String TOOLKIT_PROP_XML_JARS = "toolkit.xmlparser.jars";
	private static final String TOOLKIT_PROP_DEFAULT_BCM_HELPER = "toolkit.default.bcm.helper.class";
	private static final String TOOLKIT_PROP_PROPERTY_FILE_SUFFIX = "toolkit.property.file.suffix";
	private static final String JAVA_VENDOR_PROP_KEY = "java.vendor";
	private static final String JAVA_VERSION_PROP_KEY = "java.version";
	private static final String TOOLKIT_PROP_CUSTOM_DIRECTORY = "toolkit.custom.dir.name";
	private static final String TOOLKIT_PROP_CUSTOM_PROP_FILE_NAME = "toolkit.custom.prop.file.name";
	private static final String VERIFY_BOOT_CLASS_LOADER_PROP_NAME = "am.camtoolkit.gpe.verifybootclassloader";
	private static final String TOOLKIT_WRITE_POST_WEAVE_PROP_NAME	= "am.camtoolkit.gpe.postweave";
	private static final String TOOLKIT_WRITE_PRE_WEAVE_PROP_NAME	= "am.camtoolkit.gpe.preweave";
	private static final String TOOLKIT_GENERATED_CLASS_PREFIX_PROP_NAME = "am.camtoolkit.gpe.generatedclassprefix";
	private static final String FILTER_FILE_NAME_PROP_KEY			= "am.camtoolkit.gpe.probeinjectorfilterfile";
	private static final String FILTER_RESOURCE_NAME_PROP_KEY		= "am.camtoolkit.gpe.probeinjectorresource";
	private static final String FILTER_CLASS_LOADER_NAME_PROP_KEY	= "am.camtoolkit.gpe.filter.class.loader";
	private static final String TOOLKIT_RESET_FILE_PERMISSIONS_PROP_KEY = "am.camtoolkit.gpe.reset.file.permissions";
	// Next, there are default values provided for each of the properties.
	private static final String ITCAM_PROP_FILE_NAME_DEFAULT_VALUE = "itcam.properties";
	private static final String TOOLKIT_NAME_DEFAULT_VALUE = "toolkit";
	private static final String RUNTIME_HOME_DEFAULT_VALUE = "runtime";
	private static final String TOOLKIT_CONFIG_DEFAULT_VALUE = "etc";
	private static final String TOOLKIT_JARS_DEFAULT_VALUE = "lib/ext";
	private static final String TOOLKIT_PROP_DEFAULT_VALUE = "toolkit.properties";
	private static final String TOOLKIT_PROP_XML_LIB_DEFAULT_VALUE = "lib";
	private static final String TOOLKIT_PROP_XML_JARS_DEFAULT_VALUE = "xmlParserAPIs.jar";
	private static final String TOOLKIT_PROP_DEFAULT_BCM_HELPER_DEFAULT_VALUE = "com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.DefaultBCMHelper";
	private static final String TOOLKIT_PROP_PROPERTY_FILE_SUFFIX_DEFAULT_VALUE = ".properties";
	private static final String TOOLKIT_PROP_CUSTOM_DIRECTORY_DEFAULT_VALUE = "custom";
	private static final String TOOLKIT_PROP_CUSTOM_PROP_FILE_NAME_DEFAULT_VALUE = "toolkit_custom.properties";
	private static final String TOOLKIT_PROP_POST_WEAVE_DEFAULT_VALUE = "postweave";
	private static final String TOOLKIT_PROP_PRE_WEAVE_DEFAULT_VALUE = "preweave";
	private static final String TOOLKIT_GENERATED_CLASS_PREFIX_DEFAULT_VALUE = "com.ibm.tivoli.itcam.toolkit.ai.aspectj.generic.G";
	private static final String FILTER_FILE_NAME_DEFAULT_VALUE		= "";
	private static final String FILTER_RESOURCE_NAME_DEFAULT_VALUE	= "com.ibm.tivoli.probeinjectormanager.properties";
	private static final String FILTER_CLASS_LOADER_NAME_DEFAULT_VALUE = "sun.misc.Launcher$ExtClassLoader";
	// Next is a table of these properties, and the name of the member data
	// variable they correspond to.
	private static final String [][] INTERNAL_PROPS = {
		{ITCAM_PROP_FILE_NAME_PROP_KEY, ITCAM_PROP_FILE_NAME_DEFAULT_VALUE, "itcamPropFileName"},
		{TOOLKIT_NAME_PROP_KEY, TOOLKIT_NAME_DEFAULT_VALUE, "toolkitHome"},
		{RUNTIME_HOME_PROP_KEY, RUNTIME_HOME_DEFAULT_VALUE, "runtimeHome"},
		{TOOLKIT_CONFIG_PROP_KEY, TOOLKIT_CONFIG_DEFAULT_VALUE, "toolkitConfig"},
		{TOOLKIT_JARS_PROP_KEY, TOOLKIT_JARS_DEFAULT_VALUE, "toolkitJars"},
		{TOOLKIT_PROP_FILE_NAME, TOOLKIT_PROP_DEFAULT_VALUE, "toolkitPropFileName"},
		{TOOLKIT_PROP_XML_LIB, TOOLKIT_PROP_XML_LIB_DEFAULT_VALUE, "toolkitXMLLib"},
		{TOOLKIT_PROP_XML_JARS, TOOLKIT_PROP_XML_JARS_DEFAULT_VALUE, "toolkitXMLJars"},
		{TOOLKIT_PROP_DEFAULT_BCM_HELPER, TOOLKIT_PROP_DEFAULT_BCM_HELPER_DEFAULT_VALUE, "toolkitBCMHelper"},
		{TOOLKIT_PROP_PROPERTY_FILE_SUFFIX, TOOLKIT_PROP_PROPERTY_FILE_SUFFIX_DEFAULT_VALUE, "toolkitPropertyFileSuffix"},
		{TOOLKIT_PROP_CUSTOM_DIRECTORY, TOOLKIT_PROP_CUSTOM_DIRECTORY_DEFAULT_VALUE, "toolkitCustomDirectory"},
		{TOOLKIT_PROP_CUSTOM_PROP_FILE_NAME, TOOLKIT_PROP_CUSTOM_PROP_FILE_NAME_DEFAULT_VALUE, "toolkitCustomPropertiesFileName"},
		{TOOLKIT_WRITE_POST_WEAVE_PROP_NAME, TOOLKIT_PROP_POST_WEAVE_DEFAULT_VALUE, "toolkitPostWeaveDirectoryName"},
		{TOOLKIT_WRITE_PRE_WEAVE_PROP_NAME, TOOLKIT_PROP_PRE_WEAVE_DEFAULT_VALUE, "toolkitPreWeaveDirectoryName"},
		{TOOLKIT_GENERATED_CLASS_PREFIX_PROP_NAME, TOOLKIT_GENERATED_CLASS_PREFIX_DEFAULT_VALUE, "toolkitGeneratedClassPrefix"},
		{FILTER_FILE_NAME_PROP_KEY, FILTER_FILE_NAME_DEFAULT_VALUE, "toolkitFilterFileName"},
		{FILTER_RESOURCE_NAME_PROP_KEY, FILTER_RESOURCE_NAME_DEFAULT_VALUE, "toolkitFilterResourceName"},
		{FILTER_CLASS_LOADER_NAME_PROP_KEY, FILTER_CLASS_LOADER_NAME_DEFAULT_VALUE, "toolkitFilterClassLoaderNames"},
	};
	// Support for filtering out classes that should not be instrumented.
	// This is a set of filters for simple filtering which allows for only
	// 'begins with' filters to be specified via properties.
	private static final String EXCLUDE_PROP_KEY_PREFIX = "com.ibm.tivoli.probeinjectormanager.exclude";
	public  static final String TOOLKIT_PROP_NATIVE_LIBRARY_NAME = "toolkit.native.library.name";
	private static final String TOOLKIT_COMBINED_PLATFORM_NODE_SERVERNAME_PROPERTY_KEY = "itcamdc.name";
	private static final String TOOLKIT_SYNC_BCM_CLASS_LOADER_PROPERTY_KEY = "am.camtoolkit.gpe.syncbcmclassloader";
	private boolean synchronizeBcmClassLoader;
	private boolean bVerifyBootClassLoader = false;
	private ClassLoader dummyClassLoader;
	public static final String TOOLKIT_HOME_PROPERTY = "toolkit.home";
	// The URLs used by the internal class loader: those supplied by the BCM
	// helper, preceded by any extra BCM jar files.
	private URL [] classLoaderUrls;
	// This is the internal class loader used to load the underlying code
	private BcmBootstrapClassLoader internalClassLoader;
	static BcmBootstrap			theOneAndOnly;
	private static BcmAnchorIntf bcmAnchorObject;
	private Class bcmAnchorClass;
	//-----------------------------------------------------
	/*
	 * The set of threads currently running a class load handled
	 * here.  Class loads entered again on one of these threads are
	 * passed through unchanged.
	 */
	//-----------------------------------------------------
	private static HashSet activeThreads = new HashSet();
	private URL classLoaderURLs[];
	// This identifies whether the platform in use is z/OS.
	private static boolean iszOS = false;
	// This identifies if setFileReadWrite should reset file permissions.
	private static boolean resetFilePermissions = true;
	private String BCMClassPath;
	private BCMHelper helperObject;
	private volatile boolean isInitialized = false;
	// Exceptions are only recorded once the logger has been initialized.
	private boolean loggerInitialized = false;
	// If an exception is posted while getting the XML class path, mark this
	private boolean errorGettingXMLClasspath = false;
	private IAsynchronousTriggerWaiter shutdownWaiter;
	// The toolkit properties loaded during initialization.
	private DirectorySearcher.PropertySet props;
	private String homeName;              // Toolkit home directory under the ITCAM home directory
	private String runtimeDirectoryName;  // Name of the runtime directory
	private Properties installProperties;
	//-------------------------------------------------------------------------
	//  Internal properties used by this class to acquire the values that are
	//  used internally to this class.
	//-------------------------------------------------------------------------
	private static String itcamPropFileName;  // Name of the properties file in itcam
	private static String toolkitHome;        // Not the actual home directory, but the name of the directory to designate the java toolkit directory
	private static String runtimeHome;        // Again, not the actual address, but the name of the runtime directory, to be built under the ITCAM home directory
	private static String toolkitConfig;      // This is the name of the directory that contains the configuration information
	private static String toolkitJars;        // This is the name of the directory of the toolkit jars
	private static String toolkitPropFileName; // This is the name of the toolkit properties file
	private static String toolkitXMLLib;       // This is the name of the directory to contain the 3rd party xml manipulation libraries
	private static String toolkitXMLJars;      // This is a list (delimited by ';') of 3rd party xml manipulation libraries
	private static String toolkitBCMHelper;    // Name of the class that supports BCM environment information
	private static String toolkitPropertyFileSuffix;  // This limits the properties files subject to being loaded into the java properties
	private static String toolkitCustomDirectory;   // This is the custom directory under 'runtime'
	private static String toolkitCustomPropertiesFileName; // This is the properties file name in the custom file location
	private static String toolkitPostWeaveDirectoryName;
	private static String toolkitPreWeaveDirectoryName;
	private static String toolkitGeneratedClassPrefix;
	private static String toolkitFilterFileName;
	private static String toolkitFilterResourceName;
	private static String toolkitFilterClassLoaderNames;
	private static volatile boolean internalPropsLoaded = false;
	private volatile String [] generatedClassPrefixes;
	//-------------------------------------------------------------------------
	//  Additional member data fields:
	//    toolkitJarDirectoryName - Derived from the homeName and the toolkitJars
	//    toolkitXMLClassPath - Loaded with the list of XML jars when needed
	//    classLoadsInProcess - This is the number of class loads in process.
	//-------------------------------------------------------------------------
	private String itcamHomeDirectory;
	private String toolkitJarDirectoryName;
	private String customDirectoryName;
	private URL [] toolkitXMLClassPath;
	private volatile int classLoadsInProcess;
	private String runtimeFilePrefix;
	private static boolean isDebugMidEnabled = false;
	private static boolean bDeferredInit = false;
	// This is used to audit the classLoads with a diagnostic purpose.
	// This contains the class names that are to be audited.
	private static String[] diagClasses;
	private static final String DIAG_CLASS_PROP_KEY = "am.camtoolkit.gpe.diagclasses";
	private static String PID_PROPERTY = "com.ibm.tivoli.itcam.processid";
	private boolean isJITI_ClassLoaderMap = true;
	private byte [] propConfigValue;
	private StringMask [] filterClassLoaderNameMasks;
	private final static String [] predefinedClassFilters = { "java.", "com.ibm.tivoli.itcam.toolkit" };
	private static volatile String [] classFilters = null;
	private static volatile boolean classFilterTableInProcess = false;
	private static boolean classInitInProgress = true;
	private Lock serviceProviderLock;
	private HashMap serviceProviders;
	private IShutdownNotifier shutdownNotifier;
	private Lock shutdownNotifierLock;
	private List shutdownNotifierPendingList;
	private ExcludableSortableMaskCollection excludeMasks = null;

	private static String nativeLibName = null;
	// Cached reference to this class, set when the internal properties are loaded.
	static Class bootstrapClassRef;
	//-----------------------------------------------------
	/**
	 * Class loader for the BCM code.  It is created without a parent.
	 */
	//-----------------------------------------------------
	public static class BcmBootstrapClassLoader extends ParentLastClassLoader {
		//-----------------------------------------------------
		/**
		 * Creates the class loader for the given URLs and parent.
		 */
		//-----------------------------------------------------
		private BcmBootstrapClassLoader( URL [] setOfURLs, ClassLoader parent )
		{
			super( setOfURLs, parent );
		}
		//-----------------------------------------------------
		/**
		 * Returns the class if it has already been loaded by this class
		 * loader, otherwise null.
		 */
		//-----------------------------------------------------
		public Class hasClassBeenLoaded( String className )
		{
			//---------------------------------------------------------
			/*
			 * Determining if a class has been loaded is accomplished
			 * with findLoadedClass.  This returns only those classes
			 * loaded by this class loader.
			 */
			//---------------------------------------------------------
			return findLoadedClass( className );
		}
		//---------------------------------------------------------------------
		//   loadClass - This is an override of the parent to allow a mapping
		// of the class being retrieved to the class loader.
		//---------------------------------------------------------------------
		public Class loadClass( String name ) throws ClassNotFoundException {
			Class returnClass = null;
			try {
				//-------------------------------------------------------------
				// The following saves the class being loaded and the class
				// loader to the class load map abstraction, using the variant
				// that does not log.
				//-------------------------------------------------------------
				ClassLoadMap.getClassLoadMapWithoutLogging().saveWithoutLogging(this, name);
			} catch (Throwable t) {
				try {
					t.printStackTrace(System.err);
				} catch (Throwable e) {
					// Eat up the exception, there is not real place to report it.
				}
			}
			try {
				//-------------------------------------------------------------
				// The following invokes super class load class.  This allows
				// the logic in the super class to run as usual.
				//-------------------------------------------------------------
				returnClass = super.loadClass(name);
			} finally {
				//-------------------------------------------------------------
				// The entered class is removed from the load map again.
				//-------------------------------------------------------------
				try {
					ClassLoadMap.getClassLoadMapWithoutLogging().removeWithoutLogging(this, name);
				} catch (Throwable t) {
					try {
						t.printStackTrace( System.err );
					} catch (Throwable e) {
						// Eat up the exception, there is not real place to report it.
					}
				}
			}
			return returnClass;
		}
	}
	public static boolean isZOS()
	{
		return iszOS;
	}
	private BcmBootstrap()
	{
	}
	//-----------------------------------------------------------------------
	/**
	 * initialize
	 * <p>
	 *    This initializes the object: it loads the properties, creates the
	 * internal class loader and the BcmAnchor.
	 */
	//-----------------------------------------------------------------------
	void initialize()
	{
		// Guard against multiple calls.
		if (!isInitialized) {
			// Call a function to retrieve the product installation directory
			// properties.
			getProductInstallProperties();
			// Call a function to handle the drudgery of locating the files and
			// reading them into the properties.
			props = loadProperties();
			// Promote the loaded properties to the system environment.
			if ((installProperties != null) && (props != null)) {
				promoteProperties(props);
				// Set the property that will identify the native part of the toolkit to be loaded.
				setNativeLibraryNameProperty();
				// Ensure the pid is in the properties
				int pid = getCurrentProcessIdNative();
				String pidStr = Integer.toString(pid);
				System.setProperty(PID_PROPERTY, pidStr);
				// Whether instrumentation locks the class loader chain first.
				synchronizeBcmClassLoader = Boolean.getBoolean(TOOLKIT_SYNC_BCM_CLASS_LOADER_PROPERTY_KEY);
				//--------------------------------------------------------
				/*
				 * The following controls whether file permissions are reset
				 * by setFileReadWrite.
				 */
				//--------------------------------------------------------
				resetFilePermissions = System.getProperty(TOOLKIT_RESET_FILE_PERMISSIONS_PROP_KEY, "true").equalsIgnoreCase("true");
				bVerifyBootClassLoader = Boolean.getBoolean(VERIFY_BOOT_CLASS_LOADER_PROP_NAME);
				if (bVerifyBootClassLoader) {
					dummyClassLoader = new URLClassLoader(new URL[0], ClassLoader.getSystemClassLoader().getParent());
				}
				// The helper class name and its optional class path are taken from the
				// (already promoted) system properties.
				String helperClassName = System.getProperty(HELPER_CLASS_PROPERTY_NAME, toolkitBCMHelper);
				String helperClassPath = System.getProperty(HELPER_CLASSPATH_PROPERTY_NAME);
				helperObject = loadBCMHelper(helperClassName, helperClassPath);
				if (helperObject != null) {
					// Load up the classpath supplied by the helper.
					classLoaderUrls = helperObject.getURLs();
					// The following section obtains the set of extra BCM jar files maintained in the toolkit
					if (classLoaderUrls != null) {
						URL [] extraURLs = getExtraBCMJarFiles();
						if ((extraURLs != null) && (extraURLs.length > 0)) {
							// Extra jars are placed before the helper URLs so that their classes
							// take precedence in the internal class loader. For example, 2 extra
							// and 3 helper URLs give an array of 5 with the extra jars at indexes
							// 0 and 1.
							URL[] finalURLArray = new URL[classLoaderUrls.length + extraURLs.length];
							System.arraycopy(extraURLs, 0, finalURLArray, 0, extraURLs.length);
							System.arraycopy(classLoaderUrls, 0, finalURLArray, extraURLs.length, classLoaderUrls.length);
							classLoaderUrls = finalURLArray;
						}
						// Create the internal class loader now
						internalClassLoader = createClassLoader(classLoaderUrls);
					}
				}
				if( internalClassLoader != null ) {
					try {
						// Locking the internal class loader keeps the anchor load and setup from
						// interleaving with other loads through the same loader.
						synchronized( internalClassLoader ) {
							// Load the BcmAnchor class and call the getBcmAnchor method
							bcmAnchorClass = internalClassLoader.loadClass("com.ibm.tivoli.itcam.toolkit.ai.bcm.BcmAnchor");
							Method createBcmAnchorMethod = bcmAnchorClass.getMethod("getBcmAnchor", null);
							bcmAnchorObject = (BcmAnchorIntf) createBcmAnchorMethod.invoke(null);
							bcmAnchorObject.initialize();
							//----------------------------------------------------------
							/*
							 * Read the list of classes whose loads are logged for
							 * diagnostics.
							 */
							//----------------------------------------------------------
							try {
								String diagClassPropValue = System.getProperty(DIAG_CLASS_PROP_KEY);
								if ((diagClassPropValue != null) && (diagClassPropValue.length() > 0 )) {
									TraceLogger.log(LogLevel.INFO, this, "initialize()",
											new StringBuffer("am.camtoolkit.gpe.diagclasses value is ").append(
													diagClassPropValue).toString());
									// More than one class name, so separate.
									StringTokenizer st = new StringTokenizer( diagClassPropValue, ";" );
									diagClasses = new String[st.countTokens()];
									int i = 0;
									while( st.hasMoreTokens() ) {
										diagClasses[i++] = st.nextToken();
									}
								}
							} catch( Throwable t ) {
								if( TraceLogger.isLogging( LogLevel.ERROR )) {
									TraceLogger.exception( LogLevel.ERROR, this, "initialize()", t );
								}
								diagClasses = null;
							}
							serviceProviderLock = new Lock("BcmBootstrap serviceProviderLock");
							serviceProviders = new HashMap();
							shutdownNotifierLock = new Lock("BcmBootstrap shutdownNotifierLock");
							shutdownNotifierPendingList = new ArrayList();
							registerProductClass(this.getClass());
							//---------------------------------------------------------
							/*
							 * This prints the built classpath to the trace file if trace is
							 * enabled.
							 */
							//---------------------------------------------------------
							if (null != classLoaderUrls && TraceLogger.isLogging(LogLevel.DEBUG_MID)) {
								StringBuffer sb = new StringBuffer("\nBCM Class path \n");
								for (int i = 0; i < classLoaderUrls.length; i++) {
									sb.append("     ").append(classLoaderUrls[i].getFile()).append("\n");
								}
								TraceLogger.log(LogLevel.DEBUG_MID, this, "initialize()", sb.toString());
							}
							//---------------------------------------------------------
							/*
							 * Initialize the startup components and obtain the class
							 * exclude masks from the BCM configuration.
							 */
							//---------------------------------------------------------
							StartupComponentInitializer.initialize(bcmAnchorObject.getConfigInfoRoot(), internalClassLoader);
							IBCMConfigRoot bcmConfigRoot = bcmAnchorObject.getConfigInfoRoot().getBCMConfigRoot();
							// Once excludeMasks is set, every class name is checked by
							// isClassExcluded on the instrumentation path.
							excludeMasks = bcmConfigRoot.getClassExcludeCollection();
						}
					} catch( Throwable t ) {
						System.err.println(
							new StringBuffer( "Exception " ).append( t.toString()).append(
							" caught attempting to create class loader for BcmAnchor" ).toString() );
						t.printStackTrace( System.err );
					}
				}
			} else {
				System.err.println(
						"ITCAM Toolkit unable to load Properties - unable to continue" );
			}
			// Set even when properties or the anchor could not be loaded, so a failed
			// initialization is not retried; later loads then pass through with bcmAnchorObject
			// null.
			isInitialized = true;
		}
	}
	static byte [] instrumentClassFromJVMTI( final byte [] classFileImage,
			final String className,
			final ClassLoader classLoader )
	{
		//----------------------------------------------------------
		/*
		 * Nothing is done while this class is still being initialized.
		 */
		//----------------------------------------------------------
		if (classInitInProgress || null == className) {
			return classFileImage;
		}
		//----------------------------------------------------------
		/*
		 * Class loads without a class loader are passed through.  The rest
		 * is the same as for the JVMPI entry.
		 */
		//----------------------------------------------------------
		byte [] newClassFileImage = (byte [])AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				// Loads through the bootstrap loader arrive with a null loader and are always
				// returned unchanged, without diagnostics.
				if (classLoader == null)
					return classFileImage;
				//---------------------------------------------------------
				/*
				 * Log diagnostics for the classes named in the diagnostic
				 * class list.
				 */
				//---------------------------------------------------------
				if (diagClasses != null && bcmAnchorObject != null) {
					for (int i = 0; i < diagClasses.length; i++) {
						if (className.equals(diagClasses[i])) {
							bcmAnchorObject.logClassDiagnostics(className, classLoader, classFileImage);
							break;
						}
					}
				}
				if (theOneAndOnly != null && theOneAndOnly.isGeneratedAspectClass(className)) {
					if (bcmAnchorObject != null)
						bcmAnchorObject.saveGeneratedAspectClass(className, classFileImage);
				}
				if (!shouldClassBeExamined(className))
					return classFileImage;
				/*
				 * Class loads started again on a thread already inside a class
				 * load handled here are passed through.
				 */
				if (classLoadActiveOnThread()) {
					return classFileImage;
				}
				setClassLoadActiveOnThread();
				getBcmBootstrap();
				//---------------------------------------------------------------
				// The bootstrap may exist but not yet be initialized.
				//---------------------------------------------------------------
				if (!theOneAndOnly.isInitialized) {
					// We may need to force completion of the object initialization at this stage.
					BcmBootstrap.getBcmBootstrapSync();
				}
				if( TraceLogger.isLogging( LogLevel.DEBUG_MIN )) {
					TraceLogger.entry( LogLevel.DEBUG_MIN, bootstrapClassRef, "instrumentClassFromJVMTI(byte[] classFileImage, String className, ClassLoader classLoader)",
							new Object [] { classFileImage, className,classLoader });
				}
				// Runs after the active-thread mark is set; if instrumentClass throws, the mark is
				// never cleared and every later class load on this thread is passed through
				// unchanged.
				byte[] newClassFileImage = theOneAndOnly.instrumentClass( className, classFileImage, classLoader, 0, classFileImage.length);
				setClassLoadNotActiveOnThread();
				return newClassFileImage;
			}
		});
		return newClassFileImage;
	}
	//---------------------------------------------------------------------------
	/**
	 * instrumentClassFromJVMPI
	 * <p>
	 *    Entry for class load events received through JVMPI.  No class loader
	 * is supplied; instrumentClass looks one up.
	 * <p>
	 *   This passes over the following parameters:
	 * <ul>
	 * <li>classFileImage - The byte array containing the image of the class file
	 * <li>className - The name of the class.
	 * </ul>
	 */
	//---------------------------------------------------------------------------
	public static byte[] instrumentClassFromJVMPI(
		byte [] classFileImage,
		String className )
	{
		//----------------------------------------------------------
		/*
		 * Nothing is done while this class is still being initialized.
		 */
		//----------------------------------------------------------
		if( classInitInProgress || className == null ) {
			return classFileImage;
		}
		if (theOneAndOnly != null && theOneAndOnly.isGeneratedAspectClass(className)) {
			if (bcmAnchorObject != null)
				bcmAnchorObject.saveGeneratedAspectClass(className, classFileImage);
		}
		if (!shouldClassBeExamined(className))
			return classFileImage;
		/*
		 * Class loads started again on a thread already inside a class
		 * load handled here are passed through.
		 */
		if (classLoadActiveOnThread()) {
			return classFileImage;
		}
		setClassLoadActiveOnThread();
		getBcmBootstrap();
		if (!theOneAndOnly.isInitialized) {
			// We may need to force completion of the object initialization at this stage.
			BcmBootstrap.getBcmBootstrapSync();
		}
		//---------------------------------------------------------------------------
		// Calls to log trace calls should be accompanied by checks to the logging
		// level to prevent unnecessary manipulation.
		//---------------------------------------------------------------------------
		if( TraceLogger.isLogging( LogLevel.DEBUG_MIN )) {
			TraceLogger.entry( LogLevel.DEBUG_MIN, bootstrapClassRef, "instrumentClassFromJVMPI(byte[] classFileImage, String className)",
					classFileImage, className );
		}
		// JVMPI supplies no loader, so a null is passed and instrumentClass looks one up.
		byte[] newClassFileImage = theOneAndOnly.instrumentClass(className, classFileImage, null, 0, classFileImage.length);
		if( TraceLogger.isLogging( LogLevel.DEBUG_MIN )) {
			TraceLogger.exit( LogLevel.DEBUG_MIN, bootstrapClassRef, "instrumentClassFromJVMPI(byte[] classFileImage, String className)",
					newClassFileImage );
		}
		setClassLoadNotActiveOnThread();
		// Note that the classLoadsInProcess is incremented and decremented in the
		// instrumentClass method itself.
		return newClassFileImage;
	}
	static byte [] instrumentClassStatic(
		final ClassLoader classLoader ,
		final String className,
		final byte [] classFileImage,
		final int offset,
		final int length )
	{
		// See the note above....
		if (classInitInProgress || className == null) {
			return classFileImage;
		}
		byte [] newClassFileImage = (byte [])AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				//---------------------------------------------------------
				/*
				 * Log diagnostics for the classes named in the diagnostic
				 * class list.
				 */
				//---------------------------------------------------------
				if (diagClasses != null && bcmAnchorObject != null) {
					for (int i = 0; i < diagClasses.length; i++) {
						if (className.equals(diagClasses[i])) {
							bcmAnchorObject.logClassDiagnostics(className, classLoader, classFileImage);
							break;
						}
					}
				}
				if (theOneAndOnly != null && theOneAndOnly.isGeneratedAspectClass(className)) {
					if (bcmAnchorObject != null)
						bcmAnchorObject.saveGeneratedAspectClass(className, classFileImage);
				}
				if (!shouldClassBeExamined(className))
					return classFileImage;
				/*
				 * Class loads started again on a thread already inside a class
				 * load handled here are passed through.
				 */
				if (classLoadActiveOnThread()) {
					return classFileImage;
				}
				setClassLoadActiveOnThread();
				getBcmBootstrap();
				//---------------------------------------------------------------
				// The bootstrap may exist but not yet be initialized.
				//---------------------------------------------------------------
				if (!theOneAndOnly.isInitialized) {
					// We may need to force completion of the object initialization at this stage.
					BcmBootstrap.getBcmBootstrapSync();
				}
				//---------------------------------------------------------------------------
				// Calls to log trace calls should be accompanied by checks to the logging
				// level to prevent unnecessary manipulation.
				//---------------------------------------------------------------------------
				if( TraceLogger.isLogging( LogLevel.DEBUG_MIN )) {
					TraceLogger.entry( LogLevel.DEBUG_MIN, bootstrapClassRef, "instrumentClassStatic(ClassLoader classLoader, String className, byte[] classFileImage, int offset, int length)",
							new Object [] { classLoader, className, classFileImage, new Integer( offset ), new Integer( length )});
				}
				byte[] newClassFileImage = theOneAndOnly.instrumentClass( className, classFileImage, classLoader, offset, length );
				setClassLoadNotActiveOnThread();
				return newClassFileImage;
			}
		});
		return newClassFileImage;
	}
	//---------------------------------------------------------------------------
	/**
	 * instrumentClass
	 * <p>
	 *    Instruments the class through the BcmAnchor.  When no class loader is
	 * given, one is looked up.  Classes that are excluded, have no usable class
	 * loader, or whose class loader is the internal one or is filtered out are
	 * returned unchanged.
	 * <p>
	 *   This passes over the following parameters:
	 * <ul>
	 * <li>className - The name of the class.
	 * <li>classFileImage - The byte array containing the image of the class file
	 * <li>classLoader - The identifier of the class loader
	 * <li>offset, length - The range of the image holding the class file
	 * </ul>
	 */
	//---------------------------------------------------------------------------
	byte[] instrumentClass(
		String className,
		byte [] classFileImage,
		ClassLoader classLoader,
		int offset,
		int length )
	{
		if( TraceLogger.isLogging( LogLevel.DEBUG_MIN )) {
			TraceLogger.entry( LogLevel.DEBUG_MIN, this, "instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
					new Object [] { className, classFileImage, classLoader, new Integer(offset) , new Integer(length)});
		}
		// The counter is decremented on both return paths below. Other threads can read it through
		// getClassLoadsInProcess, so it is only updated under the instance lock.
		synchronized( this ) {
			classLoadsInProcess++;
		}
		try {
			//---------------------------------------------------------------
			/*
			 * The class can be excluded from instrumentation by the exclude
			 * masks of the BCM configuration.
			 */
			//---------------------------------------------------------------
			if (bcmAnchorObject != null && !isClassExcluded(className)) {
				//---------------------------------------------------------------------------
				// When no ClassLoader is provided, it is looked up in JITI's ClassLoaderMap,
				// then in our own ClassLoadMap, and finally the system ClassLoader is used.
				//---------------------------------------------------------------------------
				if (classLoader == null) {
					try {
						// After the first failure the JITI lookup is switched off for the rest of
						// the run, so a missing JITI costs only one exception.
						if (isJITI_ClassLoaderMap){
							try {
								classLoader = ClassLoaderMap.getDefiningClassLoader(className);
								if (TraceLogger.isLogging(LogLevel.DEBUG_MIN) && (classLoader != null)) {
									TraceLogger.log(LogLevel.DEBUG_MIN, this, "instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
											new StringBuffer("BcmBootstrap got ClassLoader ").append(classLoader.toString()).
											append(" from Jiti ClassLoaderMap for class ").append(className).toString());
								}
							}catch( Throwable jitiCLME ) {
								isJITI_ClassLoaderMap = false;
								TraceLogger.log(LogLevel.INFO, this, "instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
										new StringBuffer("JITI may not be available in this server instance. Turn off future "+
											" com.ibm.tivoli.jiti.injector.ClassLoaderMap.getDefiningClassLoader(className)  call."+
														 " Exception message is: ").append(jitiCLME.toString()).toString());
							}
						}
						if( classLoader == null) {
							classLoader = ClassLoadMap.getClassLoadMap().getClassLoader(className);
							if (TraceLogger.isLogging(LogLevel.DEBUG_MIN) && (classLoader != null)) {
								TraceLogger.log(LogLevel.DEBUG_MIN, this, "instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
										new StringBuffer("BcmBootstrap got ClassLoader ").append(classLoader.toString()).
										append(" from ClassLoadMap for class ").append(className).toString());
							}
						}
						if (classLoader == null) {
							// We failed to get the ClassLoader from JITI and from
							// our own ClassLoaderMap.  Get the system ClassLoader
							// directly...
							classLoader = ClassLoader.getSystemClassLoader();
							//---------------------------------------------------------------------------
							// Optionally verify that the system ClassLoader can load the class.
							//---------------------------------------------------------------------------
							if (null != classLoader && ClassLoadMap.shouldVerifyClassLoader()) {
								// The verified loader may be null, and the class is then left
								// uninstrumented.
								ClassLoader verfiedClassLoader = ClassLoadMap.verify(classLoader, className);
								if (null == verfiedClassLoader && TraceLogger.isLogging(LogLevel.DEBUG_MIN)) {
									TraceLogger.log(LogLevel.DEBUG_MIN, this, "instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
											new StringBuffer("BcmBootstrap could not verify that system ClassLoader ").append(classLoader.toString()).
											append(" could load class ").append(className).append(".  The class cannot be instrumented").toString());
								}
								classLoader = verfiedClassLoader;
							}
							if (TraceLogger.isLogging(LogLevel.DEBUG_MIN) && (classLoader != null)) {
								TraceLogger.log(LogLevel.DEBUG_MIN, this, "instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
										new StringBuffer("BcmBootstrap is using system ClassLoader ").append(classLoader.toString()).
										append(" for class ").append(className).toString());
							}
						}
						if (bVerifyBootClassLoader) {
							String classAsResource = new StringBuffer(className.replace('.', '/')).append(".class").toString();
							// A class the bootstrap loader can find (probed through an empty
							// URLClassLoader whose parent is the parent of the system class
							// loader) gets a null loader, which keeps it from being instrumented.
							if (dummyClassLoader.getResource(classAsResource) != null) {
								classLoader = null;
								if (TraceLogger.isLogging(LogLevel.DEBUG_MIN)) {
									TraceLogger.log(LogLevel.DEBUG_MIN, this, "instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
											new StringBuffer("Class ").append(className).
											append(" appears to be being loaded by bootstrap class loader").toString());
								}
							}
						}
					} catch (Throwable t) {
						exceptionOccurred(this.getClass(),
							"instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
							t);
						if( TraceLogger.isLogging( LogLevel.ERROR )) {
							TraceLogger.exception( LogLevel.ERROR, this, "instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)", t );
						}
					}
				}
				//---------------------------------------------------------------------------
				// Only classes with a ClassLoader other than the internal one, and not
				// filtered out by name, are instrumented.
				//---------------------------------------------------------------------------
				if (classLoader != null && (classLoader != internalClassLoader)
					&& !isClassLoaderNameFilteredOut(classLoader.getClass().getName())) {
					byte [] replacedClassFileImage = null;
					if (synchronizeBcmClassLoader && (internalClassLoader != null)) {
						replacedClassFileImage = syncInstrumentClass(classLoader,
								className, classFileImage, classLoader, offset, length);
					} else {
						//---------------------------------------------------------------------------
						// Perform the whole set of invocations of the methods in the Bcm in this
						// one fell swoop.
						//---------------------------------------------------------------------------
						replacedClassFileImage = bcmAnchorObject.instrumentClass(className, classFileImage, classLoader, offset, length );
					}
					if( TraceLogger.isLogging( LogLevel.DEBUG_MIN )) {
						TraceLogger.exit( LogLevel.DEBUG_MIN, this, "instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
								replacedClassFileImage );
					}
					synchronized( this ) {
						classLoadsInProcess--;
					}
					return replacedClassFileImage;
				} else if( TraceLogger.isLogging( LogLevel.DEBUG_MIN )) {
					TraceLogger.log( LogLevel.DEBUG_MIN, this, "instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
							new StringBuffer("Class ").append(className).append( " cannot be instrumented because ClassLoader is missing or filtered out").toString());
				}
			}
		} catch (Throwable t) {
			exceptionOccurred(this.getClass(),
				"instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
				t);
			if( TraceLogger.isLogging( LogLevel.ERROR )) {
				TraceLogger.exception( LogLevel.ERROR, this, "instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)", t );
			}
		}
		//---------------------------------------------------------------------------
		// The class is not instrumented; return its image unchanged.
		//---------------------------------------------------------------------------
		byte [] returnClassFileImage = createCompleteClassFileImage( classFileImage, offset, length );
		synchronized( this ) {
			classLoadsInProcess--;
		}
		if( TraceLogger.isLogging( LogLevel.DEBUG_MIN )) {
			TraceLogger.exit( LogLevel.DEBUG_MIN, this, "instrumentClass(String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
					returnClassFileImage );
		}
		return returnClassFileImage;
	}
	//---------------------------------------------------------------------------
	/**
	 * syncInstrumentClass
	 * <p>
	 * This locks the given class loader and, in turn, each of its parents, and
	 * then instruments the class.
	 */
	//---------------------------------------------------------------------------
	private byte [] syncInstrumentClass(
		ClassLoader toLock,
		String className, byte [] classFileImage,
		ClassLoader classLoader, int offset, int length )
	{
		if (TraceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			TraceLogger.entry(LogLevel.DEBUG_MAX, this,
					"syncInstrumentClass(ClassLoader toLock, String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
					new Object [] { toLock, className, classFileImage, classLoader, new Integer( offset), new Integer( length) });
		}
		byte [] replacedClassFileImage = null;
		if (toLock != null) {
			// The locks are taken from the class loader up through each of its parents in turn,
			// and the anchor is only called once the chain ends in null. The loaders are therefore
			// always locked child first.
			synchronized (toLock) {
				ClassLoader parentClassLoader = null;
				if (helperObject != null) {
					// The helper can report a parent other than getParent(); that parent decides
					// the next loader to lock.
					parentClassLoader = helperObject.getClassLoaderParent(toLock);
				} else {
					parentClassLoader = toLock.getParent();
				}
				replacedClassFileImage = syncInstrumentClass(parentClassLoader, className, classFileImage, classLoader, offset, length);
			}
		} else {
			replacedClassFileImage = bcmAnchorObject.instrumentClass(className, classFileImage, classLoader, offset, length);
		}
		if (TraceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			TraceLogger.exit(LogLevel.DEBUG_MAX, this,
					"syncInstrumentClass(ClassLoader toLock, String className, byte[] classFileImage, ClassLoader classLoader, int offset, int length)",
					replacedClassFileImage);
		}
		return replacedClassFileImage;
	}
	//---------------------------------------------------------------------------
	/**
	 * createCompleteClassFileImage
	 * <p>
	 * Returns the image itself when offset and length cover the whole array,
	 * otherwise a copy of the given range.
	 */
	//---------------------------------------------------------------------------
	private static byte [] createCompleteClassFileImage(
		byte [] originalClassFileImage,
		int offset, int length )
	{
		// Offset and length must lie inside the array, or arraycopy throws. With a 100-byte array,
		// offset 10 and length 50 copy bytes 10 to 59 into a new array of 50 bytes.
		if (offset == 0 && length == originalClassFileImage.length)
			return originalClassFileImage;
		byte [] newClassFileImage = new byte[length];
		System.arraycopy( originalClassFileImage, offset, newClassFileImage, 0, length );
		return newClassFileImage;
	}
	//---------------------------------------------------------------------------
	/**
	 * createClassLoader - This creates a class loader without parent for the
	 * jar files contained in the classLoaderUrls.  Returns null on failure.
	 */
	//---------------------------------------------------------------------------
	private BcmBootstrapClassLoader createClassLoader( URL [] classLoaderUrls )
	{
		BcmBootstrapClassLoader returnClassLoader = null;
		try {
			returnClassLoader = new BcmBootstrapClassLoader(
				classLoaderUrls, null );
		} catch (Throwable e) {
			System.err.println(
				new StringBuffer( "Exception " ).append( e.toString()).append(
				" caught attempting build class loader for BcmAnchor " ).toString() );
			e.printStackTrace( System.err );
			returnClassLoader = null;
		}
		return returnClassLoader;
	}
	//---------------------------------------------------------------------------
	/**
	 * defineNativeMethodsForClass
	 * <p>
	 *    This invokes the native method that defines the native methods of the
	 * given class.
	 */
	//---------------------------------------------------------------------------
	public static void defineNativeMethodsForClass( Class c ) {
		defineNativeMethodsForClassNative( c, c.getName() );
	}
	public static native String getEnvNative(String name);
	public static native int getCurrentProcessIdNative();
	public static native boolean isProcessAliveNative(int processId);
	private static native int setFileReadWriteNative(String fileName);
	public static int setFileReadWrite(String fileName) {
		int rc = 0;
		// When resetting is turned off by the property, nothing is changed and 0 is returned.
		if (resetFilePermissions) {
			rc = setFileReadWriteNative(fileName);
		}
		return rc;
	}
	private static native void defineNativeMethodsForClassNative( Class clazz, String className );
	//---------------------------------------------------------------------------
	/**
	 * classLoadActiveOnThread - This indicates whether a class load is already
	 * considered active on this thread
	 */
	//---------------------------------------------------------------------------
	public static boolean classLoadActiveOnThread() {
		synchronized( activeThreads ) {
			return activeThreads.contains( Thread.currentThread());
		}
	}
	static void setClassLoadActiveOnThread() {
		synchronized( activeThreads ) {
			activeThreads.add( Thread.currentThread());
		}
	}
	static void setClassLoadNotActiveOnThread() {
		synchronized( activeThreads ) {
			activeThreads.remove( Thread.currentThread());
		}
	}
	//---------------------------------------------------------------------------
	/**
	 * getBcmAnchor - This provides the access to the BcmAnchor object
	 * running in the BCM class loader.
	 */
	//---------------------------------------------------------------------------
	public BcmAnchorIntf getBcmAnchor() {
		return bcmAnchorObject;
	}
	//---------------------------------------------------------------------------
	/**
	 * getBcmBootstrap - Returns the instance of the BcmBootstrap class,
	 * creating and initializing it if it does not exist yet.
	 */
	//---------------------------------------------------------------------------
	public static BcmBootstrap getBcmBootstrap() {
		// The unsynchronized check avoids taking the class lock on every call; the synchronized
		// method checks again.
		if( theOneAndOnly == null ){
			getBcmBootstrapSync();
		}
		return theOneAndOnly;
	}
	private static synchronized BcmBootstrap getBcmBootstrapSync()
	{
		if (theOneAndOnly == null) {
			// The calling thread is marked active while initialize() runs, so class loads
			// triggered by the initialization itself pass through instead of recursing into this
			// method. The mark is only cleared here if this method set it.
			boolean isClassLoadActiveOnThread = classLoadActiveOnThread();
			if (!isClassLoadActiveOnThread) {
				setClassLoadActiveOnThread();
			}
			theOneAndOnly = new BcmBootstrap();
			theOneAndOnly.initialize();
			if (!isClassLoadActiveOnThread) {
				setClassLoadNotActiveOnThread();
			}
		} else if (!theOneAndOnly.isInitialized) {
			boolean isClassLoadActiveOnThread = classLoadActiveOnThread();
			if (!isClassLoadActiveOnThread) {
				setClassLoadActiveOnThread();
			}
			theOneAndOnly.initialize();
			if (!isClassLoadActiveOnThread) {
				setClassLoadNotActiveOnThread();;
			}
		}
		return theOneAndOnly;
	}
	//---------------------------------------------------------------------------
	/**
	 * staticInit - This creates the bcmBootstrap now, unless deferred
	 * initialization has been requested.
	 */
	//---------------------------------------------------------------------------
	public static void staticInit() {
		// With deferred initialization the instance is created by the first class load event or
		// getBcmBootstrap call instead.
		if (!bDeferredInit) {
			getBcmBootstrap();
		}
	}
	//---------------------------------------------------------------------------
	/**
	 * Initializer
	 * <p>
	 *    At BcmBootstrap load time, this detects z/OS, loads the internal
	 * properties and obtains the trace logger.
	 */
	//---------------------------------------------------------------------------
	static {
		try {
			// z/OS is detected from an os.arch containing "390"; an os.name containing "Linux"
			// clears it again, so Linux on the same hardware is not treated as z/OS.
			if (System.getProperty("os.arch").indexOf("390") >= 0)
				iszOS = true;
			if (System.getProperty("os.name").indexOf("Linux") >= 0)
				iszOS = false;
			//---------------------------------------------------------------------------
			// Load the internal properties from the bootstrap properties resource.
			//---------------------------------------------------------------------------
			loadInternalProperties( INTERNAL_PROP_FILE_NAME );
			//---------------------------------------------------------------------------
			// Obtain the trace logger; the recipient is notified once it is initialized.
			//---------------------------------------------------------------------------
			TraceLogger = ProxyLogger.getTraceLogger( TRACE_COMPONENT, traceNotifyRecipient);
			bDeferredInit = Boolean.getBoolean(DEFERRED_INIT_PROP_NAME);
		} finally {
			// Cleared in finally so that class load events are processed even if the static
			// initializer fails partway; until then every entry point returns the image unchanged.
			classInitInProgress = false;
		}
	}
	public BcmBootstrapClassLoader getBCMInternalClassLoader() {
		return internalClassLoader;
	}
	public ClassLoader buildBCMClassLoader() {
		// The new loader shares the internal loader's URLs but is a separate loader with no
		// parent, so it loads its own copies of the classes.
		return new BcmBootstrapClassLoader( internalClassLoader.getURLs(), null );
	}
	private BCMHelper loadBCMHelper( String helperClassName, String helperClassPath )
	{
		Class helperClass = null;
		BCMHelper returnObject = null;
		try {
			//---------------------------------------------------------------------------
			// With a class path given, the helper is loaded by its own URLClassLoader
			// without parent; otherwise it is loaded with Class.forName.
			//---------------------------------------------------------------------------
			if( helperClassPath != null ) {
				ArrayList listOfURLs = new ArrayList();
				// Entries are split on the platform path separator and normalized before being
				// turned into file URLs.
				StringTokenizer tokenizer = new StringTokenizer( helperClassPath, File.pathSeparator );
				while( tokenizer.hasMoreTokens() ) {
					String nextToken = tokenizer.nextToken();
					String normalizedFileName =
						DirectorySearcher.normalizePropertyValue( nextToken );
					File newFile = new File( normalizedFileName );
					listOfURLs.add( newFile.toURL() );
				}
				URL [] urls = new URL[ listOfURLs.size()];
				for( int i = 0; i < urls.length; i++ ) {
					urls[i] = (URL)listOfURLs.get(i);
				}
				// With an explicit class path the helper's loader has no parent, so the helper
				// sees only its own jars and bootstrap classes.
				URLClassLoader helperClassLoader = new URLClassLoader( urls, null );
				helperClass = helperClassLoader.loadClass( helperClassName );
			} else {
				helperClass = Class.forName( helperClassName );
			}
			// Any failure to load, construct or initialize the helper yields null, and
			// initialize() then creates no internal class loader.
			returnObject = (BCMHelper)helperClass.newInstance();
			returnObject.initialize();
		} catch( Throwable t ) {
			t.printStackTrace( System.err );
			returnObject = null;
		}
		return returnObject;
	}
	/**
	 * getBCMHelper
	 * <p>
	 *    This returns the helper object to the caller.
	 */
	public BCMHelper getBCMHelper() {
		return helperObject;
	}
	public URL [] getURLs() {
		return classLoaderUrls;
	}
	//---------------------------------------------------------------------------
	/**
	 * obtainAsynchronousTriggerWaiter
	 * <p>
	 *    This is the creator of the waiter function that can be used to trigger
	 * shutdown event analysis.  Once this is created, the calling application
	 * must register this back via a call to registerShutdownTriggerWaiter
	 */
	//---------------------------------------------------------------------------
	public IAsynchronousTriggerWaiter obtainAsynchronousTriggerWaiter()
	{
		return new AsynchrounousTriggerWaiter();
	}
	//---------------------------------------------------------------------------
	/**
	 * registerShutdownTriggerWaiter
	 * <p>
	 *    This identifies the application to wait upon for shutdown processing
	 * to be required.  Only the first waiter registered is kept.
	 */
	//---------------------------------------------------------------------------
	public void registerShutdownTriggerWaiter( IAsynchronousTriggerWaiter shutdownWaiter )
	{
		// Only the first waiter is kept; later registrations are ignored.
		if( this.shutdownWaiter == null )
			this.shutdownWaiter = shutdownWaiter;
	}
	//---------------------------------------------------------------------------
	/**
	 * notifyShutdownEvent
	 * <p>
	 *    This notifies the shutdownWaiter of the impending shutdown event for the
	 * application/jvm process.
	 */
	//---------------------------------------------------------------------------
	public void notifyShutdownEvent( Object notifyObject )
	{
		if( shutdownWaiter != null ) {
			shutdownWaiter.notifyReady( notifyObject );
		}
	}
	//---------------------------------------------------------------------------
	/**
	 * getToolkitProperties - This returns the properties after the
	 * promotion process has been applied.
	 */
	//---------------------------------------------------------------------------
	public Properties getToolkitProperties() {
		return props;
	}
	//---------------------------------------------------------------------------
	/**
	 * loadProperties
	 * <p>
	 *    This performs what it sounds like it should perform.
	 * <p>
	 * As part of this, the runtime and custom directories are made if they do
	 * not exist.
	 */
	//---------------------------------------------------------------------------
	private DirectorySearcher.PropertySet loadProperties() {
		DirectorySearcher.PropertySet loadedProperties = null;
		//---------------------------------------------------------------------------
		// Verify that the ITCAM home directory is set.
		//---------------------------------------------------------------------------
		if( itcamHomeDirectory != null ) {
			homeName =
				new StringBuffer( itcamHomeDirectory ).append(
				File.separator ).append( toolkitHome ).toString();
			if (( homeName != null ) && ( homeName.length() > 0 )) {
				try {
					//---------------------------------------------------------
					//  This generates the directory suffix unique to the runtime
					//  for the toolkit.
					//---------------------------------------------------------
					String runtimeDirectorySuffix =
						createRuntimeDirectorySuffix();
					//---------------------------------------------------------
					//  The suffix is kept as the runtime file prefix.
					//---------------------------------------------------------
					runtimeFilePrefix = runtimeDirectorySuffix;
					//---------------------------------------------------------
					//  This uses the runtimeDirectorySuffix to build the name
					//  of the runtime directory.
					//---------------------------------------------------------
					runtimeDirectoryName =
						new StringBuffer( itcamHomeDirectory ).append(
						File.separator ).append( runtimeHome ).append(
						File.separator ).append( runtimeDirectorySuffix ).toString();
					//---------------------------------------------------------
					//  Create the runtime directory if it does not exist.
					//---------------------------------------------------------
					File runtimeDirectoryFile = new File(
						runtimeDirectoryName );
					if( !runtimeDirectoryFile.exists()) {
						runtimeDirectoryFile.mkdir();
					}
					//---------------------------------------------------------
					// The custom directory name is also known locally.  Build it
					// here the first time used.
					//---------------------------------------------------------
					customDirectoryName = new StringBuffer( runtimeDirectoryName ).append(
						File.separator ).append( toolkitCustomDirectory ).toString();
					File customDirectory = new File( customDirectoryName );
					if( !customDirectory.exists()) {
						customDirectory.mkdir();
					}
					String customPropertiesFileName = new StringBuffer( customDirectoryName ).append( File.separator ).append( toolkitCustomPropertiesFileName ).toString();
					//---------------------------------------------------------
					// Search the configuration directories of the toolkit and the
					// installed products for the properties files.
					//---------------------------------------------------------
					String [] directories = getConfigurationDirectories();
					loadedProperties = DirectorySearcher.getProductProperties(
						toolkitPropFileName, "toolkit*.properties", null, null, directories, customPropertiesFileName, false );
				} catch (Throwable e) {
					//---------------------------------------------------------
					//  Dump the exception to the log.  we can't do much more
					//  here.
					//---------------------------------------------------------
					e.printStackTrace(System.err);
				}
			}
		}
		return loadedProperties;
	}
	/**
	 * getRuntimeFilePrefix - This returns the file prefix used in the coding of
	 * the various file names.
	 */
	public String getRuntimeFilePrefix() {
		return runtimeFilePrefix;
	}
	//---------------------------------------------------------------------------
	/**
	 * getProductInstallProperties - This is used to obtain the installation
	 * properties and save them for the toolkit.  This requires only the
	 * itcam61.home property to be set.
	 * <p>
	 * This returns the installProperties to the caller.
	 */
	//---------------------------------------------------------------------------
	public Properties getProductInstallProperties() {
		//---------------------------------------------------------------------------
		//  This checks whether or not installProperties has been set yet.  If not, we
		//  look for the ITCAM home directory.  When found, the properties file is then loaded.
		//---------------------------------------------------------------------------
		if (installProperties == null) {
			itcamHomeDirectory = System.getProperty("itcam61.home");
			if (( itcamHomeDirectory != null ) && ( itcamHomeDirectory.length() > 0 )) {
				String propFileName =
					new StringBuffer( itcamHomeDirectory ).append(
					File.separator ).append( itcamPropFileName ).toString();
				try {
					//---------------------------------------------------------------------------
					// Load the file and promote its properties to the system properties.
					//---------------------------------------------------------------------------
					installProperties =
						promotePropertiesFromFile(new File(propFileName));
				} catch (Throwable e) {
					//---------------------------------------------------------------------------
					// Unable to load the list of properties
					//---------------------------------------------------------------------------
					e.printStackTrace(System.err);
				}
			}
		}
		return installProperties;
	}
	public String getRuntimeDirectoryName() {
		return runtimeDirectoryName;
	}
	public String getHomeDirectoryName() {
		return homeName;
	}
	//---------------------------------------------------------------------------
	//  createRuntimeDirectorySuffix
	//
	//    This builds the name of the runtime directory from the platform, node
	//  and server names, taken from itcamdc.name (which also sets the single
	//  system properties) or else from the single system properties.
	//---------------------------------------------------------------------------
	private String createRuntimeDirectorySuffix()
	{
		String runtimeDirectoryName = "";
		String combinedPropValue = System.getProperty( TOOLKIT_COMBINED_PLATFORM_NODE_SERVERNAME_PROPERTY_KEY );
		if( combinedPropValue != null ) {
			StringTokenizer tokenizer = new StringTokenizer( combinedPropValue, ";" );
			// itcamdc.name is used only when it has exactly three ';' separated parts. Any other
			// count falls back to the single properties.
			if( tokenizer.countTokens() == 3 ) {
				String AppserverPlatform = tokenizer.nextToken();
				String nodeName = tokenizer.nextToken();
				String serverName = tokenizer.nextToken();
				runtimeDirectoryName = createRuntimeDirectoryName( AppserverPlatform, nodeName, serverName );
				// These are set unconditionally and override any earlier values, unlike the
				// promoted properties.
				System.setProperty( "appserver.platform", AppserverPlatform );
				System.setProperty( "am.nodename", nodeName );
				System.setProperty( "am.appserver", serverName );
			}
		}
		// If neither source gives a name, the suffix stays empty and the runtime directory becomes
		// the runtime home directory itself.
		if( runtimeDirectoryName.length() == 0 ) {
			String AppserverPlatform = System.getProperty( "appserver.platform" );
			if( AppserverPlatform != null ) {
				String nodeName = System.getProperty( "am.nodename" );
				String serverName = System.getProperty( "am.appserver" );
				//---------------------------------------------------------
				//  This builds the runtime name.
				//---------------------------------------------------------
				StringBuffer sbRuntimeDirectoryName = new StringBuffer( AppserverPlatform );
				if( ( nodeName != null ) && ( nodeName.length() > 0 )) {
					sbRuntimeDirectoryName.append( "." ).append( nodeName );
				}
				// A platform "was", node "n1" and server "s1" give "was.n1.s1"; missing parts are
				// left out together with their dot.
				if( ( serverName != null ) && ( serverName.length() > 0 )) {
					sbRuntimeDirectoryName.append( "." ).append( serverName );
				}
				runtimeDirectoryName = sbRuntimeDirectoryName.toString();
			}
		}
		return runtimeDirectoryName;
	}
	private String createRuntimeDirectoryName( String platformName, String nodeName, String serverName )
	{
		//---------------------------------------------------------
		//  This builds the runtime name.
		//---------------------------------------------------------
		StringBuffer sbRuntimeDirectoryName = new StringBuffer( platformName );
		if( ( nodeName != null ) && ( nodeName.length() > 0 )) {
			sbRuntimeDirectoryName.append( "." ).append( nodeName );
		}
		if( ( serverName != null ) && ( serverName.length() > 0 )) {
			sbRuntimeDirectoryName.append( "." ).append( serverName );
		}
		return sbRuntimeDirectoryName.toString();
	}
	//---------------------------------------------------------------------------
	//  loadInternalProperties
	//
	//    This sets the internal settings from the given resource.  System
	//  properties override the resource; missing values get their defaults.
	//---------------------------------------------------------------------------
	private static void loadInternalProperties( String propFileName )
	{
		if( !internalPropsLoaded ) {
			Class bcmBootstrapClass = bootstrapClassRef;
			if( bcmBootstrapClass == null ) {
				try {
					bcmBootstrapClass = Class.forName( "com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap" );
				} catch( ClassNotFoundException e ) {
					throw new NoClassDefFoundError( e.getMessage() );
				}
				bootstrapClassRef = bcmBootstrapClass;
			}
			Properties internalProps = new Properties();
			InputStream is = null;
			try {
				is = ClassLoader.getSystemResourceAsStream( propFileName );
				// A missing resource gives a null stream, and the load call then throws, which
				// sends control to the default-filling path below.
				internalProps.load( is );
				for( int i = 0; i < INTERNAL_PROPS.length; i++ ) {
					// The third column of INTERNAL_PROPS must name a static String field of this
					// class exactly; a misspelled name throws here and sends control to the
					// fallback.
					Field field = bcmBootstrapClass.getDeclaredField( INTERNAL_PROPS[i][2] );
					field.setAccessible( true );
					String nextPropValue = System.getProperty( INTERNAL_PROPS[i][0] );
					if( nextPropValue == null ) {
						// A system property overrides the resource value, and the resource value
						// overrides the built-in default.
						nextPropValue = internalProps.getProperty( INTERNAL_PROPS[i][0], INTERNAL_PROPS[i][1] );
					}
					// Every internal value has '/' turned into the platform separator, including
					// class names and prefixes; a value such as "lib/ext" becomes "lib\ext" on
					// Windows.
					nextPropValue = nextPropValue.replace( '/', File.separatorChar );
					field.set( null, nextPropValue );
				}
			} catch( Throwable t ) {
				t.printStackTrace( System.err );
				try {
					// When the resource is missing or unreadable, only fields still null get their
					// system property value or default, so values already set before the failure are kept.
					for( int i = 0; i < INTERNAL_PROPS.length; i++ ) {
						Field field = bcmBootstrapClass.getDeclaredField( INTERNAL_PROPS[i][2] );
						field.setAccessible( true );
						Object currentValue = field.get( null );
						if( currentValue == null ) {
							String nextPropValue = System.getProperty( INTERNAL_PROPS[i][0], INTERNAL_PROPS[i][1] ).replace( '/', File.separatorChar );
							field.set( null, nextPropValue );
						}
					}
				} catch( Throwable t1 ) {
					t1.printStackTrace( System.err );
				}
			} finally {
				try {
					if( is != null ) {
						is.close();
					}
				} catch( Throwable t ) {
					t.printStackTrace( System.err );
				}
			}
			internalPropsLoaded = true;
		}
	}
	//---------------------------------------------------------------------------
	/**
	 * getToolkitJarDirectoryName - This will provide the name of the toolkit
	 * jar directory to the caller.  If the value is not set, the internal property
	 * values are used to build it.  Once built, these are not used to build it
	 * again, unless the product is instantiated twice.
	 */
	//---------------------------------------------------------------------------
	public String getToolkitJarDirectoryName()
	{
		if( ( toolkitJarDirectoryName == null ) && ( homeName != null ) ) {
			toolkitJarDirectoryName =
				new StringBuffer( homeName ).append( File.separator ).append(
					toolkitJars).toString();
		}
		return toolkitJarDirectoryName;
	}
	//---------------------------------------------------------------------------
	/**
	 * getToolkitXMLClassPath - This will provide the class path set needed to
	 * decompose and edit XML text blocks.  If the value is not set, the internal property
	 * values are used to build it.  Once built, these are not used to build it
	 * again, unless the product is instantiated twice.
	 */
	//---------------------------------------------------------------------------
	public URL [] getToolkitXMLClassPath()
	{
		if (( toolkitXMLClassPath == null ) && !errorGettingXMLClasspath) {
			if (( homeName != null ) && ( toolkitXMLLib != null ) && ( toolkitXMLJars != null )) {
				try {
					String toolkitXMLLibDirectoryName =
						new StringBuffer( homeName ).append( File.separator ).append( toolkitXMLLib ).toString();
					StringTokenizer tokenizer = new StringTokenizer( toolkitXMLJars, ";" );
					toolkitXMLClassPath = new URL[ tokenizer.countTokens()];
					int index = 0;
					while( tokenizer.hasMoreTokens() ) {
						File file = new File(
							new StringBuffer( toolkitXMLLibDirectoryName ).append( File.separator ).append( tokenizer.nextToken()).toString());
						toolkitXMLClassPath[index++] = file.toURL();
					}
				} catch( Throwable e ) {
					if( loggerInitialized ) {
						exceptionOccurred( this.getClass(), "getToolkitXMLClassPath()", e );
						if( TraceLogger.isLogging( LogLevel.ERROR )) {
							TraceLogger.exception( LogLevel.ERROR, this, "getToolkitXMLClassPath()", e );
						}
					}
					toolkitXMLClassPath = null;
					errorGettingXMLClasspath = true;
				}
			} else {
				errorGettingXMLClasspath = true;
			}
		}
		return toolkitXMLClassPath;
	}
	//---------------------------------------------------------------------------
	/**
	 * getClassLoadsInProcess
	 * <p>
	 * This returns the number of class loads in process.
	 */
	//---------------------------------------------------------------------------
	public int getClassLoadsInProcess() {
		return classLoadsInProcess;
	}
	//---------------------------------------------------------------------------
	/**
	 * promoteProperties
	 * <p>
	 * Promotes the given properties and those of the property files in the
	 * runtime directory and in the configuration directories to the system
	 * properties.  Properties already set are not overridden.
	 */
	//---------------------------------------------------------------------------
	private void promoteProperties(Properties props) {
		//---------------------------------------------------------------------
		//  Add the resulting properties to the system properties
		//---------------------------------------------------------------------
		if (props != null) {
			Iterator iter = props.entrySet().iterator();
			while( iter.hasNext() ) {
				Map.Entry mapEntry = ( Map.Entry)iter.next();
				String key = ( String)mapEntry.getKey();
				String value = ( String)mapEntry.getValue();
				//---------------------------------------------------------
				//  Set the system properties, but only if they are
				//  not defined.  This gives override capabilities.
				//---------------------------------------------------------
				if( System.getProperty( key ) == null ) {
					System.setProperty( key, value);
				}
			}
		}
		//---------------------------------------------------------------------
		//  Search the runtime directory for toolkit property files.
		//---------------------------------------------------------------------
		if (runtimeDirectoryName != null) {
			File runtimeDirectory = new File(runtimeDirectoryName);
			if (runtimeDirectory.exists() && runtimeDirectory.isDirectory()) {
				try {
					File [] listOfFiles = runtimeDirectory.listFiles();
					if( listOfFiles != null ) {
						for (int i = 0; i < listOfFiles.length; i++) {
							// Only regular files whose canonical path ends with the configured
							// suffix, ".properties" by default, are promoted. Subdirectories are
							// not searched.
							if (!listOfFiles[i].isDirectory() && listOfFiles[i].getCanonicalPath().endsWith(toolkitPropertyFileSuffix)) {
								try {
									//-----------------------------------------
									//  Load the runtime properties
									//-----------------------------------------
									promotePropertiesFromFile(listOfFiles[i]);
								} catch (Throwable e) {
									//-----------------------------------------
									//  Unable to load the list of properties
									//-----------------------------------------
									e.printStackTrace(System.err);
								}
							}
						}
					}
				} catch (Throwable e) {
					//-------------------------------------------------------------------
					// Failed to process the runtime properties directory.
					//-------------------------------------------------------------------
					e.printStackTrace(System.err);
				}
			}
		}
		//---------------------------------------------------------------------
		//  Obtain the current set of directories from which the properties will
		//  be loaded.
		//---------------------------------------------------------------------
		String [] configDirectories = getConfigurationDirectories();
		if ( configDirectories != null ) {
			//---------------------------------------------------------------------
			//  Now invoke the method in DirectorySearcher to search the file system for
			//  directories that are predefined for the operating system and use that
			//  set of names to obtain our properties.
			//---------------------------------------------------------------------
			File [] allDirectories = DirectorySearcher.getDirectoriesMatchingPlatformSet(configDirectories);
			if ( allDirectories != null ) {
				//---------------------------------------------------------------------
				//  Search all these directories except the first one.
				//---------------------------------------------------------------------
				for (int i = 1; i < allDirectories.length; i++) {
					if (allDirectories[i].exists() &&
							allDirectories[i].isDirectory()) {
						try {
							//----------------------------------------------------------
							//  List the files in the directory.  Any that end with
							//  the expected suffix are treated as property files.
							//  This does not descend into subdirectories.
							//----------------------------------------------------------
							File [] listOfFiles = allDirectories[i].listFiles();
							if( listOfFiles != null ) {
								for (int j = 0; j < listOfFiles.length; j++) {
									if ((!listOfFiles[j].isDirectory()) &&
										(listOfFiles[j].getCanonicalPath().endsWith(
												toolkitPropertyFileSuffix))) {
										promotePropertiesFromFile(
											listOfFiles[j]);
									}
								}
							}
						} catch (Throwable e) {
							//-------------------------------------------------------------------
							// Failed to process the configuration directory.
							//-------------------------------------------------------------------
							e.printStackTrace(System.err);
						}
					}
				}
			}
		}
	}
	//---------------------------------------------------------------------------
	//  loadPropsFromFile
	//
	//    This does the work of loading the properties from a file
	//---------------------------------------------------------------------------
	private static Properties loadPropsFromFile( File file )
		throws Exception
	{
		BufferedInputStream bis = new BufferedInputStream(
			new FileInputStream( file ));
		return DirectorySearcher.loadPropsFromFile( bis );
	}
	//---------------------------------------------------------------------------
	//  promotePropertiesFromFile
	//
	//    This calls loadPropsFromFile to load the properties from the files, merges
	//  those properties into those already in the system properties and returns
	//  the properties obtained.
	//---------------------------------------------------------------------------
	private static Properties promotePropertiesFromFile( File file )
		throws Exception
	{
		Properties props = loadPropsFromFile( file );
		if( props != null ) {
			Iterator iter = props.entrySet().iterator();
			while( iter.hasNext() ) {
				Map.Entry mapEntry = ( Map.Entry)iter.next();
				String key = ( String)mapEntry.getKey();
				if( System.getProperty( key ) == null ) {
					System.setProperty(
						key, ( String)mapEntry.getValue());
				}
			}
			return props;
		} else {
			return props;
		}
	}
	/**---------------------------------------------------------------------------
	 *    getConfigurationDirectories
	 *
	 *    This method will provide an array of configuration directory objects.
	 *  These are built from the configuration directory of this toolkit and
	 *  other installed products
	 *
	 *  @return - String [] whose elements are the configuration directory names
	 */
	public String [] getConfigurationDirectories() {
		if( TraceLogger.isLogging( LogLevel.DEBUG_MID )) {
			TraceLogger.entry( LogLevel.DEBUG_MID, this, "getConfigurationDirectories()" );
		}
		ArrayList directoryList = new ArrayList();
		directoryList.add(getToolkitConfigDirectoryName());
		if (installProperties != null) {
			Iterator iter = installProperties.entrySet().iterator();
			while( iter.hasNext() ) {
				Map.Entry mapEntry = ( Map.Entry)iter.next();
				String key = ( String)mapEntry.getKey();
				String value = ( String)mapEntry.getValue();
				// Every install property whose key ends in ".product.config" adds a configuration
				// directory after the toolkit's own, in map iteration order.
				if( key.endsWith( ".product.config" )) {
					directoryList.add( value );
				}
			}
		}
		String [] directories = new String[ directoryList.size()];
		for( int i = 0; i < directories.length; i++ ) {
			directories[i] = (String)directoryList.get(i);
		}
		if( TraceLogger.isLogging( LogLevel.DEBUG_MID )) {
			TraceLogger.exit( LogLevel.DEBUG_MID, this, "getConfigurationDirectories()", directories );
		}
		return directories;
	}
	public String getToolkitConfigDirectoryName()
	{
		// String.valueOf turns a null home directory into the text "null" instead of throwing.
		return( new StringBuffer( String.valueOf( itcamHomeDirectory )).append( File.separator ).append( toolkitHome ).append( File.separator ).append( toolkitConfig ).toString());
	}
	private void setNativeLibraryNameProperty()
	{
		if( null != nativeLibName ) {
			System.setProperty(TOOLKIT_PROP_NATIVE_LIBRARY_NAME,nativeLibName);
			return;
		}
		String javaVendor = System.getProperty( JAVA_VENDOR_PROP_KEY );
		String javaVersion = System.getProperty( JAVA_VERSION_PROP_KEY );
		String amode = System.getProperty("sun.arch.data.model");
		String vendorPortion = "sun";
		// A null java.vendor would throw here. Any unlisted vendor keeps the "sun" portion.
		if( javaVendor.startsWith( "BEA" )) {
			vendorPortion = "bea";
		} else if( javaVendor.startsWith( "IBM" )) {
			vendorPortion = "ibm";
		} else if( javaVendor.startsWith( "Hewlett-Packard" )) {
			vendorPortion = "hp";
		} else if( javaVendor.startsWith( "SAP" )) {
			vendorPortion = "sun";
		}
		String versionPortion = "";
		String amodePortion = "";
		// "1.6.0_20" gives "16"; from Java 9 on the version starts with the feature release alone,
		// and "17.0.2" gives "17". Any other form leaves the version portion empty and is reported
		// on standard error.
		if( javaVersion.length() >= 3 && javaVersion.charAt(1) == '.' ) {
			versionPortion = new StringBuffer( javaVersion.substring( 0,1 )).append( javaVersion.substring(2,3)).toString();
		} else if( javaVersion.length() > 0 && Character.isDigit( javaVersion.charAt(0) )) {
			versionPortion = javaVersion.split( "[^0-9]" )[0];
		} else {
			System.err.println("Invalid java.version = " + javaVersion);
		}
		// amode comes from sun.arch.data.model, which not every JVM sets; on z/OS a missing value
		// throws here.
		if (iszOS && amode.equals("64")) {
			amodePortion = "_64";
		}
		// For example, an IBM 1.5 JVM on 64-bit z/OS gives "am_ibm_15_64".
		System.setProperty(TOOLKIT_PROP_NATIVE_LIBRARY_NAME,new StringBuffer( "am_" ).append( vendorPortion ).append( "_" ).append( versionPortion ).append(amodePortion).toString());
	}
	public String getCustomDirectoryName()
	{
		return customDirectoryName;
	}
	//---------------------------------------------------------------------------
	/**
	 * isClassExcluded
	 * <p>
	 * This checks the class against the exclude masks of the BCM configuration.
	 */
	//---------------------------------------------------------------------------
	private boolean isClassExcluded( String className )
	{
		if( isDebugMidEnabled ) {
			TraceLogger.entry( LogLevel.DEBUG_MID, this, "isClassExcluded(String className)", className );
		}
		boolean bReturn = false;
		if (excludeMasks != null) {
			// A class counts as excluded when no mask matches it, so an empty mask collection
			// excludes every class.
			bReturn = !excludeMasks.findMatchingMask(className, false);
		}
		if( isDebugMidEnabled ) {
			TraceLogger.exit( LogLevel.DEBUG_MID, this, "isClassExcluded(String className)", bReturn );
		}
		return bReturn;
	}
	/**
	 * @return the name of the post weave directory
	 */
	public String getPostWeaveDirectoryName() {
		return toolkitPostWeaveDirectoryName;
	}
	/**
	 * @return the name of the pre weave directory
	 */
	public String getPreWeaveDirectoryName() {
		return toolkitPreWeaveDirectoryName;
	}
	/**
	 * registerProductClass
	 * <p>
	 * This does nothing.
	 */
	public static void registerProductClass(Class theClass) {
	}
	public static void exceptionOccurred(Class theClass, String methodName, Throwable t) {
	}
	/**
	 * isGeneratedAspectClass
	 * <p>
	 * This is not 100% perfect, as the aspects can be supplied to a generator built
	 * under a different name.  The generated classes, however, do have a name that
	 * begins with "com.ibm.tivoli.itcam.toolkit.ai.aspectj.generic.G".  We will
	 * load the property string with that value so if there is a need to change this
	 * for any reason, it can be done by other configuration modifications.
	 */
	public boolean isGeneratedAspectClass(String className) {
		if ( generatedClassPrefixes == null ) {
			buildGeneratedClassPrefixes();
		}
		boolean breturn = false;
		if ( generatedClassPrefixes != null ) {
			for (int i = 0; i < generatedClassPrefixes.length; i++) {
				if (className.startsWith(generatedClassPrefixes[i])) {
					breturn = true;
					break;
				}
			}
		}
		return breturn;
	}
	/**
	 * buildGeneratedClassPrefixes
	 * <p>
	 * This builds the array of strings from the property value.
	 */
	private synchronized void buildGeneratedClassPrefixes() {
		// The prefixes are split on ';' once; later calls reuse the array. A null setting leaves
		// it null, so every check builds nothing and returns false.
		if (generatedClassPrefixes == null && toolkitGeneratedClassPrefix != null) {
			StringTokenizer tokenizer = new StringTokenizer(toolkitGeneratedClassPrefix, ";");
			String [] tempClassprefixes = new String[ tokenizer.countTokens()];
			int i = 0;
			while( tokenizer.hasMoreTokens()) {
				tempClassprefixes[i++] = tokenizer.nextToken();
			}
			generatedClassPrefixes = tempClassprefixes;
		}
	}
	/**
	 * shouldClassBeExamined
	 * <p>
	 * This is a lookup function on a class list.  It searches to identify the
	 * names of classes that should be struck from further custodianship.
	 */
	static boolean shouldClassBeExamined( String className )
	{
		boolean bReturn = true;
		// The built-in prefixes are checked before the table exists, so java.* and toolkit classes
		// never trigger building it.
		if( classFilters == null ) {
			//---------------------------------------------------------
			// First, these classes that are not of interest to us are to be
			// ignored out of hand.
			//---------------------------------------------------------
			for( int i = 0; i < predefinedClassFilters.length; i++ ) {
				if( className.startsWith( predefinedClassFilters[i] )) {
					bReturn = false;
				}
			}
			// The next step is an attempt to build the filter table.
			if( bReturn ) {
				// While the table is being built, the class is not examined.
				if(classFilterTableInProcess ) {
					bReturn = false;
				} else {
					buildClassFilterTable();
				}
			}
		} 
		if( bReturn ) {
			// classFilters is read again here after the build; if the build failed before
			// assigning it, this would throw.
			for( int i = 0; i < classFilters.length; i++ ) {
				if( className.startsWith( classFilters[i] )) {
					bReturn = false;
					break;
				}
			}
		}
		return bReturn;
	}
	private static synchronized void buildClassFilterTable()
	{
		classFilterTableInProcess = true;
		if( classFilters == null ) {
			InputStream fis = null;
			Properties props = new Properties();
			// A filter file is used only if its name is non-empty and the file exists; otherwise
			// the resource on the system class path is read.
			if (( toolkitFilterFileName != null ) && ( toolkitFilterFileName.length() > 0 )) {
				try {
					File propFile = new File( toolkitFilterFileName );
					if( propFile.exists()) {
						fis = new FileInputStream( propFile );
					}
				} catch( Throwable t ) {
					t.printStackTrace( System.err );
				}
			}
			ArrayList excludeNames = new ArrayList();
			try {
				if( fis == null ) {
					// Fall back to the filter resource on the system class path.
					fis = ClassLoader.getSystemResourceAsStream( toolkitFilterResourceName );
				}
				props.load( fis );
				Iterator iter = props.entrySet().iterator();
				while( iter.hasNext() ) {
					Map.Entry nextEntry = ( Map.Entry)iter.next();
					String propKey = (String)nextEntry.getKey();
					String propValue = (String)nextEntry.getValue();
					if( propKey.startsWith( EXCLUDE_PROP_KEY_PREFIX )) {
						excludeNames.add( propValue );
					}
				}
			} catch( Throwable t ) {
				t.printStackTrace( System.err );
			} finally {
				try {
					if( fis != null ) {
						fis.close();
					}
				} catch( Throwable t ) {
					t.printStackTrace( System.err );
				}
			}
			// The built-in prefixes come first, followed by every value whose key starts with the
			// exclude prefix. With 3 such keys, the table holds 5 entries.
			String [] newClassFilters = new String[ predefinedClassFilters.length + excludeNames.size()];
			int classFilterIndex = 0;
			for( int i = 0; i < predefinedClassFilters.length; i++ ) {
				newClassFilters[classFilterIndex++] = predefinedClassFilters[i];
			}
			Iterator filterIter = excludeNames.iterator();
			while( filterIter.hasNext() ) {
				newClassFilters[classFilterIndex++] = (String)filterIter.next();
			}
			classFilters = newClassFilters;
		}
		classFilterTableInProcess = false;
	}
	//--------------------------------------------------------------------------
	//  getITCAMHomeDirectory
	//
	//    This returns the ITCAM home directory.
	//--------------------------------------------------------------------------
	public String getITCAMHomeDirectory()
	{
		return itcamHomeDirectory;
	}
	//--------------------------------------------------------------------------
	//  getExtraBCMJarFiles
	//
	//    Returns the files of the toolkit lib directory whose names match the
	//  masks given by the am.camtoolkit.gpe.bcm.extra.classpath* system
	//  properties, or null if there are none.
	//--------------------------------------------------------------------------
	private URL [] getExtraBCMJarFiles()
	{
		URL[] returnObject = null;
		List listOfExtraURLs = (List)AccessController.doPrivileged( new PrivilegedAction() {
			public Object run() {
				List listOfExtraURLs = new ArrayList();
				if( ( homeName != null ) && ( toolkitXMLLib != null )) {
					String toolkitExtraBCMDirectoryName =
						new StringBuffer( homeName ).append( File.separator ).append( toolkitXMLLib).toString();
					File file = new File( toolkitExtraBCMDirectoryName );
					if( file.exists() && file.isDirectory()) {
						File[] listOfFilesInDirectory = file.listFiles();
						Properties sysProps = System.getProperties();
						if( sysProps != null && listOfFilesInDirectory != null ) {
							// The system properties are locked while they are iterated, so other
							// threads cannot change them meanwhile.
							synchronized( sysProps ) {
								StringMask mask = null;
								String propKey = null;
								Iterator iter = sysProps.entrySet().iterator();
								while( iter.hasNext() ) {
									Map.Entry nextPropEntry = ( Map.Entry)iter.next();
									propKey = (String)nextPropEntry.getKey();
									// Every system property whose key starts with the extra
									// classpath name contributes one mask, so several numbered
									// properties can add jars. A file matched by two masks is
									// added twice.
									if( propKey.startsWith( EXTRA_BCM_CLASSPATH_PROP_NAME )) {
										if( nextPropEntry.getValue() != null ) {
											mask = new StringMask( (String)nextPropEntry.getValue(), true );
											for( int i = 0; i < listOfFilesInDirectory.length; i++ ) {
												try {
													String fileName = listOfFilesInDirectory[i].getName();
													if( mask.matches( fileName )) {
														listOfExtraURLs.add( listOfFilesInDirectory[i].toURL());
													}
												} catch( Throwable t ) {
													t.printStackTrace( System.err );
												}
											}
										}
									}
								}
							}
						}
					}
				}
				return listOfExtraURLs;
			}
		});
		if( listOfExtraURLs != null && listOfExtraURLs.size() > 0 ) {
			returnObject = new URL[listOfExtraURLs.size()];
			listOfExtraURLs.toArray( returnObject );
		}
		return returnObject;
	}
	/**
	 * getPropertyConfigValue
	 * <p>
	 * This method returns the CRC value of the loaded properties.  This is not
	 * a String but in fact an array of bytes.
	 */
	public byte [] getPropertyConfigValue() {
		// Throws if the properties were never loaded.
		return props.getCRCValue();
	}
	//--------------------------------------------------------------------------
	/**
	 * registerServiceProvider
	 * <p>
	 *    This allows a service to be registered as an accessible service under
	 * its service provider name.  A second provider with the same name is
	 * rejected.
	 */
	//--------------------------------------------------------------------------
	public void registerServiceProvider( IServiceProvider newServiceProvider )
	{
		if( isDebugMidEnabled ) {
			TraceLogger.entry( LogLevel.DEBUG_MID, this, "registerServiceProvider(IServiceProvider newServiceProvider)", newServiceProvider );
		}
		if( serviceProviders != null ) {
			try {
				serviceProviderLock.obtainExclusive();
				try {
					//-----------------------------------------------------------------
					//  This locates the service provider in the list.  If the provider
					//  is not found, then it is added here; otherwise an exception is
					//  raised.
					//-----------------------------------------------------------------
					if (serviceProviders.get(newServiceProvider.getServiceProviderName()) == null) {
						// The first provider registered under a name is kept. A duplicate throws
						// inside the lock, and the exception is only logged.
						serviceProviders.put(newServiceProvider.getServiceProviderName(), newServiceProvider);
					} else {
						throw new Exception( "Duplicate service provider: " + newServiceProvider.getServiceProviderName());
					}
				} finally {
					serviceProviderLock.release();
				}
			} catch( Throwable t ) {
				if( TraceLogger.isLogging( LogLevel.ERROR )) {
					TraceLogger.exception( LogLevel.ERROR, this, "registerServiceProvider(IServiceProvider newServiceProvider)", t );
				}
			}
		}
		if( isDebugMidEnabled ) {
			TraceLogger.exit( LogLevel.DEBUG_MID, this, "registerServiceProvider(IServiceProvider newServiceProvider)" );
		}
	}
	public void deregisterServiceProvider( IServiceProvider serviceProvider )
	{
		if( isDebugMidEnabled ) {
			TraceLogger.entry( LogLevel.DEBUG_MID, this, "deregisterServiceProvider(IServiceProvider serviceProvider)", serviceProvider );
		}
		if( serviceProviders != null ) {
			try {
				serviceProviderLock.obtainExclusive();
				try {
					//-----------------------------------------------------------------
					//  This locates the service provider in the list.  If the provider
					//  is found, then it is removed here; otherwise an exception is
					//  raised.
					//-----------------------------------------------------------------
					if (serviceProviders.get(serviceProvider.getServiceProviderName()) != null) {
						serviceProviders.remove(serviceProvider.getServiceProviderName());
					} else {
						// A provider name that is not registered is rejected the same way, and the
						// exception is only logged.
						throw new Exception( "Duplicate service provider: " + serviceProvider.getServiceProviderName());
					}
				} finally {
					serviceProviderLock.release();
				}
			} catch( Throwable t ) {
				if( TraceLogger.isLogging( LogLevel.ERROR )) {
					TraceLogger.exception( LogLevel.ERROR, this, "deregisterServiceProvider(IServiceProvider serviceProvider)", t );
				}
			}
		}
		if( isDebugMidEnabled ) {
			TraceLogger.exit( LogLevel.DEBUG_MID, this, "deregisterServiceProvider(IServiceProvider serviceProvider)" );
		}
	}
	public IServiceProvider obtainServiceProvider( String name )
	{
		if( isDebugMidEnabled ) {
			TraceLogger.entry( LogLevel.DEBUG_MID, this, "obtainServiceProvider(String name)", name );
		}
		IServiceProvider returnObject = null;
		if( serviceProviders != null ) {
			try {
				serviceProviderLock.obtainShared();
				try {
					//-----------------------------------------------------------------
					//  This locates the service provider in the list, or null if
					//  it is not registered.
					//-----------------------------------------------------------------
					returnObject = ( IServiceProvider )serviceProviders.get( name );
				} finally {
					serviceProviderLock.release();
				}
			} catch( Throwable t ) {
				if( TraceLogger.isLogging( LogLevel.ERROR )) {
					TraceLogger.exception( LogLevel.ERROR, this, "obtainServiceProvider(String name)", t );
				}
			}
		}
		if( isDebugMidEnabled ) {
			TraceLogger.exit( LogLevel.DEBUG_MID, this, "obtainServiceProvider(String name)", returnObject );
		}
		return returnObject;
	}
	public void registerShutdownInterestedParty(IBootShutdownInterestedParty interestedParty)
	{
		if( isDebugMidEnabled ) {
			TraceLogger.entry( LogLevel.DEBUG_MID, this, "registerShutdownInterestedParty(IBootShutdownInterestedParty interestedParty)", interestedParty );
		}
		try {
			shutdownNotifierLock.obtainExclusive();
			try {
				if( shutdownNotifier != null ) {
					shutdownNotifier.registerShutdownInterestedParty( interestedParty );
				} else {
					// Parties registered before a notifier exists are queued, and all of them are
					// handed over when the notifier is registered.
					shutdownNotifierPendingList.add( interestedParty );
				}
			} finally {
				shutdownNotifierLock.release();
			}
		} catch( Throwable e ) {
			if( TraceLogger.isLogging( LogLevel.ERROR )) {
				TraceLogger.exception( LogLevel.ERROR, this, "registerShutdownInterestedParty(IBootShutdownInterestedParty interestedParty)", e );
			}
		}
		if( isDebugMidEnabled ) {
			TraceLogger.exit( LogLevel.DEBUG_MID, this, "registerShutdownInterestedParty(IBootShutdownInterestedParty interestedParty)" );
		}
	}
	public void registerShutdownNotifier(IShutdownNotifier shutdownNotifier)
	{
		if( isDebugMidEnabled ) {
			TraceLogger.entry( LogLevel.DEBUG_MID, this, "registerShutdownNotifier(IShutdownNotifier shutdownNotifier)", shutdownNotifier );
		}
		try {
			shutdownNotifierLock.obtainExclusive();
			try {
				// Only the first notifier is accepted; later calls leave it unchanged and register
				// nothing.
				if( this.shutdownNotifier == null ) {
					this.shutdownNotifier = shutdownNotifier;
					Iterator pendingRequestsIter = shutdownNotifierPendingList.iterator();
					IBootShutdownInterestedParty nextIP;
					while( pendingRequestsIter.hasNext() ) {
						nextIP = (IBootShutdownInterestedParty)pendingRequestsIter.next();
						shutdownNotifier.registerShutdownInterestedParty( nextIP );
					}
					shutdownNotifierPendingList.clear();
				}
			} finally {
				shutdownNotifierLock.release();
			}
		} catch( Throwable e ) {
			if( TraceLogger.isLogging( LogLevel.ERROR )) {
				TraceLogger.exception( LogLevel.ERROR, this, "registerShutdownNotifier(IShutdownNotifier shutdownNotifier)", e );
			}
		}
		if( isDebugMidEnabled ) {
			TraceLogger.exit( LogLevel.DEBUG_MID, this, "registerShutdownNotifier(IShutdownNotifier shutdownNotifier)" );
		}
	}
	//--------------------------------------------------------------------------
	//  isClassLoaderNameFilteredOut
	//
	//    Checks the class loader class name against the ';' separated masks of
	//  the filter class loader setting; the masks are built on first use.
	//--------------------------------------------------------------------------
	private boolean isClassLoaderNameFilteredOut( String classLoaderClassName )
	{
		boolean bReturn = false;
		// The masks are built on first use, without locking; two threads may both build them, with
		// the same result.
		if( ( filterClassLoaderNameMasks == null ) && ( toolkitFilterClassLoaderNames != null )) {
			StringTokenizer tokenizer = new StringTokenizer( toolkitFilterClassLoaderNames, ";" );
			StringMask[] newFilterClassLoaderNameMasks = new StringMask[tokenizer.countTokens()];
			int index = 0;
			while( tokenizer.hasMoreTokens() ) {
				String nextMask = tokenizer.nextToken();
				newFilterClassLoaderNameMasks[index++] = new StringMask( nextMask );
			}
			filterClassLoaderNameMasks = newFilterClassLoaderNameMasks;
		}
		if( filterClassLoaderNameMasks != null ) {
			for( int i = 0; i < filterClassLoaderNameMasks.length; i++ ) {
				if( filterClassLoaderNameMasks[i].matches( classLoaderClassName )) {
					bReturn = true;
					break;
				}
			}
		}
		return bReturn;
	}
}
