package com.ibm.tivoli.itcam.toolkit.util.logging;

import com.ibm.log.FileHandler;
import com.ibm.tivoli.logging.jflt.IExtendedLogManager;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.tivoli.logging.jflt.provider.jlog3.CYNJlogManager;
import com.ibm.tivoli.svc.eppam.EPPortAssignmentClient;
import com.ibm.tivoli.svc.eppam.EPPortAssignmentInfo;
import com.ibm.tivoli.svc.eppam.EPPortAssignmentManager;
import com.tivoli.jflt.LogManager;
import com.tivoli.log.JLogSnapHandler;
import com.tivoli.log.SnapMemoryHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * This class contains convenience functions that allow developers to quickly
 * access loggers that are properly configured for the CYN product.
 */
public final class LogUtil {
	public static final String COPYRIGHT = "OCO Source Materials\n\nLicensed Materials - Property of Example Corp\n\n5724-C02\n\n(C) Copyright Example Corp. 2003  All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";

	/**
	 * The level-3 service name is 'JLog3'.
	 */
	public static final String SERVICE = "JLog3";
	
	/**
	 * The organization name used when creating loggers.
	 */
	private static final String ORGANIZATION = "IBM";
	
	/**
	 * The product name used for loggers and log directories.
	 */
	public static final String PRODUCT = "CYN";

	/**
	 * The system property used to denote a shared directory location for
	 * qualifying log file base directories.  An application can specify this
	 * parameter to quickly change the qualifier for a set of distributed
	 * logging programs.
	 */
	public static final String SYS_PROP_QUALIFIER = "jlog.qualDir";
	
    /**
     * Tracing, messaging and audit file handler names.
     */
    private static final String FILE_HANDLER = "CYN.handler.file";
    private static final String TRC_FILE_HANDLER = FILE_HANDLER + ".trc"; 
    private static final String MSG_FILE_HANDLER = FILE_HANDLER + ".msg"; 
    private static final String AUDIT_FILE_HANDLER = FILE_HANDLER + ".audit";

    /**
     * The directory where the tracing and messaging loggers will store information.
     */
    private static final String FILE_HANDLER_DIR_SUFFIX = "/" +PRODUCT +"/logs/";

    /**
     * Snapshot handler name.
     */
    private static final String SNAP_HANDLER = "CYN.handler.snap";
    
    /**
     * The directory where snapshot output dumps will be written.
     */
    private static final String SNAP_HANDLER_DIR_SUFFIX = "/" +PRODUCT +"/FFDC/";

    /**
     * User snapshot memory handler name.
     */
    private static final String SNAP_MEMORY_HANDLER = "CYN.handler.memory.snap"; 

    /**
     * The User snapshot directory location for the current product.
     */
    private static final String SNAP_MEMORY_HANDLER_USER_DIR_SUFFIX = "/" +PRODUCT +"/FFDC/jsnap/";

    /**
     * The name of the tracing logger used by this class.
     */
    private static final String TRC_LOGGER_NAME = "CYN.trc.logger";
	
	/**
	 * The class
	 */
	private static final String CLASS = (LogUtil.logUtilClass == null ? (LogUtil.logUtilClass = classForName("com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil")) : LogUtil.logUtilClass).getName();

	/**
	 * A static reference to the JFLT LogManager.
	 */
	private static LogManager wrapperMgr;
	
	/**
	 * The server base directory where all of the log and trace files will be written.
	 */
	private static String commonDir = TivoliCommonDir.getCurrent();
	
	/**
	 * The client qualifier for the base directory to differentiate among multiple
	 * client instances.  The default is to have no qualifier.
	 */
	private static String qualifier = "";
	
	/**
	 * The tracing logger for this class.
	 */
	private static IExtendedLogger TRC_LOGGER = null;

	/**
	 * Suppress default constructor for noninstantiability, but allow subclassing.
	 */
	protected LogUtil() {
	}
	
