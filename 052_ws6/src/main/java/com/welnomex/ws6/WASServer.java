/*
 * Answers a data collector's queries about the WebSphere server it runs in: identity, platform
 * type, product version and edition, deployed modules, data sources, thread pools, transports and
 * files on disk. Most answers come from JMX through the shared JMXDelegate, with the AdminService,
 * the WebContainer and JVM system properties as further sources. Many getters compute once and
 * cache the answer in instance fields, using null or -1 to mean not yet computed. Transport
 * discovery makes two passes over channel and server-entry configuration. When those passes find
 * nothing, a separate HTTP transport scan fills the shared transports_ field, which
 * getTrasportArray reads. Portal monitoring is set up only in initialize, which runs the base
 * initialization first.
 */
package com.welnomex.ws6;

import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.AppServerInfoImpl;
import com.welnomex.command.runtime.RemoteFile;
import com.welnomex.command.runtime.RemoteFileImpl;
import com.welnomex.command.runtime.RemoteFileSystem;
import com.welnomex.command.runtime.Transport;
import com.welnomex.command.runtime.TransportImpl;
import com.welnomex.common.xml.XMLWasUtil;
import com.welnomex.kernel.common.KernelConfigUtil;
import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.ws6.monitoring.MonitoringAdapter;
import com.welnomex.wsportal.MonitoredMethods;
import com.welnomex.wsportal.PortalPmi;
import com.welnomex.wsportal.PortalUtils;
import com.ibm.tivoli.itcam.dc.AppServerBaseImpl;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.webcontainer.WebContainer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;

/**
 * WebSphere implementation of the application server interface used by
 * the data collector. This class acts as delegate to contact the
 * application server and pull various pieces of information.
 */
public class WASServer extends AppServerBaseImpl {

    /**
     * @custom:exclude
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006, 2007 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n@(#)96   1.17.1.11   ppe.probe_ws/src/java/com/welnomex/ws6/WASServer.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 11/17/09 15:34:13\n"; //$NON-NLS-1$

	/**
	 * @custom:exclude
	 */
	public static final String MAINT = "@(#) 188562 191324 192368 192786 192859 PK94243,PM00366";//$NON-NLS-1$
    /**
     * Data source size cache
     */
    private Hashtable dataSources;

    /**
     * Admin service implementation
     */
    private AdminService adminService;

    /**
     * Web container implementation
     */
    private WebContainer webContainer;

    /**
     * Workspace id as maintained by Portal server and used to figure out
     * whether a valid call is coming in to this delegate or not. All Portal
     * specific calls have an extra header which is the workspace id.
     */
    private String workSpaceID = "welnomex";

    /**
     * Deferred Properties
     */
    private Hashtable prefTbl = new Hashtable();

    /**
     * A flag to decide whether to print debug messages or not
     */
    private static boolean debug = true;

    /**
     * JMX interaction delegate such as collecting various info from application
     * server
     */
    private JMXDelegate jmx;

    /**
     * Monitoring adapter handed out by the perf getters and getMonitoringFacade. It is set in the
     * constructor and set again in initialize only when still null. While it is null, the perf
     * getters return null.
     */
    private MonitoringAdapter pmiAdapter;
    /**
     * Written only by getTransports_5, which builds a fresh list here. getTransports keeps its
     * results in a local list of the same name, so this field holds just the fallback HTTP
     * transports that getTrasportArray reads when the main pass found none.
     */
    private ArrayList transports_                       = null;
    private String prodName_                            = null;
    private String prodEdition_                         = null;
    private String prodVersion_                         = null;
    private String startupDir_                          = null;
    /**
     * -1 marks not yet counted. getNumberOfConnectionPools stores its first result here, so later
     * calls return that same count.
     */
    private int connPoolSize_                           = -1;
    /**
     * Array cached by getTrasportArray. It stays null until a non-empty transport list is found,
     * so an empty result is retried on the next call.
     */
    private Transport[] transportsArr_                  = null;
    /**
     * Flat name and size pairs cached by getDataSources after its first call, including an empty
     * array when no data source was found.
     */
    private String [] dataSourceSizes_                  = null;
    /**
     * Pool name to maximum size, cached by getThreadPoolSizes on its first call.
     */
    private HashMap threadPoolSizes_                    = null;
    private boolean numOfEARSExcLogged_                 = false;
    private boolean mailListenerRegistered_             = false;
    /**
     * Profile name cached by getAppServerName. It is filled on the first call on a version 6 or 7
     * server, from the profile API or from the fallbacks.
     */
    private String profileName                          = null;
    /**
     * Process, node and cell names are fetched lazily from JMX by isTransIdApplicable and compared
     * with the segments of configuration ids. getTransports also compares server entries against
     * processName.
     */
    private String processName                          = null;    
    private String nodeName                             = null;
    private String cellName                             = null;