	static{
        // Initialize the JFLT wrapper LogManager
		wrapperMgr = LogManager.getManager();
		// Any manager other than a CYNJlogManager is replaced here, because getExtendedLogManager
		// casts the manager to IExtendedLogManager and the handler methods cast its implementation
		// to the jlog LogManager.
		if (wrapperMgr == null || !(wrapperMgr instanceof CYNJlogManager)) {
			LogManager.setManager(new CYNJlogManager(), null);
			wrapperMgr = LogManager.getManager();
		}
		
		// Pick up the common directory system property
        commonDir = System.getProperty("jlog.common.dir");
        // An empty jlog.common.dir is treated the same as an absent one, so the common directory
        // is never set to "".
        if (commonDir == null || commonDir.length() == 0) {
        	commonDir = TivoliCommonDir.getCurrent();
        }
        
        // Use the system property if it is present, otherwise make sure 
        // that the qualifier is set to an empty string.
		String newQualifier = System.getProperty(LogUtil.SYS_PROP_QUALIFIER);
		// A null qualifier is normalized here so that the concatenation below never produces the
		// text "null".
		if (newQualifier == null) newQualifier = "";
        
        // Use oracle.ons.indexid as an additional client qualifier when present
        if (System.getProperty("oracle.ons.indexid") != null) {
            // The index id is appended after a dot. For example, jlog.qualDir "app" with index id
            // "3" gives "app.3", and a missing jlog.qualDir with index id "3" gives ".3".
            newQualifier = newQualifier + "." + System.getProperty("oracle.ons.indexid");
        }

        // setQualifier and setPlatformEncoding run before TRC_LOGGER is assigned below, so any
        // failure inside them is reported on System.err rather than through the trace logger.
        setQualifier(newQualifier);
        // This runs after setQualifier, so the encoding is applied to the same handler objects
        // whose directories were just set.
        setPlatformEncoding();

		/* Get the tracing logger for this class without a message catalog */
		TRC_LOGGER = getLogger(LogUtil.TRC_LOGGER_NAME, null);
	}

	/**
     * This method returns an instance of the {@link IExtendedLogger IExtendedLogger} interface for the given
     * message bundle using the default CYN product name.
     * 
     * @param component   The client component that is getting the logger.  This should be the name of the caller class.
     * @param msgCatalog  The full name of the message catalog -- e.g., com.tivoli.orb.managers.MessagesBundle.
     * 
     * @return A logger for messaging.
     */
    public static IExtendedLogger getMessageLogger(String component, String msgCatalog) {
    	return getMessageLogger(component, msgCatalog, null);
    }
    
    /**
     * This method returns an instance of the {@link IExtendedLogger IExtendedLogger} interface for the given
     * message bundle using the default CYN product name.
     * 
     * @param component   The client component that is getting the logger.  This should be the name of the caller class.
     * @param msgCatalog  The full name of the message catalog -- e.g., com.tivoli.orb.managers.MessagesBundle.
     * @param classLoader The class loader for the message catalog.
     *
     * @return A logger for messaging.
     */
    public static IExtendedLogger getMessageLogger(String component, String msgCatalog, ClassLoader classLoader) {
    	final String METHOD = "private static IExtendedLogger getLogger(String component, String msgCatalog, ClassLoader classLoader)";
        IExtendedLogger rv = null; 

		// If either the message catalog or the class loader is bad, then catch the exception and reset.
		try {
			rv = getLogger(component, msgCatalog, classLoader);
		} catch (RuntimeException e) {
			// The fallback logger has no message catalog, so a bad catalog or class loader still
			// yields a usable logger. This relies on TRC_LOGGER having been set by the static
			// block.
			TRC_LOGGER.exception(LogLevel.ERROR, LogUtil.CLASS, METHOD, e);
			rv = getLogger(component, null);
		}

        // The exit trace is written whether the logger came from the requested catalog or from the
        // fallback.
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
        	TRC_LOGGER.exit(LogLevel.DEBUG_MAX, LogUtil.CLASS, METHOD, component +" " +msgCatalog);
        
    	return rv;
    }
    
    
    /**
     * This method returns an instance of the {@link IExtendedLogger IExtendedLogger} interface
     * without a message catalog using the default CYN product name.
     * 
     * @param component   The client component that is getting the logger.  This should be the name of the caller class.
     * 
     * @return A tracing logger.
     */
    public static IExtendedLogger getTraceLogger(String component) {
    	return getTraceLogger(component, null);
    }
    
    /**
     * This method returns an instance of the {@link IExtendedLogger IExtendedLogger} interface for the given
     * message bundle using the default CYN product name.
     * 
     * @param component   The name of the caller class.
     * @param msgCatalog  The full name of the message catalog -- e.g., com.tivoli.orb.managers.MessagesBundle.
     * 
     * @return A tracing logger.
     */
    public static IExtendedLogger getTraceLogger(String component, String msgCatalog) {
        return getMessageLogger(component, msgCatalog);
    }
    
    /**
     * This method returns an instance of the {@link IExtendedLogger IExtendedLogger} interface for the given
     * message bundle using the default CYN product name. 
     * 
     * @param component    The client component that is getting the logger.  This should be the name of the caller class.
     * @param msgCatalog   The full name of the message catalog -- e.g., com.tivoli.orb.managers.MessagesBundle 
     * 
     * @return A logger corresponding to the parameters.
     */
    private static IExtendedLogger getLogger(String component, String msgCatalog) {
    	return getLogger(component, msgCatalog, null);
    }
    
    /**
     * This method returns an instance of the {@link IExtendedLogger IExtendedLogger} interface for the given
     * message bundle using the default CYN product name. 
     * 
     * @param component    The client component that is getting the logger.  This should be the name of the caller class.
     * @param msgCatalog   The full name of the message catalog -- e.g., com.tivoli.orb.managers.MessagesBundle 
     * @param classLoader  The class loader for messaging help.
     * 
     * @return A logger corresponding to the parameters.
     */
    private static IExtendedLogger getLogger(String component, String msgCatalog, ClassLoader classLoader) {
    	final String METHOD = "";
        
        // The class loader is registered only when a catalog is also given; a class loader passed
        // without a catalog is ignored.
        if (msgCatalog != null && classLoader != null) {
        	// Tell the JFLT LogUtil that it should use a different classloader
            // for retrieving messages for the specified catalog.
			com.ibm.log.util.LogUtil.setClassLoaderForResource(classLoader, msgCatalog);
        }

        // The component is passed as both the logger name and the component argument.
        return (IExtendedLogger)wrapperMgr.createLogger(LogUtil.ORGANIZATION, LogUtil.PRODUCT, component, component, msgCatalog);
    }

	/**
	 * @return The IExtendedLogManager object stored as wrapperMgr.
	 */
	public static IExtendedLogManager getExtendedLogManager() {
		// This cast holds because the static block makes sure the manager is a CYNJlogManager.
		return (IExtendedLogManager)wrapperMgr; 
	}

    /**
     * This method has no effect; the log directories are derived from the
     * common directory and the qualifier.
     * 
     * @param newBaseDir Ignored.
     */
    public static synchronized void setBaseDir(String newBaseDir) {
    }