    // Message logging facility
    public  static final String MSGS_COMPONENT          = "CYN.msg.datacollector";
    /**
     * Trace logger for entry, exit and diagnostic output. Most trace calls below are guarded by
     * isLogging, so their arguments are only built when that level is on.
     */
    public  static final String TRACE_COMPONENT         = "CYN.trc.datacollector";
    public  static final String DATACOLLECTOR_MSGS      = "com.ibm.tivoli.probe.resource.LogMessages";
    /**
     * Message logger bound to the resource bundle named above. It is used for catalogued error
     * messages, such as the one issued when a request mapper cannot be created.
     */
    public  static final IExtendedLogger MSG_LOGGER     = LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS );
    public  static final IExtendedLogger TRC_LOGGER     = LogUtil.getTraceLogger( TRACE_COMPONENT );

    /**
     * Installed application directory
     */
    private static final String INSTALLEDAPP_DIR = "installedApps";

    /**
     * Cached java.io.File class
     */
    static Class fileClass;

    /** Creates new WASServer */
    public WASServer() {
        // Fetches the admin service, web container, JMX delegate and monitoring adapter eagerly.
        // getAdminServerName, getAppServerName and getServerConfigInfo read adminService directly,
        // so they depend on this lookup.
        super();

        // Retrieve admin service and web container service
        adminService = AdminServiceFactory.getAdminService();

        // Retrieve web container
        webContainer = WebContainer.getWebContainer();

        // Setup JMX delegate
        jmx          = JMXDelegate.getInstance();

        // Monitoring adapter
        pmiAdapter   = MonitoringAdapter.getInstance();
    }

    /**
     * Initize method setups all the necessary variables that required for the
     * application server interface delegate to work fine with the data collector
     */
    public void initialize() {
        // Base initialization runs first. Then the JMX delegate is fetched again, and the
        // monitoring adapter only if the constructor left it null. A failure here is traced but
        // does not stop the Portal setup that follows.
        super.initialize();
        final String METHOD = "initialize";
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        }

        try {
            // Setup JMX delegate
            jmx = JMXDelegate.getInstance();

            // Monitoring adapter
            if(pmiAdapter == null) pmiAdapter = MonitoringAdapter.getInstance();
        } catch (Exception e) {
            // Initialization is not complete
            TRC_LOGGER.exception( LogLevel.ERROR, this, "initialize", e );
        }
        // Portal setup runs even when the lookups above threw.
        initializeWPS();
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD );
        }
    }

    private void initializeWPS() {
        String METHOD = "initializeWPS";
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, METHOD );
        }
	    // Platform detection is a case-insensitive substring test on the appserver.platform
	    // property. For example 'WPS61' and 'myWpsServer' both mark a Portal server, while a
	    // missing property means not Portal.
	    String platform = System.getProperty("appserver.platform");
	    
	    boolean portalServer = false;
	    if (platform != null && platform.toLowerCase().indexOf("wps") != -1) {
	    	portalServer = true;
	        TRC_LOGGER.log( LogLevel.INFO, this, METHOD,
	                "Server type: " + platform );
	    }
        
	    if (portalServer){

            // Copies every byte-to-method-name entry of the monitored method table to the native
            // side before the Portal background thread starts. The native layer therefore knows
            // each method code before monitoring begins.
            Set keys = MonitoredMethods.byteMap.keySet();
            Iterator it = keys.iterator();
            
            while (it.hasNext()) {
              Byte b = (Byte) it.next();
              String s = (String) MonitoredMethods.byteMap.get(b);
              PortalUtils.pushMonitoredMethodToNative(b, s);
            }
            
            // The PortalPmi singleton's background thread is started on each initializeWPS call
            // that detects a Portal server.
            PortalPmi pp = PortalPmi.getInstance();
            TRC_LOGGER.log( LogLevel.INFO, this,  METHOD,
                    "PortalPmi BackGround Thread is being started.");

            pp.start();
            
            // Read the user specifed RequestMapper, if any
            String mapperClassName = System.getProperty("am.requestmapper");
            // An optional class named by am.requestmapper is loaded by name, created with its
            // no-argument constructor, and cast to RequestMapper. A missing class, a constructor
            // failure or a wrong type is traced and reported as an error message. Portal
            // monitoring then continues without a mapper.
            if (mapperClassName != null) {
                try {                    
                    RequestMapper mapper = (RequestMapper)(Class.forName(mapperClassName).newInstance());
                    PortalPmi.getInstance().setRequestMapper(mapper);                    
                }
                catch (Exception e) {
                    TRC_LOGGER.exception( LogLevel.ERROR, this,  METHOD, e );
                    MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4078E");
                } 
            }
	    }
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) )
        {
            TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, METHOD );
        }
    }
    /**
     * Returns application server name that is interacted with.
     * Format: <Cell Name>.<Node Name>
     * @return String full qualified administration server name
     */
    public String getAdminServerName() {
        // Joins cell and node with a dot; cell 'cellA' and node 'nodeB' give 'cellA.nodeB'.
        // getTransports_5 also uses this value as the host of an HTTP transport whose host is
        // null.
        return adminService.getCellName() + "." + adminService.getNodeName();
    }

    /**
     * Returns application server port such as 9090 on which the application server is
     * running.
     *
     * @return int application server port
     */
    public int getAdminServerPort() {
        // Delegates to the JMX delegate on every call, with no caching here.
        return jmx.getAdminServerPort();
    }

    /**
     * Same case-insensitive 'wps' test as initializeWPS, reading the system property fresh on each
     * call.
     */
    private boolean isPortal() {
        String METHOD = "isPortal";
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        }
        boolean portal = false;
        String platform = System.getProperty("appserver.platform");
	    if(platform != null && platform.toLowerCase().indexOf("wps") != -1) {
            portal = true;
	    }
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, portal );
        }
	    return portal;
    }

    private boolean isESBServer() {
        String METHOD = "isESBServer";
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        }
        boolean isESB = false;
        String platform = System.getProperty("appserver.platform");
        // Matches any platform value containing 'esb' in any letter case, such as 'my-ESB-7'. A
        // null property gives false.
        if(platform != null && platform.toLowerCase().indexOf("esb") != -1) {
            isESB = true;
        }
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, isESB );
        }
        return isESB;
    }

    private boolean isPRSServer() {
        String METHOD = "isPRSServer";
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        }
        boolean isPRS = false;
        String platform = System.getProperty("appserver.platform");
        // Matches any platform value containing 'prs' in any letter case. A null property gives
        // false.
        if(platform != null && platform.toLowerCase().indexOf("prs") != -1) {
            isPRS = true;
        }
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, isPRS );
        }
        return isPRS;
    }

    /**
     * Returns the platform identifier of the application server
     * (WS, WS,P or the ESB/PRS platform).
     *
     * @return String application server platform
     */
    public String getAppServerPlatform() {
        final String METHOD = "getAppServerPlatform()";
        String platform = null;
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
            TRC_LOGGER.entry( LogLevel.DEBUG_MIN, this, METHOD );
        }
	    // Checks run in a fixed order: Portal, then ESB, then PRS, then plain. A platform value
	    // containing both 'wps' and 'esb' therefore reports 'WS,P'.
	    if(isPortal())
	    {
	        TRC_LOGGER.log( LogLevel.INFO, this, METHOD,
	                "getAppServerPlatform returns: WS,P");
            if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
                TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, METHOD,"WS,P");
            }
            return "WS,P";
	    }

        if(isESBServer())
        {
            // Retrieve ESB server platform from the kernel constants
            HashMap constants = KernelConfigUtil.getKernelConstants();
            if (constants != null)
                platform = (String)constants.get("SERVER_WS_ESB");            
            if (platform == null || platform.length() == 0) {
                //Report warning message to the Appserver's logs
                TRC_LOGGER.log( LogLevel.WARN, this, METHOD,
                        "Please check kernel.common.jar's msconstants.properties");
                
                // Retrieve appserver.platform if unable to get the platform
                // from the kernel constants
            	platform = System.getProperty("appserver.platform");
            }
	        TRC_LOGGER.log( LogLevel.INFO, this, METHOD,
	                "getAppServerPlatform returns: " + platform);
            if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
                TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, METHOD,platform);
            }
            return platform;
        }
        
        if(isPRSServer())
        {
            // Retrieve PRS server platform from the kernel constants
            HashMap constants = KernelConfigUtil.getKernelConstants();
            if (constants != null)
                platform = (String)constants.get("SERVER_WS_PRS");         
            if (platform == null || platform.length() == 0) {
                //Report warning message to the Appserver's logs
                TRC_LOGGER.log( LogLevel.WARN, this, METHOD,
                        "Please check kernel.common.jar's msconstants.properties");
                
                // Retrieve appserver.platform if unable to get the platform
                // from the kernel constants
                platform = System.getProperty("appserver.platform");
            }
            TRC_LOGGER.log( LogLevel.INFO, this, METHOD,
                    "getAppServerPlatform returns: " + platform);
            if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
                TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, METHOD,platform);
            }
            return platform;
        }
        
	    // Reached when no special platform matched, including when appserver.platform is unset.
	    TRC_LOGGER.log( LogLevel.INFO, this, METHOD,
                "getAppServerPlatform returns: WS");
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
            TRC_LOGGER.exit( LogLevel.DEBUG_MIN, this, METHOD,"WS");
        }
	    return "WS";
    }
    
    public String getClusterName() {
        // No cluster name is reported; every call returns null.
        return null;
    }

    /**
     * Returns the process name; on version 6 and 7 servers the profile
     * name follows in parentheses.
     * @return String application server name
     */
    public String getAppServerName() {
        // Loads the product version on first use. getProductVersion stores prodVersion_ before
        // returning, falling back to '6.0' when nothing else is found.
        if (prodVersion_ == null) getProductVersion();
        if (!prodVersion_.startsWith("6") && !prodVersion_.startsWith("7")) {
            return adminService.getProcessName();
        }
        else {
            if (profileName == null) {
                try {
                    // The profile API is reached by reflection: the static getProfileName(File) is
                    // looked up and invoked with the user.install.root directory. The Class passed
                    // as the receiver is ignored because the method is static. The File class
                    // object is cached in the static fileClass.
                    final Class profCl = Class.forName("com.ibm.ws.profile.WSProfile");
                    final Method getProfileNameMeth = profCl.getMethod("getProfileName", new Class[]{fileClass == null ? (fileClass = loadClass("java.io.File")) : fileClass});
                    profileName = (String)getProfileNameMeth.invoke(profCl, new Object[]{new File(System.getProperty("user.install.root"))});
                }
                catch (Throwable ignore) {
                    // Cannot invoke the method. May be the Class is not there
                    // or the method does not exist or any security exception.
                    // Fall back on the am.profilename property.
                    profileName = System.getProperty("am.profilename");
                    // Any failure in the reflective call, including a missing class or method,
                    // falls back to the am.profilename property and then to 'default'. Whichever
                    // value is chosen is cached, so the lookup is not retried.
                    if (profileName == null) {
                        profileName = "default";
                    }
                }
            }
            return adminService.getProcessName() + "(" + profileName + ")";
        }
    }    
    
    /**
     * Returns a list of RemoteFile objects representing files/directories
     * physical locations of the installed applications and of the class
     * path entries.
     *
     * @param depth int maximum depth of recursion while processing files
     * @return ArrayList remote files
     */
    public ArrayList getRootBinaries(int depth) {
        // Depth 1 returns one archive-entry placeholder per deployed application name, without
        // touching the disk. Any other depth resolves each application to a directory under
        // installedApps and then adds every class path entry, each expanded to the given depth by
        // RemoteFileSystem.
        final String METHOD = "getRootBinaries(int depth)";
        ArrayList result = new ArrayList();
        String installedApplDir = null;
        String name = "name";
        boolean dirExists = false;
        String fullFileName = null;
        File instPath = null;
        // Holds the canonical paths of class path entries already added. Two spellings of one
        // file, such as 'lib/a.jar' and './lib/a.jar' from the same working directory, are added
        // only once.
        HashMap FilesProcessed=new HashMap();
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD, new Integer( depth ) );
        }
        // Any exception ends the whole scan, and the entries added before it are still returned.
        try {
            /* Easy part - Return entire installed application */
            Set appSet = jmx.getDeployedApplications();
            if (appSet.size() > 0) {
                // Only depths other than 1 need the installedApps directory on disk.
                if  ( depth != 1 ) {
                    String userInstalldir = System.getProperty("user.install.root");
                    String userDir = System.getProperty("user.dir"); //Location where server is started
                    
                    if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
                        TRC_LOGGER.log( LogLevel.DEBUG_MIN, this, METHOD, 
                                "userInstallDir: " + userInstalldir + "  userDir: " + userDir);
                    }
                    
                    // The installedApps directory is looked for first under user.install.root and
                    // then under user.dir, the startup directory; for example, root '/opt/prof'
                    // gives '/opt/prof/installedApps'. If neither exists, applications are skipped
                    // but class path entries are still added.
                    if (userInstalldir != null && userInstalldir.length() != 0) {
                        installedApplDir = userInstalldir.trim() + File.separator + INSTALLEDAPP_DIR;
                        instPath = new File(installedApplDir);
                        if (instPath.isDirectory()) dirExists = true;
                    }

                          /*
                             * Try to read from userdir location if user install root does not have the
                             * ../installedApps folder
                             */
                    if ((dirExists == false) &&  (userDir != null && userDir.length() != 0)) {
                        installedApplDir = userDir.trim() + File.separator + INSTALLEDAPP_DIR;
                        instPath = new File(installedApplDir);
                        if (instPath.isDirectory()) dirExists = true;
                    }
                }
                Iterator appIter = appSet.iterator();

                if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
                    TRC_LOGGER.log( LogLevel.DEBUG_MIN, this, METHOD, "Number of Application: " + appSet.size());
                }

                while(appIter.hasNext()) {
                    String appName = (String) appIter.next();

                    if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
                        TRC_LOGGER.log( LogLevel.DEBUG_MIN, this, METHOD, "Application Name: "+ appName);
                    }

                    // At depth 1 the application name itself becomes the file entry, flagged as an
                    // archive entry.
                    if  ( depth == 1 ) {
                        RemoteFileImpl rmtFle = new RemoteFileImpl(appName);
                        rmtFle.setArchiveEntry(true);
                        result.add(rmtFle);
                    } else {
                        if (dirExists == true) {
                            // Each child of installedApps that is a directory is probed, in
                            // listing order, for an entry named exactly like the application, and
                            // the first hit ends the probe. For example, app 'Foo' with children
                            // 'cellA' and 'cellB' resolves to '.../cellA/Foo' if that exists,
                            // otherwise to '.../cellB/Foo'. An application found under no child is
                            // left out.
                            String[] list = instPath.list();
                            for (int i=0; i<list.length; i++) {
                                String installDir = installedApplDir + File.separator + list[i];
                                File fe = new File(installDir);
                                if (fe.isDirectory()) {
                                    fullFileName =  installDir+File.separator+appName;

                                    if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MIN ) ) {
                                        TRC_LOGGER.log( LogLevel.DEBUG_MIN, this, METHOD, "Full File Name: "+ fullFileName);
                                    }

                                    File tempFile = new File(fullFileName);
                                    if (tempFile.exists() == true) {
                                        result.add(RemoteFileSystem.getRemoteFile(fullFileName, depth));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if  ( depth != 1 ) {
                // The class path is split on the platform path separator. Each entry is resolved
                // to a canonical path only to detect duplicates; the entry as written is what gets
                // passed on.
                String classPath = System.getProperty("java.class.path");
                StringTokenizer tok = new StringTokenizer(classPath, File.pathSeparator);
                while (tok.hasMoreTokens()) {
                    String pathEntry = tok.nextToken();
                    pathEntry.toLowerCase();
                    String FullFileName = new File(pathEntry).getCanonicalPath();
                    if (FilesProcessed.containsKey(FullFileName)== false) {
                        // Add each class path entry only once
                        result.add( RemoteFileSystem.getRemoteFile(pathEntry, depth));
                        FilesProcessed.put(FullFileName,FullFileName);
                    }
                }
            }

        } catch (Exception exc) {
        	TRC_LOGGER.exception( LogLevel.ERROR, this, METHOD, exc );
        }
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, result );
        }
        return result;
    }

    /**
     * Returns specific key's value
     *
     * @param key String key for which value requested
     * @param desc String full description
     * @return String requsted value or null
     */
    private String getValue(String key, String desc) {
        // Scans a comma-separated description for the first token containing the key followed by
        // '='. For example, key 'port' and description 'host=a, port= 9080' give '9080' after
        // trimming. A token with nothing after the '=' is skipped and the scan continues. No
        // match, or a null or empty description, gives null.
        String result = null;
        if (desc != null && desc.length() > 0) {
            StringTokenizer tok = new StringTokenizer(desc, ",");

            String actKey = key + "=";

            while(tok.hasMoreTokens()) {
            String nameVal = tok.nextToken();
                if (nameVal == null) continue;
                int ind = nameVal.indexOf(actKey);
                if (ind == -1) continue;

                int valInd = ind + actKey.length();
                if (nameVal.length() > valInd) {
                    result = nameVal.substring(valInd).trim();
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Retrieves the physical location of library file based on its
     * filename. When library file path is requested, this method is used.
     *
     * @param libName String name of the library file name for which
     *                   fullly qualified location requested
     * @return String absolute path of the file
     */
    private String getLibPath(String libName) {
        // Searches in this order: the node's directory under installedApps in the profile, then
        // the whole profile directory, then the product install directory. The first searchFile
        // hit is returned; if all miss, the result is null. A null or empty library name returns
        // null before any search.
        final String nodeName = adminService.getNodeName();

        //No special handling for case
        String result = null;

        // Invalidate argument
        if (libName == null || libName.equals("")) return null;

        String dir1 = System.getProperty("user.install.root"); // Points to Profile Dir
        String dir2 = System.getProperty("was.install.root"); // Points to WAS Install Dir

        // First search in the actual location of the global application directory
        if (dir1 != null && !dir1.equals("") && dir1.length() > 0) {
            // Adds a separator only when the root lacks one, so '/opt/prof' and '/opt/prof/' with
            // node 'nodeB' both give '/opt/prof/installedApps/nodeB'.
            String appDir = (dir1.charAt(dir1.length()-1) == File.separatorChar) ? dir1 :
                                                                             dir1 + File.separatorChar;
            appDir = appDir + "installedApps" +
                     File.separatorChar + nodeName;

            File actDir = new File(appDir);

            if (actDir.exists() && actDir.isDirectory()) {
                // Search files in this directory
                result = searchFile(actDir, libName);
                if (result != null) return result;
            }

            // Fall back on just scanning user install root
            File userInstDir = new File(dir1);

            // Search user install root
            if (userInstDir.exists()) {
                // Scans the entire profile tree, which includes the installedApps subtree searched
                // just above.
                result = searchFile(userInstDir, libName);
                if (result != null) return result;
            }
        }

        // Without a product install root, the result, which is null by this point, is returned.
        if (dir2 == null) return result;
        if (dir2.equals("")) return result;

        File wasInstDir = new File(dir2);

        // Fall back on just scanning wasInstallDir
        if (wasInstDir.exists()) {
            result = searchFile(wasInstDir, libName);
            if (result != null) return result;
        }

        return result;
    }

    /**
     * Searches a file inside a given directory and if not found
     * searches the child directories for a given file
     *
     * @param dir File directory to search in
     * @param libName String file name to search
     * @return Sting full path of the located file
     */
    private String searchFile(File dir, String libName) {
        // Matches names by suffix, so 'foo.jar' also matches 'libfoo.jar'. All entries of one
        // directory are checked before any subdirectory is entered. Subdirectories are then
        // searched depth-first in listing order, so a match higher up wins over a deeper one. A
        // directory whose listFiles returns null counts as no match.
        String result = null;

            if (dir == null) return result;
            if (!dir.isDirectory()) return result;
            File[] childFiles = dir.listFiles();
            if (childFiles == null) return result;
            ArrayList childDir = new ArrayList(30);

            // Now search for the file in this directory
            for (int i=0; i<childFiles.length; i++) {
                String tempName = childFiles[i].getName();
                // A directory whose name ends with libName is also returned, because the suffix
                // test runs before the directory check.
                if (tempName.endsWith(libName)) {
                    try {
                        String fullName = childFiles[i].getAbsolutePath();
                    return fullName;
                    } catch (Exception ignore) {
                        TRC_LOGGER.exception( LogLevel.ERROR, this, "searchFile", ignore );
                    }
                }
                if (childFiles[i].isDirectory())
                    childDir.add(childFiles[i]);
            }

            if (childDir.size() > 0) {
                //Search the file in the child Directory
                for (Iterator iter= childDir.iterator(); iter.hasNext();) {
                    File locDir = (File) iter.next();
                    // Recursion stops at the first subdirectory that yields a path.
                    String temp = searchFile(locDir, libName);
                    if (temp != null)
                        return temp;
                }
            }

        return result;
    }

    /**
     * Retrieves physical content of any file that resides in the remote
     * application server node. Several file names may be given separated
     * by '|'; the further files are attached to the first one.
     *
     * @param filename String file name
     * @return RemoteFile file instance
     */
    public RemoteFile getRemoteFile(String filename, int depth) {
        // Splits the names on '|'. The first name is looked up, and all names, including the
        // first, are attached to it as its file array. For 'a|b|c' the array holds a, b and c. The
        // inner loop consumes every remaining token, so the outer loop runs once.
        RemoteFile result = null;
        try
        {
            StringTokenizer st = new StringTokenizer(filename, "|");
            while(st.hasMoreTokens())
            {
                String fn = st.nextToken();
                result = RemoteFileSystem.getRemoteFile(fn,depth);
                // countTokens counts what is left after the first token, hence the extra slot for
                // the first file at index 0.
                RemoteFileImpl [] rf = new RemoteFileImpl[st.countTokens()+1];
                int i = 1;
                rf[0] = (RemoteFileImpl)result;
                while(st.hasMoreTokens())
                {
                    String fn1 = st.nextToken();
                    rf[i] = (RemoteFileImpl)RemoteFileSystem.getRemoteFile(fn1,depth);
                    i++;
                }
                ((RemoteFileImpl)result).setFiles(rf);
            }
        }
        catch(Exception e)
        {
            TRC_LOGGER.exception( LogLevel.ERROR, this, "getRemoteFile", e ); //$NON-NLS-1$
        }
        // If no token was found, as with an empty string, or the first lookup threw, the whole
        // string is looked up once more as a single name. If a later lookup or cast threw after
        // the first lookup succeeded, that first file is returned without attachments.
        if(result == null)
        {
            return RemoteFileSystem.getRemoteFile(filename, depth);
        }
        return result;

    }

    public RemoteFile getRemoteFile(RemoteFile file,
            int depth, boolean performMD5) {
        // Delegates directly, passing depth and the MD5 flag through unchanged.
        return RemoteFileSystem.getRemoteFile(file, depth, performMD5);
    }

    /**
     * No-op.
     */
    public void dumpInfo() {}

    /**
     * No-op.
     */
    public void dumpServerInfo() {}

    /**
     * Returns the JDBC data sources as pairs of name and maximum
     * connection pool size.
     *
     * @return String[] current data source sizes
     */
    public Object[] getDataSources() {
        // Returns the cached pairs after the first call. The result alternates name and maximum
        // pool size, for example ['jdbc/A', '10', 'jdbc/B', '20']. A size can be null when no
        // maximum was found for that source.
        if ( dataSourceSizes_ != null ) {
            return dataSourceSizes_;
        }

        final String METHOD = "getDataSources";
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        }
        ObjectName dataSrcObjs[] = jmx.getMBeanServerConfigObjects("DataSource");
        ObjectName was40DataSrcObjs[] = jmx.getMBeanServerConfigObjects("WAS40DataSource");

        ArrayList resultList = new ArrayList();
        for (int i=0; i<dataSrcObjs.length; i++) {
            if (dataSrcObjs[i] != null) {
                // For regular data sources, the name or JNDI name from the attributes is used,
                // with the display name key of the object name as the fallback. A source with
                // neither is skipped.
                String size[] = getDBPoolSize(dataSrcObjs[i]);
                if (size[0] == null) {
                    size[0] =
                       dataSrcObjs[i].getKeyProperty("_Websphere_Config_Data_Display_Name");
                }
                if (size[0] != null) {
                    resultList.add(size[0]);
                    resultList.add(size[1]);
                }
            }
        }
        for (int i=0; i<was40DataSrcObjs.length; i++) {
            if (was40DataSrcObjs[i] != null) {
                // For WAS40 data sources the preference is reversed: the display name key is used
                // first, and the attribute name only when that key is absent. A source whose
                // attributes gave no name is skipped even if it has a display name.
                String size[] = getDBPoolSize(was40DataSrcObjs[i]);
                if (size[0] != null) {
                    // Prefer the display name for WAS40 data sources
                    String nm = was40DataSrcObjs[i].getKeyProperty(
                        "_Websphere_Config_Data_Display_Name");
                    if (nm != null) {
                        resultList.add(nm);
                    } else {
                        resultList.add(size[0]);
                    }
                    resultList.add(size[1]);
                }
            }
        }

        // The array is stored in the cache, so every later call returns this same array.
        String result[] = new String[resultList.size()];
        resultList.toArray(result);
        dataSourceSizes_ = result;
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD );
        }
        return result;
    }

    /**
     * Returns combination of string array holding the data source name
     * or jndi name and the size of its connection pool.
     *
     * @param dataSrcObj ObjectName holding information about data source
     * @return String[] size data source size
     */
    private String[] getDBPoolSize(ObjectName dataSrcObj) {
        // Slot 0 holds the name and slot 1 the maximum connection count as text. Both 'name' and
        // 'jndiName' write slot 0, so whichever comes later in the attribute list wins. A null
        // object leaves both slots null. A failed JMX read keeps whatever was filled before the
        // failure.
        String size[] = new String[2]; //index 0 is the jndi name and index 1 is the size of connection pool.
        if(dataSrcObj == null)
            return size;

        final String METHOD = "getDBPoolSize";
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        }
        try {
            AttributeList attList = jmx.getConfigObjAttributes(dataSrcObj, null);
            if (attList != null) {
                for (Iterator iter= attList.iterator(); iter.hasNext();) {
                    Attribute att = (Attribute) iter.next();
                    if (att == null) continue;
                    String attName = att.getName();
                    if (attName != null) {
                        // The connectionPool attribute is a nested list. The first maxConnections
                        // or maximumPoolSize entry found sets the size and ends the inner loop,
                        // and a null value is recorded as '0'.
                        if (attName.equalsIgnoreCase("connectionPool")) {
                            AttributeList connList = (AttributeList) att.getValue();
                            for (Iterator connIter= connList.iterator(); connIter.hasNext();) {
                                final Attribute connAtt = (Attribute)connIter.next();
                                final String connAttName = connAtt.getName();
                                if (connAttName != null &&
                                    (connAttName.equalsIgnoreCase("maxConnections") ||
                                    /*
                                     * Alternate property name for the
                                     * maximum pool size
                                     */
                                    connAttName.equalsIgnoreCase("maximumPoolSize"))) {
                                    Integer maxConnVal = (Integer) connAtt.getValue();
                                    if (maxConnVal != null) {
                                        size[1] = maxConnVal.toString();
                                    }
                                    else
                                        size[1] = "0";
                                    break;
                                }
                            }
                        }
                        else if (attName.equalsIgnoreCase("name")) {
                            size[0] = (String)(att.getValue());
                        }
                        else if (attName.equalsIgnoreCase("jndiName")) {
                            size[0] = (String)(att.getValue());
                        }
                    }
                }
            }
        } catch (Exception exc) {
        	TRC_LOGGER.exception( LogLevel.ERROR, this, "getDBPoolSize", exc );
        }
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD );
        }
        return size;
    } 

    /**
     * Numer of connect Pools also called as data sources per application.
     *
     * @return int number of connection pools
     */
    public int getNumberOfConnectionPools() {

        // -1 means not yet counted; after the first call the cached sum is returned.
        if ( connPoolSize_ != -1 ) {
            return connPoolSize_;
        }

        final String METHOD = "getNumberOfConnectionPools";
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        }
        ObjectName dataSrcObjs[] = jmx.getMBeanObjects("DataSource");
        ObjectName was40DataSrcObjs[] = jmx.getMBeanObjects("WAS40DataSource");
        // Counts objects of both types together; for example, 3 DataSource and 1 WAS40DataSource
        // MBeans give 4.
        int result = dataSrcObjs.length + was40DataSrcObjs.length;
        connPoolSize_ = result;
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, result );
        }
        return result;
    }

    /**
     * Numer of enterprise applications on the application server
     *
     * @return int number of applications
     */
    public int getNumberOfEARs() {
        final String METHOD = "getNumberOfEARs";
        int size = 0;
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        }
        try {
            // Counts the entries in the deployed application set. Any failure, including a null
            // set, leaves the count at 0.
            Set libSet = jmx.getDeployedApplications();
            size = libSet.size();
        } catch(Exception e) {
            TRC_LOGGER.exception( LogLevel.ERROR, this, "getNumberOfEARs - ", e );
        }
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, size );
        }
        return size;
    }

    /**
     * Number of enterprise java beans
     *
     * @return int number of EJBs
     */
    public int getNumberOfEJBs() {
        final String METHOD = "getNumberOfEJBs";
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        }
        int size = 0;
        // Reads the Server MBean's deployedObjects attribute as a string array and counts entries
        // containing 'TYPE=EJBMODULE' in any letter case. An entry such as
        // '...,type=EJBModule,...' counts once, and a null array adds nothing.
        AttributeList attList = jmx.getAttributes("Server",
                                                  new String[] { "deployedObjects" },
                                                   true);
        for (Iterator iter= attList.iterator(); iter.hasNext();) {
            Attribute att = (Attribute) iter.next();
            String attVals[] = (String[]) att.getValue();
            if (attVals != null) {
                for(int k=0; k<attVals.length; k++) {
                    if (attVals[k].toUpperCase().indexOf("TYPE=EJBMODULE") != -1) {
                        size++;
                    }
                }
            }
        }
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD );
        }
        return size;
    }

    /**
     * Retrieves size of WebContainer ThreadPool from Websphere
     *
     * @return int size of web thread pool
     */
    public int getWebContainerPoolSize()
    {
        final String METHOD = "getWebContainerPoolSize";
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        }
        int size = 0;

        try {
            // Reads the configured maximum of the web container's thread pool. Any failure in the
            // call chain, such as a missing configuration, is traced and gives 0.
            size = webContainer.getConfiguration().getThreadPool().
               getValueMaximumSize();
            if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
            {
                TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, size );
            }
            return size;
        } catch (Exception ignore) {
        	TRC_LOGGER.exception( LogLevel.ERROR, this, "getWebContainerPoolSize", ignore );
            if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
            {
                TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, 0 );
            }
            return 0;
        }
    }

    /**
     * Returns ORB thread pool size
     *
     * @return int orb pool size
     */
    public int getOrbPoolSize() {
        final String METHOD = "getOrbPoolSize";
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        }
        int result = 0;
        // Reads only thread pool MBeans whose name key equals 'ORB.thread.pool', ignoring case. If
        // several match, the last one read sets the result. The result stays 0 when none matches
        // or the value is null.
        ObjectName mbeanObjs[] = jmx.getMBeanObjects("ThreadPool");
        for (int i=0; i<mbeanObjs.length; i++) {
            String prop =
                  mbeanObjs[i].getKeyProperty("name");
            if (prop != null && prop.equalsIgnoreCase("ORB.thread.pool")) {
                AttributeList attList = jmx.getAttributes(mbeanObjs[i],
                                           new String[] { "maximumSize" }, true);
                if (attList.size() > 0) {
                    Integer temp = (Integer) ((Attribute) attList.get(0)).getValue();
                    if (temp != null)
                        result = temp.intValue();
                }
            }
        }
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD );
        }
        return result;
    }

    /**
     * Number of web modules deployed on the server.
     *
     * @return int number of servlets
     */
    public int getNumberOfServlets() {
        final String METHOD = "getNumberOfServlets";
        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.entry( LogLevel.DEBUG_MID, this, METHOD );
        }
        int size = 0;
        int i=0;
        // Uses the same deployedObjects scan as getNumberOfEJBs, but counts entries containing
        // 'TYPE=WEBMODULE' in any letter case.
        AttributeList attList = jmx.getAttributes("Server",
                                                  new String[] { "deployedObjects" },
                                                   true);
        for (Iterator iter= attList.iterator(); iter.hasNext();) {
            Attribute att = (Attribute) iter.next();
            String attVals[] = (String[]) att.getValue();
            if (attVals != null) {
                for(int k=0; k<attVals.length; k++) {
                    if (attVals[k].toUpperCase().indexOf("TYPE=WEBMODULE") != -1) {
                        size++;
                    }
                }
            }
            i++;
        }

        if ( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) )
        {
            TRC_LOGGER.exit( LogLevel.DEBUG_MID, this, METHOD, size );
        }
        return size;
    }

    /**
     * Returns edition of the application server if it can be found from the
     * application server.
     *
     * @return String edition of product
     */
    public String getProductEdition() {

        // Cached after the first call. The result is 'AE' when the server version text contains
        // 'Enterprise', matched case-sensitively, and empty otherwise. A null version value is
        // cached as null, so that case is retried on the next call.
        if ( prodEdition_ != null ) {
            return prodEdition_;
        }

        String result = "";
        AttributeList attList = jmx.getAttributes("Server",
                                                  new String[] { "serverVersion" },
                                                   false);
        Iterator iter= attList.iterator();
        if (iter.hasNext()) {
            Attribute att = (Attribute) iter.next();
            result = (String) att.getValue();
        }

        if (result != null) {
            if (result.indexOf("Enterprise") != -1)
                 result = "AE";
            else result = "";
        }

        prodEdition_ = result;

        return result;
    }

    /**
     * Returns name of the product
     *
     * @return String product name
     */
    public String getProductName() {

	    if ( prodName_ != null ) {
		    return prodName_;
	    }

        // The product name is a fixed string, set once and cached.
        prodName_ = "IBM WebSphere Application Server";

        return prodName_;
    }

    /**
     * Returns version of the product
     *
     * @return String product version
     */
    public String getProductVersion() {

	    if ( prodVersion_ != null ) {
		    return prodVersion_;
	    }
        String tresult = null;
        try {
            String result = null;
            AttributeList attList = jmx.getAttributes("Server",
                                                      new String[] { "serverVersion" },
                                                       false);
            Iterator iter= attList.iterator();
            if (iter.hasNext()) {
                Attribute att = (Attribute) iter.next();
                result = (String) att.getValue();
            }

            if (result != null) {
                StringTokenizer tokenizer = new StringTokenizer(result,"\n");
                while (tokenizer.hasMoreTokens() && tresult == null) {
                    String str = tokenizer.nextToken().toString();

                    if (str.startsWith("Installed Product") )
                        {
                            // If fewer than two lines follow the header, nextToken throws. The
                            // exception is traced and the file fallback below is used.
                            tokenizer.nextToken();
                            if (tokenizer.nextToken().toString().toUpperCase().indexOf("IBM WEBSPHERE APPLICATION SERVER") > -1)
                                {
                                    while (tokenizer.hasMoreTokens() && tresult == null) {
                                        String ver = tokenizer.nextToken().toString();
                                        if (ver.toUpperCase().indexOf("VERSION") > -1) {
                                            StringTokenizer st = new StringTokenizer(ver," ");
                                            st.nextToken() ;
                                            String ver_str = st.nextToken().toString();
                                            tresult = ver_str;
                                            break;
                                        }
                                    }
                                }
                        }
                }
            }
        } catch (Exception e) {
		TRC_LOGGER.exception( LogLevel.ERROR, this,  "Error while issuing JMX Attribute - " , e );
        }

        // Fallback: the version is read from the WAS.product XML file in was.version.dir, or in
        // <was.install.root>/properties/version when that property is unset. If that also yields
        // null, '6.0' is used. The chosen value is cached.
        if(tresult == null || tresult.length() == 0) {
            // Error on retrieval of product information
            // set it to a default value

            // Read the version from the WAS.product file
            String file = System.getProperty("was.version.dir");
            if(file == null) {
                file = System.getProperty("was.install.root") +
                    File.separator + "properties" + File.separator +
                    "version";
            }

            file = file + File.separator + "WAS.product";
            XMLWasUtil xmlver = new XMLWasUtil(file, "version");
            tresult = xmlver.getVersion();
            if(tresult == null) {
                tresult = "6.0";
            }
        }

        prodVersion_ = tresult;

        return tresult;
    }

    /**
     * If available, returns the startup directory of the application
     * server
     *
     * @return String startup directory
     */
    public String getStartupDirectory() {
        if ( startupDir_ != null ) {
            return startupDir_;
        }

        // Cached from user.dir, the JVM's working directory. A null property leaves the cache
        // empty, so the property is read again on the next call.
        startupDir_ = System.getProperty("user.dir");

        return startupDir_;
    }

    /**
     * Returns list of transport information such as Host name,
     * Port and the transport used such as <tt>http/https</tt>
     *
     * @return Transport[] array transport information
     */
    public synchronized Transport[] getTrasportArray() {

	    // Synchronized and cached: the first non-empty array is kept for the life of this object.
	    // getTransports is tried first, and its list is copied element by element.
	    if ( transportsArr_ != null ) {
		    return transportsArr_;
	    }

        ArrayList transportList = getTransports();
        if ( transportList != null && transportList.size() != 0 ) {
            int size = transportList.size();
            Transport transports[] = new Transport[size];
            Iterator iter = transportList.iterator();
            int i = 0;
            while(iter.hasNext()) {
                transports[i] = (Transport) iter.next();
                i++;
            }
            transportsArr_ = transports;
        }

        // If the main pass found nothing, this falls back to the transports_ field, which
        // getTransports fills indirectly through getTransports_5 when its own set is empty. If
        // both are empty, null is returned and the next call tries again.
        if ( ( transportsArr_ == null || transportsArr_.length <= 0  ) &&
             ( transports_ != null && transports_.size() > 0 ) ) {
            int size1 = transports_.size();
            Transport transports1[] = new Transport[size1];
            Iterator iter1 = transports_.iterator();
            int j = 0;
            while(iter1.hasNext()) {
                transports1[j] = (Transport) iter1.next();
                j++;
            }
            transportsArr_ = transports1;
       }
       return transportsArr_;
    }

    /**
     * Decides from a configuration id whether an object belongs to this server. The part before
     * '|' is split on '/', so 'cells/cellA/nodes/nodeB/servers/server1|server.xml#X' gives [cells,
     * cellA, nodes, nodeB, servers, server1]. The cell and node at indexes 1 and 3 must match. If
     * a sixth segment exists, it must equal this process name. A node-level id such as
     * 'cells/cellA/nodes/nodeB|node.xml' matches any process on that node.
     */
    private synchronized boolean isTransIdApplicable (ObjectName on) {
        // General filter based on cell, node
        // Then more filters are applied by caller for ND vs standalone
        boolean appliesToThisServer = false;
        // Names are fetched from JMX on first use and cached in fields that getTransports also
        // reads.
        if (processName == null) {
            processName = jmx.getProcessName();
        }
        if (cellName == null) {
            cellName = jmx.getCellName();
        }
        if (nodeName == null) {
            nodeName = jmx.getNodeName();
        }
        String transId = on.getKeyProperty("_Websphere_Config_Data_Id");
        int index = transId.indexOf("|");
        String sxml = transId.substring(0,index);
        String[] parsed_sxml = sxml.split("/");
        if ((parsed_sxml.length >= 4) &&
            (parsed_sxml[1].equals(cellName)) &&
            (parsed_sxml[3].equals(nodeName)) )  {
            // this matches the filters supplied earlier
            appliesToThisServer = true;
            // further filtering not dependent on deployment type (i.e. ND vs. standalone)
            if ((parsed_sxml.length >= 6) &&
                (!parsed_sxml[5].equals(processName)) ) {
                appliesToThisServer = false;
            }
        }
        return appliesToThisServer;
    }
    
    /**
     * Returns list of transport information such as Host name, Port and the
     * transport used such as <tt>http/https</tt>
     * 
     * @return ArrayList transport list
     */
    public synchronized ArrayList getTransports() {
        // Works in two passes. The first collects the names of TCP inbound channel endpoints whose
        // thread pool is the web container pool. The second reads host and port for those
        // endpoints from this server's ServerEntry. The list is rebuilt on every call, and
        // duplicates are dropped through a HashSet of TransportImpl.
        final String METHOD = "getTransports";

        Vector ename = new Vector();
        // This local list shadows the transports_ field; that field is changed only by
        // getTransports_5.
        ArrayList transports_ = new ArrayList();
        HashSet set = new HashSet();

        try {
            ObjectName tranConfObjs[] = jmx
                    .getMBeanServerConfigObjects("TCPInboundChannel");

            if (tranConfObjs != null && tranConfObjs.length > 0) {
                boolean serverfound = false;
                for (int i = 0; i < tranConfObjs.length; i++) {
                    if (tranConfObjs[i] != null) {
                        String transType = tranConfObjs[i]
                                .getKeyProperty("_Websphere_Config_Data_Type");
                        boolean appliesToThisServer = isTransIdApplicable(tranConfObjs[i]);
                        // Once a matching channel has been seen, the first non-matching one ends
                        // the scan. Matching channels are therefore read as one contiguous run in
                        // the order returned.
                        if (appliesToThisServer == false && serverfound)
                            break;

                        if (appliesToThisServer) {
                            serverfound = true;
                            if (transType != null) {
                                AttributeList attList = jmx
                                        .getConfigObjAttributes(tranConfObjs[i],
                                                null);

                                if (attList != null) {
                                    // Within one channel's attributes, the endpoint name and the
                                    // thread pool may come in either order. webcontainer stays set
                                    // until an endpoint name is also known, and then that name is
                                    // recorded once.
                                    boolean webcontainer = false;
                                    String en = null;
                                    for (Iterator iter = attList.iterator(); iter
                                            .hasNext();) {
                                        Attribute attr = (Attribute) iter
                                                .next();
                                        String attName = attr.getName();
                                        Object attVal = attr.getValue();
                                        // Determine whether the end point is a web
                                        // container thread based or not based on the
                                        // Threadpool to which the end point is
                                        // associated with.
                                        if (attVal != null && attName != null) {
                                            if (attName
                                                    .equalsIgnoreCase("endPointName"))
                                                en = (String) attVal;
                                            else if (attName
                                                    .equalsIgnoreCase("threadPool")) {
                                                // A thread pool whose display name is exactly
                                                // 'WebContainer' marks the channel as web-container
                                                // based.
                                                ObjectName on = (ObjectName) attVal;
                                                if (on
                                                        .getKeyProperty(
                                                                "_Websphere_Config_Data_Display_Name")
                                                        .equals("WebContainer"))
                                                    webcontainer = true;
                                            }

                                            if (webcontainer) {
                                                if (en != null) {
                                                    ename.add(en);
                                                    webcontainer = false;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Check to see if WCEndpoint is a member
                // of the ServerEntry, then make get the
                // address from the serverEntry
                tranConfObjs = jmx.getMBeanConfigObjects("ServerEntry");
                if (tranConfObjs != null && tranConfObjs.length > 0) {
                    boolean serverflag = false;
                    for (int i = 0; i < tranConfObjs.length; i++) {
                        // Checked at the start of each following entry: once an entry for this
                        // process has been read and the set holds at least one transport, the set
                        // is returned at once, without reading later entries.
                        if (serverflag) {
                            if (set.size() > 0) {
                                transports_.clear();
                                transports_.addAll(set);
                                return transports_;
                            }
                        }
                        if (tranConfObjs[i] != null) {
                            String transType = tranConfObjs[i]
                                    .getKeyProperty("_Websphere_Config_Data_Type");
                            if (transType != null
                                    && isTransIdApplicable(tranConfObjs[i])) {
                                AttributeList attList = jmx
                                        .getConfigObjAttributes(tranConfObjs[i],
                                                null);
                                if (attList != null) {
                                    for (Iterator iter = attList.iterator(); iter
                                            .hasNext();) {
                                        Attribute attr = (Attribute) iter.next();
                                        String attName = attr.getName();
                                        Object attVal = attr.getValue();
                                        boolean wcflag = false;

                                        if (attVal != null && attName != null) {
                                            // An entry for another server name ends its attribute
                                            // scan at once, while an entry for this process sets
                                            // serverflag. Attributes read before serverName, such
                                            // as specialEndpoints, have already been processed
                                            // either way.
                                            if (attName
                                                    .equalsIgnoreCase("serverName")) {
                                                if (attVal != null)
                                                    if (((String) attVal)
                                                            .equals(processName)) {
                                                        serverflag = true;
                                                    } else {
                                                        wcflag = false;
                                                        break;
                                                    }
                                            }

                                            else if (attName
                                                    .equalsIgnoreCase("specialEndpoints")) {
                                                // specialEndpoints is a list of attribute lists, one
                                                // per endpoint, each holding an endPointName and an
                                                // endPoint address.
                                                ArrayList subList = (ArrayList) attVal;
                                                Iterator subiter = subList
                                                        .iterator();
                                                while (subiter.hasNext()) {
                                                    AttributeList subattrl = (AttributeList) subiter
                                                            .next();
                                                    String host = null;
                                                    String scheme = null;
                                                    int port = 0;
                                                    Iterator siter = subattrl
                                                            .iterator();
                                                    while (siter.hasNext()) {
                                                        Attribute subattr = (Attribute) siter
                                                                .next();
                                                        String subattName = subattr
                                                                .getName();
                                                        Object subattVal = subattr
                                                                .getValue();

                                                        // An endpoint counts only if its name was collected
                                                        // in the first pass. Names ending in 'secure' get
                                                        // https and all others get http, so 'X_secure' gives
                                                        // https and 'X' gives http.
                                                        if (subattName
                                                                .equalsIgnoreCase("endPointName")) {
                                                            // Check to see if
                                                            // the end point is
                                                            // a member of 'WC'
                                                            // thread pool.
                                                            // then get the transport
                                                            // information.
                                                            if (ename
                                                                    .contains((String) subattVal))
                                                                wcflag = true;

                                                            if (((String) subattVal)
                                                                    .endsWith("secure"))
                                                                scheme = "https";
                                                            else
                                                                scheme = "http";
                                                        } else if (subattName
                                                                .equalsIgnoreCase("endPoint")) {
                                                            AttributeList addList = (AttributeList) subattVal;
                                                            for (Iterator aiter = addList
                                                                    .iterator(); aiter
                                                                    .hasNext();) {
                                                                Attribute addAtt = (Attribute) aiter
                                                                        .next();
                                                                String addName = addAtt
                                                                        .getName();
                                                                if (addName != null) {
                                                                    if (addName
                                                                            .equalsIgnoreCase("host")) {
                                                                        // A null host becomes 'localhost'. A null port
                                                                        // leaves the port at 0.
                                                                        String hostVal = (String) addAtt
                                                                                .getValue();
                                                                        if (hostVal != null)
                                                                            host = hostVal;
                                                                        else
                                                                            host = "localhost";
                                                                    } else if (addName
                                                                            .equalsIgnoreCase("port")) {
                                                                        Integer portStr = (Integer) addAtt
                                                                                .getValue();
                                                                        if (portStr != null) {
                                                                            port = portStr
                                                                                    .intValue();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Emits a transport as soon as host, scheme and the
                                                        // web container flag are all known, then clears
                                                        // them. For example, endpoint 'X_secure' from the
                                                        // first-pass list, with host 'h1' and port 9443,
                                                        // adds https h1:9443.
                                                        if (host != null
                                                                && scheme != null
                                                                && wcflag) {
                                                            TransportImpl trs = new TransportImpl(
                                                                    host, port,
                                                                    scheme);
                                                            if (set
                                                                    .contains(trs) == false)
                                                                set.add(trs);

                                                            host = null;
                                                            scheme = null;
                                                            port = 0;
                                                            wcflag = false;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exc) {
        	// Not logged: this method can be called before the connection
        	// settings are initialized, and the exception would be logged
        	// again by the subsequent attempt.
        }
        // A failure ends the scan without logging, and whatever was collected is returned. When
        // nothing was collected, getTransports_5 runs. Its list is not returned here, but it fills
        // the transports_ field that getTrasportArray falls back on.
        transports_.clear();
        transports_.addAll(set);
        if (set.size() == 0) {
           getTransports_5();
        }
        return transports_;
    }
    
    /**
     * Stops server.
     * During level change from or to off (Level 0) the server need to be
     * stopped so that data collection can inserted into the invocation
     * sequence.
     *
     * @param  levelChange boolean set to true is stop requested due to level change
     */
    public void stopServer(boolean levelChange) {
        // Native bindings are released only for a level change; a call with false does nothing.
        if ( levelChange ) {
            // Release bindings
            ProbeSystem.stopNative();
        }
    }

    /**
     * Retrieves peformance summary from the data collector
     * pmi module.
     *
     * @return PerfSummary performance summary
     */
    public PerfSummary getPerfSummary(boolean populate) {
        // Delegates to the monitoring adapter, returning null when no adapter is set.
        if ( pmiAdapter != null ) {
            return pmiAdapter.getPerfSummary(populate);
        }
        return null;
    }

    /**
     * During transaction processing, retrieves the identified url and
     * its associated performance information from pmi (Performance Monitoring Interface).
     *
     * @return PerfSnapshot url and perf information
     */
    public PerfSnapshot getPerfSnapshot() {
        if ( pmiAdapter != null ) {
            return pmiAdapter.getPerfSnapShot();
        }
        return null;
    }

    /**
     * Absorbs PMI implementation on WebSphere
     * @return Monitoring component for Muve/PMI
     */
    public MonitoringFacade getMonitoringFacade() {
        // Returns the same adapter that backs the perf getters, or null when none is set.
        return pmiAdapter;
    }

    /**
     * Returns the application server summary: product information,
     * startup directory, module counts, connection pools and transports.
     *
     * @return AppServerInfo application server summary
     */
    public synchronized AppServerInfo getAppServerInfo() {
        long startTime  = System.currentTimeMillis();

        // Builds a fresh summary on each call from the individual getters. Product data, the
        // connection pool count and the transports come from caches after the first call, while
        // module counts are read again from JMX each time. The method is synchronized, like
        // getTrasportArray, so two summaries are never built at once.
        AppServerInfoImpl result = new AppServerInfoImpl();

        result.setProductName(getProductName());
        result.setProductEdition(getProductEdition());
        result.setProductVersion(getProductVersion());
        result.setStartupDirectory(getStartupDirectory());
        result.setNumberOfEARs(getNumberOfEARs());
        result.setNumberOfServlets(getNumberOfServlets());
        result.setNumberOfEJBs(getNumberOfEJBs());
        result.setNumberOfConnectionPools(getNumberOfConnectionPools());
        result.setTransports(getTrasportArray());
        return result;
    }

    /**
     * Retrieves all the thread pools and their maximum sizes by
     * querying the 'ThreadPool' MBeans.
     *
     * @return HashMap thread pool sie
     */
    public HashMap getThreadPoolSizes() {
        // Cached after the first call. Maps each thread pool MBean's name key to its maximum size.
        // If two MBeans share a name, the first one read is kept, and pools with no name or no
        // size are left out.
        if ( threadPoolSizes_ != null ) {
            return threadPoolSizes_;
        }
        HashMap result = new HashMap();
        ObjectName mbeanObjs[] = jmx.getMBeanObjects("ThreadPool");
        for (int i=0; i<mbeanObjs.length; i++) {
            String prop =
                  mbeanObjs[i].getKeyProperty("name");

            if (prop != null) {
                AttributeList attList = jmx.getAttributes(mbeanObjs[i],
                                           new String[] { "maximumSize" }, true);
                if (attList.size() > 0) {
                    Integer size = (Integer) ((Attribute) attList.get(0)).getValue();
                    if (size != null && !result.containsKey(prop))
                         result.put(prop, size);
                }
            }
        }
        threadPoolSizes_ = result;
        return result;
    }

    /**
     * Turn on or off enhanced data collection on the application server
     * (Oracle statements and Portal).
     *
     * @param flag set to true to turn on data collection
     */
    public void setProbeEnabled(boolean flag) {
        // Works in two steps. First, the JDBC driver statement class named below, if present, has
        // its static setProbeEnabled invoked reflectively, and any failure there is dropped
        // silently. Then Portal monitoring is switched to the same flag. Only a failure in the
        // Portal step is traced.
        try {
            // Turn on Oracle data collection
            try {
                Class oraStmtCl =
                    Class.forName("oracle.jdbc.driver.OracleStatement");

                final Method probeEnableMeth = oraStmtCl.getMethod("setProbeEnabled", new Class[]{boolean.class});
                probeEnableMeth.invoke(oraStmtCl, new Object[]{new Boolean(flag)});
            }
            catch (Throwable exc) {}

	     // Portal
	     PortalPmi.getInstance().setEnabled(flag);
        } catch ( Throwable ignore ) {
        	TRC_LOGGER.exception( LogLevel.ERROR, this,  "setProbeEnabled", ignore );
        }
    }

    /**
     * Get Application install root
     */
    public String getAppInstallRoot() {
        // Delegates to the JMX delegate.
        return jmx.getAppInstallRoot();
    }

    /**
     * Accepts a message and discards it.
     */
    private void logMessage(String msg) {
    }

    /**
     * Calls each getter once in sequence. Because logMessage discards its text, the lasting
     * effects are the getters' own caching and tracing, and stopServer(false) does nothing.
     */
    private void testMethod() {
        logMessage("Admin Server Name: " + getAdminServerName());
        logMessage("AppSever Name: " + getAppServerName());

        // Admin service
        if (adminService == null)
            logMessage("Admin Service null");

        // Web Container
        if (webContainer == null)
            logMessage("webContainer Service null");
        else if (webContainer.getConfiguration() == null)
            logMessage("webContainer.getConfiguration() Service null");
        else if (webContainer.getConfiguration().getServer() == null)
            logMessage("Server is null");

        getStartupDirectory();
        getWebContainerPoolSize();

        getAdminServerName();
        getAppServerName();
        getNumberOfEARs();
        getNumberOfEJBs();
        getNumberOfServlets();
        getProductEdition();
        getProductName();
        getProductVersion();
        getDataSources();
        getNumberOfConnectionPools();
        getOrbPoolSize();
        stopServer(false);
        getAdminServerPort();
        getTransports();
        getRootBinaries(15);
    }

    /**
     * Get the ID of the current user who invoked this servlet
     * @param req the HttpServletRequest which the servlet handles
     */
    public String getUserId(HttpServletRequest req) {
        // No user identity is extracted; every request yields null.
        return null;
    }

    /**
     * Get configuration information of the server
     */
    public Set getServerConfigInfo() {
        // Builds <server.root>/config/cells/<cell>/nodes/<node>/servers/<server>, turning forward
        // slashes into the platform separator. For example, root '/opt/prof' with cellA, nodeB and
        // server1 gives '/opt/prof/config/cells/cellA/nodes/nodeB/servers/server1'. The base class
        // then lists the files there.
        String serverRoot = System.getProperty("server.root");
        String cellName = adminService.getCellName();
        String nodeName = adminService.getNodeName();
        String serverName = adminService.getProcessName();

        serverRoot = serverRoot.replace('/', File.separatorChar);

        String serverCfgFileDir = serverRoot + File.separator +
                              "config" + File.separator +
                              "cells" + File.separator +
                              cellName + File.separator +
                              "nodes" + File.separator +
                              nodeName + File.separator +
                              "servers" + File.separator +
                              serverName;

        TRC_LOGGER.log( LogLevel.INFO, this,  "getServerConfigInfo", "server config dir: " + serverCfgFileDir );
        return super.getFilesInfo(serverCfgFileDir);
    }

    private ArrayList getTransports_5() {
        final String METHOD = " getTransports_5()";
        // Fallback scan of HTTPTransport configuration objects. A non-empty transports_ field is
        // returned as it is, so the scan repeats until it finds something. Otherwise a new list
        // replaces the field and is filled from a HashSet, which drops duplicate transports.
        if ( transports_ != null && transports_.size() > 0 ) {
            return transports_;
        }

        transports_ = new ArrayList();
        HashSet set = new HashSet();
        try {
            ObjectName tranConfObjs[] = jmx.getMBeanServerConfigObjects("Transport");
            if (tranConfObjs != null && tranConfObjs.length > 0) {
                for (int i=0; i<tranConfObjs.length; i++) {
                    if (tranConfObjs[i] != null) {
                        final String transType =
                             tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");

                        if (transType != null &&
                            transType.equalsIgnoreCase("HTTPTransport") ) {
                            AttributeList attList =
                                jmx.getConfigObjAttributes(tranConfObjs[i], null);
                            if (attList != null) {
                                String host = null;
                                String scheme = null;
                                int port = 0;
                                for (Iterator iter= attList.iterator(); iter.hasNext();) {
                                    Attribute attr = (Attribute) iter.next();
                                    final String attName = attr.getName();
                                    Object attVal = attr.getValue();
                                    if (attVal != null && attName != null) {
                                        // sslEnabled decides the scheme, and the nested address
                                        // list supplies host and port.
                                        if (attName.equalsIgnoreCase("sslEnabled")) {
                                            final boolean sslEnabled = ((Boolean)attVal).booleanValue();
                                            if (sslEnabled)
                                                scheme = "https";
                                            else
                                                scheme = "http";
                                        }
                                        else if (attName.equalsIgnoreCase("address")) {
                                            AttributeList addList =
                                                 (AttributeList) attVal;
                                            for (Iterator aiter= addList.iterator();
                                                     aiter.hasNext();) {
                                                Attribute addAtt =
                                                  (Attribute) aiter.next();
                                                final String addName = addAtt.getName();
                                                if (addName != null) {
                                                    if (addName.equalsIgnoreCase("host")) {
                                                        final String hostVal = (String) addAtt.getValue();

                                                        // An empty host becomes '*', and a null host becomes
                                                        // the name from getAdminServerName. For example,
                                                        // host '' with port 9080 and SSL off gives http
                                                        // *:9080.
                                                        if (hostVal != null) {
                                                            host = hostVal;
                                                            if (host.length() == 0) host = "*";
                                                        }
                                                        else {
                                                            host = getAdminServerName();
                                                        }
                                                    }
                                                    else if (addName.equalsIgnoreCase("port")) {
                                                        final Integer portStr = (Integer) addAtt.getValue();
                                                        if (portStr != null) {
                                                            port = portStr.intValue();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // A transport is kept only when both a host and a scheme were
                                // seen; a missing port stays 0.
                                if (host != null && scheme != null) {
                                    TransportImpl trs = new TransportImpl(host, port, scheme);
                                    TRC_LOGGER.log( LogLevel.INFO,  this, " getTransports_5()", "Transport information found: " +
                                                          host + " " + port + " " + scheme);
                                    if (set.contains(trs) == false) set.add(trs);
                                }
                            }
                        }
                    }
                }
            } else {
                // Logged when no Transport configuration objects exist at all. The field is then
                // left as an empty list.
                TRC_LOGGER.log( LogLevel.INFO, this, " getTransports_5()", "Could not get Transport configuration object - please ask customer to double check WAS configuration");
            }
        } catch (Exception exc) {
        	TRC_LOGGER.exception( LogLevel.ERROR, this, " getTransports_5()", exc );
        }

        transports_.clear();
        transports_.addAll(set);
        return transports_;
    }

    public void notify(int notification,
              Object [] newVal,Object [] oldVal) {
        // Only notification 1001 is handled: its first new value, an Integer, is passed to the
        // monitoring adapter's level setter. A null newVal array is ignored, as are all other
        // codes.
        switch (notification) {
            case 1001:

                       if(newVal == null)
                          return;

                       if (pmiAdapter != null) {
                           pmiAdapter.setInstLevelBasedonMODLevel(
                              (Integer) newVal[0]);
                       }

                 break;
        }
    }

    //
    // Class.forName compatibility
    //

    static Class loadClass(final String className) {
        // Turns a ClassNotFoundException into NoClassDefFoundError, which is unchecked, so callers
        // have no checked exception to handle. getAppServerName uses this to load java.io.File
        // once.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