    /**
     * This method will set the client qualifier for the base directory to
     * differentiate among multiple process instances.
     * 
     * @param newQualifier The client qualifier to differentiate client
     * instances.  Set this to null or an empty string to have no qualifier,
     * i.e., flat directory.
     */
    public static synchronized void setQualifier(String newQualifier) {
    	final String METHOD = "public static void setQualifier(String newQualifier)";
    	
    	// Remember the new qualifier
    	if (null != newQualifier && !newQualifier.equals(""))
    		LogUtil.qualifier = newQualifier;
        else
            LogUtil.qualifier = "";
    	
    	try {
            com.ibm.log.mgr.LogManager logMgr = (com.ibm.log.mgr.LogManager)getExtendedLogManager().getLogManagerImpl();
            
    		FileHandler fh = (FileHandler)logMgr.getObject(TRC_FILE_HANDLER);
    		// For example, commonDir "/opt/tc" with qualifier "app.3" gives
    		// "/opt/tc/CYN/logs/app.3". If the qualifier is empty, the path ends at
    		// "/opt/tc/CYN/logs/".
    		fh.setFileDir(commonDir +LogUtil.FILE_HANDLER_DIR_SUFFIX +LogUtil.qualifier);            // Tracing logger
    		// The handler is closed after each change so that later output goes through the new
    		// setting.
    		fh.close();
    		fh = (FileHandler)logMgr.getObject(MSG_FILE_HANDLER);
    		fh.setFileDir(commonDir +LogUtil.FILE_HANDLER_DIR_SUFFIX +LogUtil.qualifier);            // Messaging logger
    		fh.close();
    		fh = (FileHandler)logMgr.getObject(AUDIT_FILE_HANDLER);
    		// The audit handler never takes the qualifier, so all qualified instances write audit
    		// output to the same logs directory.
    		fh.setFileDir(commonDir +LogUtil.FILE_HANDLER_DIR_SUFFIX);            // Audit logger
    		fh.close();
    		final Object osh = logMgr.getObject(SNAP_HANDLER);
    		// The snapshot handlers are type-checked and skipped when they are absent. The file
    		// handlers are cast directly, so if one of them is missing the method throws, and
    		// every handler after it in this block keeps its old directory.
    		if (osh instanceof JLogSnapHandler) {
    		    JLogSnapHandler sh = (JLogSnapHandler) osh;
    		    sh.setBaseDir(commonDir +SNAP_HANDLER_DIR_SUFFIX +qualifier);        // Snapshot dumps
    		    sh.close();
    		}
    		final Object osmh = logMgr.getObject(SNAP_MEMORY_HANDLER);
    		if( osmh instanceof SnapMemoryHandler) {
    		    SnapMemoryHandler smh = (SnapMemoryHandler) osmh;
    		    smh.setUserSnapDir(commonDir +LogUtil.SNAP_MEMORY_HANDLER_USER_DIR_SUFFIX +qualifier);            
    			smh.close();
    		}
    	} catch (Throwable e) {
            // This check is needed because the method runs during static initialization, before
            // TRC_LOGGER exists.
            if (TRC_LOGGER != null)
                TRC_LOGGER.exception(LogLevel.ERROR, LogUtil.CLASS, METHOD, e);
            else {
                System.err.println("ERROR in "+LogUtil.CLASS+":"+METHOD);
                e.printStackTrace(System.err);
            }
            
		}
    }
    
    /**
     * This method will set the encoding for the trace, message and audit file handlers
     * to Cp1047 on z/OS and OS/390 and will set the encoding to UTF8 on all other platforms.
     */
    public static synchronized void setPlatformEncoding() {
        final String METHOD = "public static void setPlatformEncoding()";
        final String SYS_PROP_OS_NAME = "os.name";
        final String OS_NAME_ZOS = "z/OS";
        final String OS_NAME_OS390 = "OS/390";
        final String OS_NAME_OS400 = "OS/400";
        final String ENCODING_UTF_8 = "UTF8";
        final String ENCODING_IBM_1047 = "Cp1047";
        
    	try {
            // Determine encoding (zOS : = Cp1047), (All Other = UTF8)
            String encoding = ENCODING_UTF_8;
            String osName = System.getProperty(SYS_PROP_OS_NAME);
            // The OS name must match one of these strings exactly. Every other value, including
            // null, keeps UTF8.
            if(OS_NAME_OS390.equals(osName) || OS_NAME_ZOS.equals(osName)) {
                encoding = ENCODING_IBM_1047;
            }
            
            com.ibm.log.mgr.LogManager logMgr = (com.ibm.log.mgr.LogManager)getExtendedLogManager().getLogManagerImpl();
            
    		FileHandler fh = (FileHandler)logMgr.getObject(TRC_FILE_HANDLER);
    		fh.setEncoding(encoding); // Tracing logger
    		fh.close();
    		fh = (FileHandler)logMgr.getObject(MSG_FILE_HANDLER);
    		fh.setEncoding(encoding); // Messaging logger
    		fh.close();
    		fh = (FileHandler)logMgr.getObject(AUDIT_FILE_HANDLER);
    		fh.setEncoding(encoding); // Audit logger
    		fh.close();
    	} catch (Throwable e) {
            if (TRC_LOGGER != null)
                TRC_LOGGER.exception(LogLevel.ERROR, LogUtil.CLASS, METHOD, e);
            else {
                System.err.println("ERROR in "+LogUtil.CLASS+":"+METHOD);
                e.printStackTrace(System.err);
            }
            
		}
    }    
    
    /**
     * This method will retrieve the base directory for log files.
     * 
     * @return The current log base directory.
     */
    public static String getLogFileBaseDir() {
    	// The directory getters build their paths from the current fields, so they reflect the
    	// latest setQualifier call. They do not read back what the handlers were actually given.
    	return commonDir +FILE_HANDLER_DIR_SUFFIX +qualifier;
    }
    
    /**
     * This method will retrieve the base directory for snapshot output files.
     * 
     * @return The current Snapshot base directory.
     */
    public static String getFFDCBaseDir() {
    	return commonDir +SNAP_HANDLER_DIR_SUFFIX +qualifier;
    }
    
    /**
     * This method will retrieve the base directory for user snapshot output
     * files.
     * 
     * @return The current User Snapshot base directory.
     */
    public static String getUserSnapBaseDir() {
    	return commonDir +SNAP_MEMORY_HANDLER_USER_DIR_SUFFIX +qualifier;
    }
    
	/**
	 * Initialize the logging environment by launching the end-point port
	 * assignment service.
	 * 
	 * @return true if the service was launched, false otherwise.
	 */
	public static synchronized boolean initialize(){
		final String METHOD = "public static synchronized boolean initialize()";
		boolean rv = false;
			
		try {
			// Attempt to launch the EPPAM service.
			EPPortAssignmentManager.launch();
			rv = true;
		}
		catch(Throwable t){
			rv = false;
			// This assumes static initialization has completed, so TRC_LOGGER is not null.
			TRC_LOGGER.exception(LogLevel.ERROR, LogUtil.CLASS, METHOD, t);
		}
		
		return rv;
	}

	/**
     * End-point port assignment registration for the command server port of
     * this process.
     * 
     * @param product     The product name of the logging service.
     * @param program     The program name of the application.
     * @param instanceId  The instance Id of the program.
     * @param serviceName The service name.
     * 
     * @return true if the registration returned 200.
     */
    public static synchronized boolean registerApplication(String product, String program, String instanceId, String serviceName) {
		final String METHOD = "public static synchronized boolean registerApplication(String product, String program, String instanceId, String serviceName)";
		Object[] parms = null;
		// parms is built only when DEBUG_MID is on. The later use of parms sits under the same
		// check, so it is never read as null.
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			parms = new Object[] { product, program, instanceId, serviceName	};
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, LogUtil.CLASS, METHOD, parms);
		}
		
		boolean rv = false;
		int result = -1;
		try {
            com.ibm.log.mgr.LogManager logMgr = (com.ibm.log.mgr.LogManager)getExtendedLogManager().getLogManagerImpl();
            
			int port = logMgr.getCommandServer().getPort();
			// A port of zero or less means there is no command server to register. In that case
			// the method returns false and the result stays at -1.
			if (port > 0) {
				if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
					TRC_LOGGER.log(LogLevel.DEBUG_MID, LogUtil.CLASS, METHOD,
					  "Registering application " +Arrays.asList(parms) +
					    " on port " +port);
				EPPortAssignmentInfo info = new EPPortAssignmentInfo(product, program, instanceId, serviceName, port);
				// Remove any earlier registration of this application first.
				EPPortAssignmentInfo infoToRemove = new EPPortAssignmentInfo(product, program, instanceId, serviceName, 0);
				// A failed unregister is logged inside unRegisterApplication and does not stop the
				// new registration.
				unRegisterApplication(infoToRemove);
				result = EPPortAssignmentClient.register(info);
				// Only a result of exactly 200 counts as success; any other code returns false.
				if (result == 200)
				    rv = true;
			}
		} catch (Throwable t) {
			rv = false;
			TRC_LOGGER.exception(LogLevel.ERROR, LogUtil.CLASS, METHOD, t);
		}
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			// A result of -1 in this trace means that register was never called.
			parms = new Object[] {String.valueOf(rv), String.valueOf(result)};
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, LogUtil.CLASS, METHOD, Arrays.asList(parms));
		}

		return rv;
    }


    /**
     * End-point port assignment registration using the default CYN product
     * and JLog3 service names.
     * 
     * @param program     The program name of the application.
     * @param instanceId  The instance Id of the program.
     * 
     * @return true if the registration returned 200.
     */
    public static boolean registerApplication(String program, String instanceId) {
		return registerApplication(LogUtil.PRODUCT, program, instanceId, LogUtil.SERVICE);
	}

	
    
    /**
     * Unregister the specific application from the EPPAM
     * 
     * @param info End-point port assignment data
     * @return true if unregistered, false otherwise
     */
    private static boolean unRegisterApplication(EPPortAssignmentInfo info) {
		final String METHOD = "private static boolean unRegisterApplication(EPPortAssignmentInfo info)";
		boolean unRegistered = false;
		
		if(info != null) {
        	try {
        		EPPortAssignmentInfo[] infos = eppamQuery(info);
				if (infos != null) {
					int i = 0;
					// Every matching entry is unregistered, not only the first one, so duplicate
					// registrations are all removed.
					for (int ii=infos.length; i < ii; i++) {
						EPPortAssignmentInfo result = infos[i];
						// A null product, program, instance or service on info throws here; the
						// exception is caught below and the method returns false.
						if (info.getProduct().equals(result.getProduct()) &&
							info.getProgram().equals(result.getProgram()) &&
							info.getInstance().equals(result.getInstance()) &&
							info.getService().equals(result.getService())) {
							unRegistered = true;
							EPPortAssignmentClient.unregister(result);
						}
					}
				}
        	} catch (Exception e) {
    			TRC_LOGGER.exception(LogLevel.ERROR, LogUtil.CLASS, METHOD, e);
        	}
        	
	    	if (unRegistered && TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
	    		TRC_LOGGER.log(LogLevel.DEBUG_MID, LogUtil.CLASS, METHOD, "Unregistering application " +info.getProgram());
        }
        
        return unRegistered;
    }
    
    /**
     * Query the EPPAM.
     * 
     * @param info End-point port assignment info
     * 
     * @return The EPPAM query array.
     * @throws Exception if the query wrote anything to its error stream.
     */
    private static EPPortAssignmentInfo[] eppamQuery(EPPortAssignmentInfo info) throws Exception {
        // The query's error output is captured in memory so that it can be turned into an
        // exception.
        ByteArrayOutputStream berrStream = new ByteArrayOutputStream();
        PrintStream errStream = new PrintStream(berrStream);
        EPPortAssignmentInfo[] infos = EPPortAssignmentClient.query(info, errStream);
        
        // Any text at all on the error stream counts as a failure, even if the query also returned
        // entries. The bytes are decoded with the platform default charset.
        final String error = new String(berrStream.toByteArray());
        if (error != null && error.length() > 0)
        	throw new Exception(error);
        
        return infos;
    }
    
	/**
	 * Shutdown the logging environment by closing the trace, message and
	 * audit file handlers.
	 */
	public static synchronized void shutdown() {
		final String METHOD = "private static boolean shutdown()";
		
		try {
            com.ibm.log.mgr.LogManager logMgr = (com.ibm.log.mgr.LogManager)getExtendedLogManager().getLogManagerImpl();
            
    		// As in setQualifier, a missing handler throws and leaves the handlers after it open.
    		FileHandler fh = (FileHandler)logMgr.getObject(TRC_FILE_HANDLER);
    		fh.close();
    		fh = (FileHandler)logMgr.getObject(MSG_FILE_HANDLER);
    		fh.close();
    		fh = (FileHandler)logMgr.getObject(AUDIT_FILE_HANDLER);
    		fh.close();
    	} catch (Throwable e) {
                TRC_LOGGER.exception(LogLevel.ERROR, LogUtil.CLASS, METHOD, e);            
		}
	}
	
	/**
	 * This method will load the specified class name from the class loader.
	 * However, if the class cannot be loaded, then the NoClassDefFoundError 
	 * is thrown.
	 * 
	 * @param className The name of the class that must be loadable.
	 * @return The class.
	 */
	static Class classForName(String className) {
	    try {
	        return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	        // The checked exception is converted to an Error, so a failed lookup during static
	        // initialization makes the class fail to load.
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}
	
	/**
	 * This field must keep no initializer. Static fields initialize in text order, and CLASS has
	 * already stored the loaded class here; an initializer would run later and overwrite that
	 * cached value.
	 */
	static Class logUtilClass;
 }
