/*
 * Gives the data collector one shared way into WebSphere administration: a lazily built singleton
 * that reads process, cell and node identity from the local AdminService, then on first real use
 * connects an AdminClient, a ConfigService and the Perf MBean. Runtime work (MBean queries,
 * attribute reads, operation invocations, PMI statistics and instrumentation levels) goes to the
 * JMX engine's MBeanServer, mostly inside CynAction wrappers. Configuration work goes to the
 * ConfigService with one shared Session. Most public methods call initialize() while
 * isInitialized_ is false, so callers need no setup order, and failures are logged and turned into
 * null, empty arrays, empty lists or false.
 */
package com.welnomex.ws6;

import com.welnomex.was.JMXDelegateBase;
import com.ibm.CORBA.iiop.ORB;
import com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JMXEngine;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigDataId;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.management.repository.ConfigRepository;
import com.ibm.websphere.management.repository.ConfigRepositoryFactory;
import com.ibm.websphere.management.repository.DocumentContentSource;
import com.ibm.websphere.models.config.appdeployment.ApplicationDeployment;
import com.ibm.websphere.pmi.stat.MBeanLevelSpec;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import com.ibm.websphere.pmi.stat.WSStats;
import com.ibm.ws.orb.GlobalORBFactory;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * This class interfaces to WebSphere using JMX. 
 */
public class JMXDelegate extends JMXDelegateBase {

    public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor\n\n5724-L62\n\n(C) Copyright Sample Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n@(#)77   1.17.1.1   ppe.probe_ws/src/java/com/welnomex/ws6/JMXDelegate.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 11/4/08 11:57:20\n";
    public static final String ID = "@(#)77 1.17.1.1 ppe.probe_ws/src/java/com/welnomex/ws6/JMXDelegate.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 11/4/08 11:57:20";
	public static final String MAINT = "@(#) PK16656,PK48702,178721,PK54561,PK69184";

    /**
     * MSG_LOGGER is built from MSGS_COMPONENT and DATACOLLECTOR_MSGS and receives the CYND message
     * keys used below; TRC_LOGGER, built from TRACE_COMPONENT, carries the entry, exit and
     * exception trace.
     */
    public static final String MSGS_COMPONENT = "CYN.msg.datacollector.JMXDelegate";
    public static final String TRACE_COMPONENT = "CYN.trc.datacollector.JMXDelegate";
    public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages"; //$NON-NLS-1$

    //initialize new MsgLogger and TraceLogger
    public static final IExtendedLogger MSG_LOGGER = com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);
    public static final IExtendedLogger TRC_LOGGER = com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil.getTraceLogger(TRACE_COMPONENT);

    private boolean debug_ = true;
    private static volatile JMXDelegate instance_;
    /**
     * adminService_ is taken from the local process in the constructor, while adminClient_ and
     * configService_ are filled only by initialize(). For a managed process configService_ is a
     * proxy over adminClient_, so it stays null when the client could not be created.
     */
    private AdminService adminService_;
    private ConfigService configService_;
    private AdminClient adminClient_;
    /**
     * Both are set once in the constructor. A processType_ equal, ignoring case, to
     * UnManagedProcess selects the standalone paths in initializePerfMBean,
     * initializeConfigService, getDeploymentMgrRMIConn, getDeploymentMgrRMIHost and
     * getDeploymentMgrRMIPort.
     */
    private String processName_;
    private String processType_;
    /**
     * Guards the one-time setup in initialize(). It is set to true before initializePerfMBean runs
     * and cleared by reinitialize(). Public methods read it without a lock and then enter the
     * synchronized initialize(), which checks it again.
     */
    private boolean isInitialized_ = false;
    /**
     * -1 means the ORB bootstrap port has not been found yet; getAdminServerPort stores the first
     * port it reads here and returns it from then on.
     */
    private  int adminPort_ = -1;
    /**
     * CY_APP_EXT_DIR when that property is set and non-empty, otherwise user.install.root; it is
     * the base of appInstallRoot_.
     */
    private String  userInstallDir_ = null;
    private String cell_ = null;
    private String nodeName_ = null;
    /**
     * Built as <install dir>/installedApps/<cell>, so an install dir of /opt/app and cell c1 give
     * /opt/app/installedApps/c1.
     */
    private String appInstallRoot_ = null;
    /**
     * CORBA client settings shared by getUsername and getPassword; loadProperties fills it once,
     * on the first call of either.
     */
    private static Properties configprops = null;
    private Vector nopmi_datasource = new Vector();
    /**
     * The one config Session that every ConfigService call in this class passes; getSession hands
     * it out and main discards it at the end.
     */
    private Session session = new Session();
    /**
     * Name of the Perf MBean found by initializePerfMBean; setStatisticSet and setCustomSetString
     * do nothing while it is null.
     */
    private ObjectName perfOName_=null;
    /**
     * JMX engine server taken in the constructor; every runtime query and invoke in this class
     * goes through it.
     */
    private MBeanServer mbeanServer=null;
    /**
     * Cache for getClusterName; it stays null, and is looked up again on the next call, while the
     * lookup fails or yields null.
     */
    private String clusterName_ = null;



    static String validateURL(String urlString) {

        final String METHOD = "validateURL";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, JMXDelegate.class.getName(),
                    METHOD, urlString);

        StringBuffer urlStr = new StringBuffer();

        int index = 0;

        for (int i = urlString.indexOf(':', index) + 1; i < urlString.length(); ++i) {
            // Skip the slashes that follow the scheme separator
            if (urlString.charAt(i) != '/' && urlString.charAt(i) != '\\') {
                index = i;
                break;
            }
        }

        // Make it into a correct URL
        urlStr.append("file:/");
        urlStr.append(urlString.substring(index));

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, JMXDelegate.class.getName(),
                    METHOD, urlStr);

        return urlStr.toString();

    }

    /**
     * Loads CORBA client settings from the file named by the com.ibm.CORBA.ConfigURL system
     * property into configprops, with both reads run through AccessController.doPrivileged. Errors
     * in opening or loading are caught and logged inside run(), so the second attempt, with the
     * URL rewritten by validateURL, happens only when something escapes run(), such as a failing
     * close() or a failure of doPrivileged itself.
     */
    private static void loadProperties() {

        final String METHOD = "loadProperties";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, JMXDelegate.class.getName(),
                    METHOD);

        final String propertiesURL = System.getProperty("com.ibm.CORBA.ConfigURL");
        String propertiesURL_retry = "";

        // Assigned before anything can fail, so after this call configprops is never null, and a
        // failed load is not retried because the getters only reload while it is null.
        configprops = new Properties();

        // Without the property the table stays empty, and both credential getters return null.
        if (propertiesURL == null) {
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                        JMXDelegate.class.getName(), METHOD);
            return;
        }

        try {
            com.ibm.ws.security.util.AccessController
            .doPrivileged(
                    new java.security.PrivilegedExceptionAction() {

                        public Object run() throws Exception {

                            InputStream inStream = null;
                            try {
                                URL propertiesLocation = new URL(propertiesURL);
                                inStream = propertiesLocation.openStream();
                                configprops.load(inStream);
                            }
                            catch (Exception e) {
                                TRC_LOGGER.exception(LogLevel.ERROR,
                                        JMXDelegate.class.getName(), METHOD, e);
                            }
                            finally {
                                if (inStream != null)
                                    inStream.close();
                            }
                            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                                TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                        JMXDelegate.class.getName(), METHOD);
                            return null;

                        }
                    });

            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, JMXDelegate.class.getName(),
                        METHOD);
            return;

        }
        catch (java.security.PrivilegedActionException pe) {
            TRC_LOGGER.exception(LogLevel.ERROR, JMXDelegate.class.getName(),
                    METHOD, pe);
            // The retry URL is derived from the same property, turned into file:/ form by
            // validateURL.
            propertiesURL_retry = validateURL(propertiesURL);
        }
        catch (Exception e) {
            TRC_LOGGER.exception(LogLevel.ERROR, JMXDelegate.class.getName(),
                    METHOD, e);
            propertiesURL_retry = validateURL(propertiesURL);
        }

        // Copied into a final local because the anonymous action below can only capture final
        // variables, and propertiesURL_retry is assigned in two catch blocks.
        final String retryURL = propertiesURL_retry;

        try {
            com.ibm.ws.security.util.AccessController
                    .doPrivileged(new java.security.PrivilegedExceptionAction() {

                        public Object run() throws Exception {

                            InputStream instream = null;
                            try {
                                URL url = new URL(retryURL);
                                instream = url.openStream();
                                configprops.load(instream);
                            }
                            catch (Exception e) {
                                TRC_LOGGER.exception(LogLevel.ERROR,
                                        JMXDelegate.class.getName(), METHOD, e);
                            }
                            finally {
                                if (instream != null)
                                    instream.close();
                            }

                            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                                TRC_LOGGER.exit(LogLevel.DEBUG_MID,
                                        JMXDelegate.class.getName(), METHOD);
                            return null;
                        }
                    });

        }
        catch (java.security.PrivilegedActionException pe1) {
            TRC_LOGGER.exception(LogLevel.ERROR, JMXDelegate.class.getName(),
                    METHOD, pe1);
        }
        catch (Exception e1) {
            TRC_LOGGER.exception(LogLevel.ERROR, JMXDelegate.class.getName(),
                    METHOD, e1);

        }
    }

    /**
     * Reads com.ibm.CORBA.loginUserid from the CORBA properties, loading them on first use;
     * returns null when the property is absent or the file could not be read.
     */
    private static String getUsername() {

        if (configprops == null)
            loadProperties();

        return configprops.getProperty("com.ibm.CORBA.loginUserid");
    }

    /**
     * Reads com.ibm.CORBA.loginPassword the same way as getUsername, with the same lazy load and
     * the same null result when the property is absent.
     */
    private static String getPassword() {

        if (configprops == null)
            loadProperties();

        return configprops.getProperty("com.ibm.CORBA.loginPassword");
    }

    private static boolean isSecurityEnabled() {
        return false;
    }

    /**
     * Runs once per JVM through getInstance. It reads process name, process type, cell and node
     * from the local AdminService and picks up the JMX engine's MBeanServer. Any Throwable is
     * logged and swallowed, so a failed step leaves that field and the ones set after it null, and
     * later methods then see null process identity.
     */
    private JMXDelegate() {

        try {
            adminService_ = AdminServiceFactory.getAdminService();

            processName_ = adminService_.getProcessName();
            processType_ = adminService_.getProcessType();

            TRC_LOGGER.log(
                    LogLevel.INFO,
                    this,
                    "JMXDelegate",
                    "ProcessName = " + processName_ + " processType = "
                    + processType_);
            userInstallDir_ = System.getProperty("CY_APP_EXT_DIR");
            // An unset or empty CY_APP_EXT_DIR falls back to user.install.root.
            if (userInstallDir_ == null || userInstallDir_.equals("")) {
                userInstallDir_ = System.getProperty("user.install.root");
            }
            cell_ = adminService_.getCellName();
            nodeName_ = adminService_.getNodeName();
            // The leading empty string makes this plain string concatenation, giving for example
            // /opt/app/installedApps/c1.
            appInstallRoot_="" + userInstallDir_ + "/installedApps" + "/" + cell_;

            mbeanServer        = JMXEngine.getMbeanServer();

        }
        catch (Throwable exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "JMXDelegate", exc);
            MSG_LOGGER.message(LogLevel.ERROR, this, "JMXDelegate", "CYND4066E", exc);
        }
    }

    /*
     * getInstance() returns a JMXDelegate object.
     */
	static Class jmxDelegateClass; 
    /**
     * This is a lazily created singleton using double-checked locking on the class object, which
     * is cached in jmxDelegateClass. instance_ is volatile, so a published instance is fully
     * built. Creation is guarded by the lock on the class object.
     */
    public static JMXDelegate getInstance() {

        if (instance_ == null) {
			Class clazz; 
			// The Class is looked up by name once and cached; two threads racing here both get the
			// same Class object from the same loader, so they still lock on one monitor.
			if(jmxDelegateClass == null)
			{ 
				clazz = classForName("com.welnomex.ws6.JMXDelegate"); 
				jmxDelegateClass = clazz; 
			}
			else 
			{
				clazz = jmxDelegateClass; 
			}
            synchronized (clazz)
            {
                // The second check inside the lock stops a thread that waited on the monitor from
                // building another instance after the first one was published.
                if (instance_ == null)
                    instance_ = new JMXDelegate();
            }
        }

        return instance_;

    }

    /*
     * Forces the initialization to be done again.
     */
    protected void reinitialize() {

        final String METHOD = "reinitizlize()";

        // Clearing the flag makes initialize() rerun every step: the admin client and config
        // service are built again, while perfOName_ is kept because initializePerfMBean only looks
        // it up while it is null.
        isInitialized_ = false;

        TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, METHOD, "Reinitializing JMXDelegate");

        initialize();

    }

    /*
     * Sets up the admin parameters, the admin client, the config service and the Perf MBean once.
     */
    private synchronized void initialize() {

        // initialize() is synchronized and rechecks the flag, so concurrent first callers run the
        // setup once; the others wait for the lock and then return here.
        if (isInitialized_)
            return;

        final String METHOD = "initialize";


        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
        {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

        }

        // Order matters: initializeConfigService builds a proxy over adminClient_ for managed
        // processes, so the admin client must exist before the config service is created.
        initAdminParams();
        initializeAdminClient(); 
        initializeConfigService();

        // Set before initializePerfMBean because that step calls getMBeanObjectName, which calls
        // initialize() while the flag is false. With the flag still false, the reentrant lock
        // would let that nested call repeat the whole setup and recurse without end.
        isInitialized_ = true;

        initializePerfMBean();

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
    }

    private void initializePerfMBean() {

        final String METHOD = "initializePerfMBean";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "initializePerfMBean");

        try
        {
            // Looked up only while null, so reinitialize keeps an existing name. A managed process
            // queries by cell, node and process; an unmanaged process, or a null process type,
            // uses the shorter node and process query. A failed lookup leaves perfOName_ null
            // until a later reinitialize.
            if (perfOName_ == null)
            {
                //Create an ObjectName of any Perf mbean registered to the current Admin server
                if ((processType_ != null) && !(processType_.equalsIgnoreCase("UnManagedProcess")))
                {
                    perfOName_ = getMBeanObjectName("Perf",nodeName_,processName_);
                }
                else
                    perfOName_ = getMBeanObjectName("Perf");
            } //if (perfOName_ == null)

        }
        catch (Throwable exc)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "initializePerfMBean", exc);

        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "initializePerfMBean");

    }

    //WebSphere:type=<type>,node=<node>,process=<process>,*
    public ObjectName getMBeanObjectName(String typeName) {

        final String METHOD = "getMBeanObjectName";

        ObjectName on = null;

        try
        {
            if (!isInitialized_)
                initialize();

            // With typeName Perf, node n1 and process server1 the pattern is
            // WebSphere:type=Perf,node=n1,process=server1,*; the trailing * lets any other keys
            // take any value.
            final String query = "WebSphere:type=" + typeName + ",node=" + nodeName_ + ",process=" + processName_ + ",*";			

            Set nameSet = null;
            nameSet = (Set) new CynAction() {
                public Object act() throws Exception
                {
                    try
                    {
                        return mbeanServer.queryNames(new ObjectName(query), null);
                    }
                    catch (Exception e)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, this,
                                "getMBeanObjectName", e);
                    }
                    return null;
                }

            }.perform();


            // The first element of the set is returned, so with several matches the choice follows
            // the set's iteration order. A null set from a failed query throws here and is caught
            // below, so the method returns null just as it does when nothing matches.
            java.util.Iterator it = nameSet.iterator();
            if (it.hasNext()) {
                on = (ObjectName) it.next();
            }

        }
        catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this,
                    "getMBeanObjectName", ex);
            MSG_LOGGER.message(LogLevel.FATAL, this,
                    "getMBeanObjectName", "CYND4067E", ex);
        }

        return on;
    }    

    //WebSphere:type=<type>,cell=<cell>,node=<node>,process=<server>,*
    public ObjectName getMBeanObjectName(String typeName, String nodeName,String serverName) {

        final String METHOD = "getMBeanObjectName";

        ObjectName on = null;

        try
        {
            if (!isInitialized_)
                initialize();

            StringBuffer sbuf = new StringBuffer();

            // Builds WebSphere:type=<type>,cell=<cell_>,node=<nodeName>,process=<serverName>,*;
            // only the cell comes from this process, so callers can name another node and server
            // in the same cell.
            sbuf.append("WebSphere:type=").append(typeName).append(",");
            sbuf.append("cell=").append(cell_).append(",");
            sbuf.append("node=").append(nodeName).append(",");
            sbuf.append("process=").append(serverName).append(",*");            

            final String query = sbuf.toString();

            Set nameSet = null;
            nameSet = (Set) new CynAction() {
                public Object act() throws Exception
                {
                    try
                    {
                        return mbeanServer.queryNames(new ObjectName(query), null);
                    }
                    catch (Exception e)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, this,
                                "getMBeanObjectName", e);
                    }
                    return null;
                }

            }.perform();


            // Same first-match rule and the same null result on no match or a failed query as the
            // one-argument form.
            java.util.Iterator it = nameSet.iterator();

            if (it.hasNext()) {
                on = (ObjectName) it.next();
            }

        }
        catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this,
                    "getMBeanObjectName", ex);
            MSG_LOGGER.message(LogLevel.FATAL, this,
                    "getMBeanObjectName", "CYND4067E", ex);
        }

        return on;
    }


    /**
     * Invokes getStatsArray on the given Perf MBean with caller-built params and signature, whose
     * types must match one of that MBean's getStatsArray operations; getStatsByNames and
     * getStatsAdmin build two such pairs. Returns null when the invoke fails or its result is not
     * a WSStats array.
     */
    public WSStats[] getStatsArray(final ObjectName perfOName, final Object[] params, final String[] signature) {

        final String METHOD = "getStatsArray";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getStatsArray",
                    new Object[] {perfOName, params, signature});

        if (!isInitialized_)
            initialize();


        WSStats[] webs = null;
        try {

            webs = (WSStats[])new CynAction() {
                public Object act() throws Exception {
                    try {
                        return mbeanServer.invoke(perfOName, "getStatsArray", params, signature);
                    }
                    catch (Exception e) {
                        TRC_LOGGER.exception(LogLevel.ERROR, this, "getStatsArray", e);
                    }

                    return null;
                }
            }.perform();

        }
        catch (Exception e) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getStatsArray", e);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getStatsArray", webs);
        
        return webs;
    }

    /*
     * getMBeanObjects(String objType) returns an array of ObjectNames. If no ObjectNames are found an 
     * array of 0 length is returned.
     */
    public ObjectName[] getMBeanObjects(String objType) {

        final String METHOD = "getMBeanObjects";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getMBeanObjects",
                    objType);

        if (!isInitialized_)
            initialize();

        // The pattern names only type and process, for example
        // WebSphere:type=Servlet,process=server1,*, so it matches that type under any cell or node
        // the MBeanServer knows.
        final String query = "WebSphere:type=" + objType + ",process=" + processName_ + ",*";

        Set mbeanSet = null;

        try {

            mbeanSet = (Set) new CynAction() {
                public Object act() throws Exception
                {
                    try
                    {
                        ObjectName queryName = null;
                        try{
                            queryName = new ObjectName(query);
                        } catch(Throwable exc){
                            MSG_LOGGER.message(LogLevel.FATAL,this,"getMBeanObjects","CYND4067E",exc);
                            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                                TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanObjects");
                            return (new ObjectName[0]);
                        }
                        return mbeanServer.queryNames(queryName, null);
                    }
                    catch (Exception e)
                    {
                        TRC_LOGGER.exception(LogLevel.ERROR, this,
                                "getMBeanObjects", e);
                        MSG_LOGGER.message(LogLevel.FATAL, this, "getMBeanObjects", "CYND4067E", e);
                        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanObjects");
                        return null;
                    }
                }

            }.perform();
        }

        catch(Throwable t0)
        {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getMBeanObjects", t0);
        }

        // A failed query, including a malformed pattern, ends here with an empty array and message
        // CYND4068I naming the type and process.
        if (mbeanSet == null)
        {
            MSG_LOGGER.message(LogLevel.FATAL, this, "getMBeanObjects", "CYND4068I", objType, processName_);
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanObjects");
            return (new ObjectName[0]);
        }
        // Copied into an array sized from the set; the element order follows the set's iterator.
        ObjectName[] objNames = new ObjectName[mbeanSet.size()];
        Iterator iter = mbeanSet.iterator();
        int i = 0;
        while (iter.hasNext()) {
            objNames[i] = (ObjectName) iter.next();
            ++i;
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanObjects",
                    objNames);

        return objNames;
    }

    /*
     * getAttributes(ObjectName mbean, String[] attributes) returns of list of attributes 
     * of an MBean. If the MBean has no attributes an empty list is returned
     */
    public AttributeList getAttributes(final ObjectName mbean, final String[] params, final boolean log) {

        final String METHOD = "getAttributes";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getAttributes", mbean,
                    params);

        if (!isInitialized_)
            initialize();


        AttributeList result = null;

        // A failed read comes back from the action as null and is replaced by an empty list below,
        // so callers never receive null from this method.
        result = (AttributeList) new CynAction() {
            public Object act() throws Exception {
                try {
                    return mbeanServer.getAttributes(mbean, params);
                }
                catch (Exception e) {
                    TRC_LOGGER.exception(LogLevel.ERROR, this, "getAttributes", e);
                }
                return null;
            }
        }.perform();

        if (result == null)
            result = new AttributeList(0);

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getAttributes", result);

        return result;
    }

    public AttributeList getAttributes(String objType, String[] params, boolean log) {

        final String METHOD = "getAttributes";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, objType, params);

        if (!isInitialized_)
            initialize();

        AttributeList result = null;

        // Only the first MBean of the type is read; when none is found an empty list is returned
        // without any MBean call.
        final ObjectName[] mbeans = getMBeanObjects(objType);

        if (mbeans.length > 0)
            result = getAttributes(mbeans[0], params, log);
        else
            result = new AttributeList(0);

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, result);

        return result;
    }

    public Object invoke(final ObjectName mbean, final String operName,
            final Object[] params, final String[] signature) {

        final String METHOD = "invoke";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "invoke", new Object[] {
                    mbean, operName, params, signature});

        if (!isInitialized_)
            initialize();


        Object result = null;

        // Any failure inside the invoke is logged and yields null, so a null result cannot be told
        // apart from an operation that itself returns null.
        result = new CynAction() {
            public Object act() throws Exception {
                try {
                    return mbeanServer.invoke(mbean, operName, params, signature);
                }
                catch (Exception e) {
                    TRC_LOGGER.exception(LogLevel.ERROR, this, "invoke", e);
                }
                return null;
            }
        }.perform();

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "invoke", result);

        return result;
    }

    public Object invoke(String mbeanName, String operName, Object[] params,
            String[] signature) {

        final String METHOD = "invoke";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "invoke", new Object[] {
                    mbeanName, operName, params, signature});

        if (!isInitialized_)
            initialize();

        Object result = null;

        // Resolves the type name through getMBeanObjects and invokes on the first match only;
        // returns null when nothing matches.
        final ObjectName[] mbeans = getMBeanObjects(mbeanName);

        if (mbeans.length > 0)
            result = invoke(mbeans[0], operName, params, signature);

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "invoke", result);

        return result;
    }

    private void connectToClientService() {

        final String METHOD = "connectToClientService";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

        Properties connectProps = new Properties();
        connectProps.setProperty("type", "SOAP");
        connectProps.setProperty("host", "localhost");
        connectProps.setProperty("port", "8880");
        AdminClient adminClient = null;

        try {
            adminClient = AdminClientFactory.createAdminClient(connectProps);

            String nodeName = "dev-host.example";
            String query = "WebSphere:type=Server,process=" + processName_ + ",*";

            ObjectName queryName = new ObjectName(query);

            ObjectName nodeAgent = null;
            nodeAgent = adminClient.getServerMBean();

            Set s = adminClient.queryNames(queryName, null);
            if (!s.isEmpty()) {
                nodeAgent = (ObjectName) s.iterator().next();
            }

        }
        catch (Exception e) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "connectToClientService", e);
            MSG_LOGGER.message(LogLevel.FATAL, this, "connectToClientService", "CYND4069E", e);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
    }

    private void logMessage(String message) {
    }



    /**
     * Queries the ConfigService for config objects of one type, optionally inside a scope; with
     * resolve set, each unresolved id is replaced by the first object a second query returns for
     * it. Returns null when no config service exists. Exceptions from resolve or query propagate
     * to the caller, which in this class is getMBeanConfigObjects.
     */
    private ObjectName[] getConfigObjList(String type,String scopeName, boolean resolve) throws Exception {

        final String METHOD = "getConfigObjList";


        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, type, new Boolean(resolve));

        if (!isInitialized_) {
            initialize();
        }

        if (getConfigService() == null) {
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
            }
            return null;
        }

        ObjectName[] oList = null;
        ObjectName typeON = null;
        ObjectName scopeON = null;

        Hashtable table = new Hashtable();
        // Set the parameter
        oList = null;
        // typeON holds only the _Websphere_Config_Data_Type key set to type, so the query selects
        // by type alone within the scope.
        table.put("_Websphere_Config_Data_Type", type);

        // Construct the ObjectName
        typeON = new ObjectName("WebSphere", table);

        // Scope it to the given scope, if any
        if (scopeName != null)
        {
            // A containment path such as Cell=c1:Node=n1 is resolved and its first match becomes
            // the scope; a path that matches nothing throws ArrayIndexOutOfBoundsException out of
            // this method. A null scopeON leaves the query unscoped.
            scopeON = configService_.resolve(session, scopeName)[0];
        }
        oList = getConfigService().queryConfigObjects(session, scopeON, typeON, null);

        // Resolve all the objects if necessary
        if (resolve) {
            Vector newList = new Vector();
            for( int i = 0; i < oList.length;i++ ) {
                ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);


                if(id.isResolved()) {
                    newList.add(oList[i]);
                }
                else {
                    // The unresolved name itself serves as the query pattern and the first hit
                    // replaces it; an empty reply would throw here and end the whole call.
                    ObjectName tList[] = getConfigService().queryConfigObjects(session, null, oList[i], null);
                    newList.add(tList[0]);
                }

            }
            oList = new ObjectName[newList.size()];
            oList = (ObjectName[])newList.toArray(oList);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, oList);
        }

        return oList;

    }

    // get the cluster name for the given local server
    public String getClusterName() {
        // Resolves this server's config object from Cell=<cell>:Node=<node>:Server=<process> and
        // reads its clusterName attribute; failures are logged as CYND4066E and return the cached
        // value, which is still null.
        if(clusterName_ != null)
            return clusterName_;
        try {
            ObjectName tmpLocSrv = configService_.resolve(session, "Cell="+cell_+":Node="+nodeName_+":Server="+processName_)[0];
            clusterName_ = (String) configService_.getAttribute(session, tmpLocSrv, "clusterName");
        }catch (Throwable t) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "getClusterName", t);
            MSG_LOGGER.message(LogLevel.ERROR, this, "getClusterName", "CYND4066E", t);
        }

        return clusterName_;
    }

    /**
     * Queries config objects of one type keyed to this cell, node and process, then post-processes
     * them. For DataSource and WAS40DataSource it keeps one object per name, preferring the
     * narrowest scope; for other types it resolves ids as getConfigObjList does when resolve is
     * true. If post-processing throws, the raw query result is returned after logging, since oList
     * is replaced only at the end of each branch.
     */
    private ObjectName[] getServerConfigObjList(String type, boolean resolve) throws Exception {

        final String METHOD = "getServerConfigObjList";


        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, type, new Boolean(resolve));

        if (!isInitialized_) {
            initialize();
        }

        if (getConfigService() == null) {
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
            }
            return null;
        }

        ObjectName[] oList = null;
        Vector oListV=new Vector();
        ObjectName typeON = null;
        ObjectName scopeON = null;
        Hashtable scopetable = null;

        Hashtable table = new Hashtable();
        // Set the parameter
        oList = null;
        // Besides the type, the pattern carries this process's cell, node and process values; a
        // value the ObjectName constructor rejects makes this method return null with CYND4070E.
        table.put("_Websphere_Config_Data_Type", type);
        table.put("cell", cell_);
        table.put("node", nodeName_);
        table.put("process", processName_);
        // Construct the ObjectName
        try {
            typeON = new ObjectName("WebSphere", table);
        }catch (Exception ex) {
            TRC_LOGGER.exception(LogLevel.ERROR, this,
                    "getServerConfigObjList", ex);
            MSG_LOGGER.message(LogLevel.FATAL, this,
                    "getServerConfigObjList", "CYND4070E", type, ex);
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
            return null;
        }

        oList = getConfigService().queryConfigObjects(session, scopeON, typeON, null);


        //filter datasources to avoid datasource duplicate problem. 
        try {
        	// For a server outside any cluster the name is null, and the cluster pass below then
        	// looks for the text clusters/null|.
        	clusterName_= getClusterName();
			Vector objs= new Vector();
			Vector ds=new Vector();
			String dsname=null;
			int start,stop;
			// When the server is within a cluster, oList may contain several datasources:
			// * one is server datasource
			// * one is cluster datasource
			// * one is other server datasource, etc

			if (("DataSource".equals(type))||("WAS40DataSource".equals(type))) {
				//1 server level: cells/<cell>/nodes/<node>/servers/<server>|
				scopeON = configService_.resolve(session, "Cell="+cell_)[0];
				// Pass 1 keeps every object whose config id lies under
				// cells/<cell>/nodes/<node>/servers/<process>|, even when names repeat there. The
				// trailing | stops server1 from matching server10. Each kept name is recorded in
				// ds.
				for (int i=0;i<oList.length;i++) {
					if (oList[i].toString().indexOf("cells/"+cell_+"/nodes/"+nodeName_+"/servers/"+processName_+"|")!=-1) {
						objs.add(oList[i]);
						dsname=oList[i].toString();
						// The name is the text between the first '=' and the first ','; for a name
						// written WebSphere:a=jdbcA,b=x it is jdbcA. A ',' missing or placed
						// before the first '=' throws here, and the raw list is returned.
						start=dsname.indexOf('=')+1;
						stop= dsname.indexOf(',');
						dsname=dsname.substring(start,stop);
						ds.add(dsname);
						}
					}
				//2 cluster level: cells/<cell>/clusters/<cluster>|
				for (int i=0;i<oList.length;i++) {
					// Pass 2 adds cluster-scoped objects only for names not already found at
					// server scope, so a server-level definition hides a cluster-level one of the
					// same name.
					if ((oList[i].toString().indexOf("cells/"+cell_+"/clusters/"+clusterName_+"|"))!=-1) {
						dsname=oList[i].toString();
						start=dsname.indexOf('=')+1;
						stop= dsname.indexOf(',');
						dsname=dsname.substring(start,stop);
						if (!ds.contains(dsname)) { 
							ds.add(dsname);
							objs.add(oList[i]);
						}
					}
				}
				//3 node level: cells/<cell>/nodes/<node>|
				for (int i=0;i<oList.length;i++) {
					// Pass 3, at node scope, again adds only names that neither the server nor the
					// cluster pass produced.
					if ((oList[i].toString().indexOf("cells/"+cell_+"/nodes/"+nodeName_+"|"))!=-1) {		
						dsname=oList[i].toString();
						start=dsname.indexOf('=')+1;
						stop= dsname.indexOf(',');
						dsname=dsname.substring(start,stop);
						if (!ds.contains(dsname)) {
							ds.add(dsname);
							objs.add(oList[i]);
						}
					}
				}
				//4 cell level: cells/<cell>|
				for (int i=0;i<oList.length;i++) {
					// Pass 4, at cell scope, runs last. cells/<cell>| matches only ids directly
					// under the cell, because deeper ids continue with / after the cell name.
					// Objects that match none of the four passes, such as another server's data
					// sources, are dropped.
					if((oList[i].toString().indexOf("cells/"+cell_+"|"))!=-1) {
						dsname=oList[i].toString();
						start=dsname.indexOf('=')+1;
						stop= dsname.indexOf(',');
						dsname=dsname.substring(start,stop);
						if (!ds.contains(dsname)) {
							ds.add(dsname);
							objs.add(oList[i]);
						}
					}
				}
				// The result is ordered server, cluster, node, cell; the resolve flag plays no
				// part for data source types.
				oList = new ObjectName[objs.size()];
				oList = (ObjectName[])objs.toArray(oList);
			} else {
	            scopeON = configService_.resolve(session, "Cell="+cell_+":Node="+nodeName_+":Server="+processName_)[0];
	            // For other types, each unresolved id is replaced by the first object a query on
	            // that id returns, as in getConfigObjList.
	            if (resolve) {
		            Vector newList = new Vector();
		            for( int i = 0; i < oList.length;i++ ) {
		                ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
	
	
		                if(id.isResolved()) {
		                    newList.add(oList[i]);
		                }
		                else {
		                    ObjectName tList[] = getConfigService().queryConfigObjects(session, null, oList[i], null);
		                    newList.add(tList[0]);
		                }
	
		            }
		            oList = new ObjectName[newList.size()];
		            oList = (ObjectName[])newList.toArray(oList);
		        }
			}
				
		}catch(Exception exc) {
		TRC_LOGGER.exception(LogLevel.ERROR, this,
					"getServerConfigObjList", exc);
		MSG_LOGGER.message(LogLevel.FATAL, this,
					"getServerConfigObjList", "CYND4070E", type, exc);
		}

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, oList);
        }

        return oList;

    }

    public ObjectName[] getMBeanServerConfigObjects(final String type) {

        final String METHOD = "getMBeanServerConfigObjects";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getMBeanServerConfigObjects", type);

        if (!isInitialized_)
            initialize();


        ObjectName[] ret = null;
        ObjectName[] oList = null;

        // Try to get the list of config objects of the given type
        try {
            // Returns an empty array instead of null when there is no config service or the query
            // throws, so callers can loop over the result without a null check.
            oList = (ObjectName[])new CynAction() {
                public Object act() throws Exception {
                    return getServerConfigObjList(type, true);
                }
            }.perform();

            // Check to make sure we got a non null object
            if (oList == null) {
                if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                    TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanServerConfigObjects");
                return (new ObjectName[0]);
            }
        }catch (Exception se) {
            TRC_LOGGER.exception(LogLevel.ERROR, this,
                    "getMBeanServerConfigObjects", se);
            MSG_LOGGER.message(LogLevel.FATAL, this,
                    "getMBeanServerConfigObjects", "CYND4070E", type, se);
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanServerConfigObjects");
            return (new ObjectName[0]);
        }

        ret = oList;


        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanServerConfigObjects", ret);

        return ret;

    }

    public ObjectName[] getMBeanConfigObjects(final String type) {
        // Unscoped form: passes a null scope name, so the query is not limited to a containment
        // path.
        return getMBeanConfigObjects(type, null);
    }

    public ObjectName[] getMBeanConfigObjects(final String type,final String scopeName) {

        final String METHOD = "getMBeanConfigObjects";


        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getMBeanConfigObjects", type);

        if (!isInitialized_)
            initialize();


        ObjectName[] ret = null;
        ObjectName[] oList = null;

        // Try to get the list of config objects of the given type
        try {
            // scopeName is a containment path like Cell=c1:Node=n1, or null for no scope. A null
            // result and any exception, including a scope that resolves to nothing, become an
            // empty array.
            oList = (ObjectName[])new CynAction() {
                public Object act() throws Exception {
                    return getConfigObjList(type,scopeName, true);
                }
            }.perform();

            // Check to make sure we got a non null object
            if (oList == null) {
                if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                    TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanConfigObjects");
                return (new ObjectName[0]);
            }


            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanConfigObjects", oList);

        }catch (Exception se) {
            TRC_LOGGER.exception(LogLevel.ERROR, this,
                    "getMBeanConfigObjects", se);
            MSG_LOGGER.message(LogLevel.FATAL, this,
                    "getMBeanConfigObjects", "CYND4070E", type, se);
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanConfigObjects");
            return (new ObjectName[0]);
        }

        ret = oList;

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getMBeanConfigObjects", ret);

        return ret;

    }


    private String getListingName(ObjectName objName) {

        final String METHOD = "getListingName";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD, objName);

        String ret = null;

        // Builds displayName(configId), or (configId) when there is no display name, and wraps the
        // whole in double quotes when it holds a blank: display name My DS with id DS_1 gives "My
        // DS(DS_1)". A null objName yields null.
        if (objName != null) {
            String dispName = objName.getKeyProperty("_Websphere_Config_Data_Display_Name");
            String configId = objName.getKeyProperty("_Websphere_Config_Data_Id");

            if (dispName != null) {
                ret = dispName + "(" + configId + ")";
            }
            else {
                ret = "(" + configId + ")";
            }

            // If there are any blanks, quotes it.
            if (ret.indexOf(" ") >= 0) {
                ret = "\"" + ret + "\"";
            }

        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, ret);

        return ret;

    }


    public AttributeList getConfigObjAttributes(final ObjectName objName, final String[] attrArray) {

        final String METHOD = "getConfigObjAttributes";


        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getConfigObjAttributes");

        if (!isInitialized_)
            initialize();


        // Returns null for a null name, for a missing config service and when the read throws;
        // attrArray goes straight to ConfigService.getAttributes with the shared session, and main
        // passes null for it.
        if (objName == null) {
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getConfigObjAttributes");
            return null;
        }

        if (getConfigService() == null) {
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
                TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getConfigObjAttributes");
            return null;
        }

        AttributeList result = null;

        try {
            result = (AttributeList)new CynAction() {
                public Object act() throws Exception {
                    return getConfigService().getAttributes(session, objName, attrArray, true);
                }
            }.perform();
        }catch (Exception se) {
            TRC_LOGGER.exception(LogLevel.ERROR, this,
                    "getConfigObjAttributes", se);
            MSG_LOGGER.message(LogLevel.FATAL, this,
                    "getConfigObjAttributes", "CYND4071E", se);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getConfigObjAttributes", result);

        return result;

    }

    public Set getRootBinaries() {
        return getDeployedApplications();
    }

    /**
     * Reads the deployment document at deploymentURI from the config repository and expands its
     * binaries URL. Only the first $(APP_INSTALL_ROOT) and the first $(CELL) are replaced: with
     * user.install.root /opt/was and cell c1, $(APP_INSTALL_ROOT)/$(CELL)/a.ear becomes
     * /opt/was/installedApps/c1/a.ear. A null deployment or any Throwable gives null.
     */
    private String getBinaryURL(String deploymentURI) {
        String result = null;
        String dir1 = System.getProperty("user.install.root");
        // Unlike appInstallRoot_, this root ignores CY_APP_EXT_DIR and leaves out the cell, which
        // comes in through $(CELL) instead.
        String appInstallRoot="" + dir1 + "/installedApps";
        String cell = adminService_.getCellName();

        try {

            ConfigRepository repository = ConfigRepositoryFactory.getConfigRepository();
            DocumentContentSource documentcontentsource = repository.extract(deploymentURI);
            InputStream inputstream = documentcontentsource.getSource();
            ApplicationDeployment applicationdeployment = loadDeployment(inputstream);
            if (applicationdeployment == null)
                return null;
            String binURL = applicationdeployment.getBinariesURL();
            String appInstStr = "$(APP_INSTALL_ROOT)";
            String cellStr = "$(CELL)";

            int ind = 0;
            if ((ind = binURL.indexOf(appInstStr)) != -1) {
                StringBuffer strBuff = new StringBuffer(binURL);
                strBuff.replace(ind, ind+appInstStr.length(), appInstallRoot);
                binURL = strBuff.toString();
            }
            if ((ind = binURL.indexOf(cellStr)) != -1) {
                StringBuffer strBuff = new StringBuffer(binURL);
                strBuff.replace(ind, ind+cellStr.length(), cell);
                binURL = strBuff.toString();
            }
            result = binURL;
        }catch (Throwable exc) {}
        return result;
    }

    private ApplicationDeployment loadDeployment(InputStream inputstream) {
        ApplicationDeployment applicationdeployment = null;

        return applicationdeployment;
    }

    private int getDeploymentMgrRMIPort() {

        final String METHOD = "getDeploymentMgrRMIPort";


        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

        // 2809 is kept when the system property is absent or not a number, and when processType_
        // is null so the type test throws. An unmanaged process uses the ORB bootstrap port
        // instead, which is -1 when the ORB lookup fails.
        int port = 2809;

        try {

            if (processType_.equalsIgnoreCase("UnManagedProcess")) {
                port = getAdminServerPort();	
            }
            else {
                String portStr = System.getProperty("deploymentmgr.rmi.port");
                try {
                    if (portStr != null) {
                        port = Integer.parseInt(portStr);
                    }
                    else {
                        MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4072E");
                    }
                }catch (Exception exc) {
                    TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
                }
            }

        }catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);


        return port;
    }

    private String getDeploymentMgrRMIHost() {

        final String METHOD = "getDeploymentMgrRMIHost";


        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

        // localhost is kept when deploymentmgr.rmi.host is unset (logged as CYND4073E) or when the
        // lookup throws; an unmanaged process uses this machine's host name.
        String hostName = "localhost";

        try {

            if (processType_.equalsIgnoreCase("UnManagedProcess")) {
                hostName = InetAddress.getLocalHost().getHostName();
            }
            else {
                String hostStr = System.getProperty("deploymentmgr.rmi.host");
                if (hostStr != null) {
                	hostName = hostStr;                	
                }
                else {
                    MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4073E");
                }
            }

        }catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);

        return hostName;
    }

    public String getAdminServerName() {

        // Returns the node name, reading it from adminService_ only when the constructor left it
        // null.
        if (nodeName_ != null)
            return nodeName_;

        nodeName_ = adminService_.getNodeName();

        return nodeName_;

    }

    public int getAdminServerPort() {

        ORB orb = null;

        // -1 means not yet known. The port comes from the ORB bound at java:comp/ORB; when that
        // lookup fails, -1 is returned and the lookup is tried again on the next call.
        if (adminPort_ != -1) {
            return adminPort_;
        }

        try {
            Context initialContext = new InitialContext();
            orb = (ORB) initialContext.lookup("java:comp/ORB");
        }catch (NamingException x) {
            x.printStackTrace();
        }

        if (orb != null)
            adminPort_ = orb.getBootstrapPort();

        return adminPort_;

    }

    private synchronized void initializeAdminClient() {

        final String METHOD = "initializeAdminClient";

        String connType = null;

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "initializeAdminClient");

        // A deploymentmgr.connection.type of SOAP, in any case and with surrounding blanks,
        // selects the SOAP connection string; any other value, including unset, selects RMI, and
        // the type property below follows the same test.
        connType = System.getProperty("deploymentmgr.connection.type");
        String cstr;

        // Both the SOAP choice here and the type check below trim the value, so they agree.
        if (connType != null && connType.trim().equalsIgnoreCase("SOAP")) {
            cstr = getDeploymentMgrSOAPConn();
        }
        else {
             cstr = getDeploymentMgrRMIConn();
        }

		int rmiConnPort;

		try {
            // The connection string must be host:port, split at the first colon: dmhost:8879 gives
            // host dmhost and port 8879. A null string, a missing colon or a non-numeric port
            // throws here, is logged as CYND4069E, and leaves adminClient_ as it was.
            int i = cstr.indexOf(":");
            String nodeName = cstr.substring(0, i);
			rmiConnPort = Integer.parseInt(cstr.substring(i+1, cstr.length()));  
			Properties props = new Properties();            
            props.put("host", nodeName);
			props.put("port", new Integer(rmiConnPort).toString());
			if (connType != null && connType.trim().equalsIgnoreCase("SOAP")) {
			    props.put("type", "SOAP");
			} else {
				props.put("type", "RMI");
			}
			final Properties prop = props;

            // A failure to create the client is logged inside the action and leaves adminClient_
            // null, which makes initializeConfigService skip the managed proxy.
            adminClient_ = (AdminClient) new CynAction() {
                public Object act() throws Exception {
                    try {
                        return AdminClientFactory.createAdminClient(prop);
                    } catch (Exception e) {
                        TRC_LOGGER.exception(LogLevel.ERROR, this, "initializeAdminClient", e);
                        TRC_LOGGER.log(LogLevel.INFO, this, "initializeAdminClient", "Admin Client Failed");
                    }
                    return null;
                }
            }.perform();

            TRC_LOGGER.log(LogLevel.INFO, this, "initializeAdminClient", "Admin Client Created: " + adminClient_);
        }
        catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "initializeAdminClient", exc);
            MSG_LOGGER.message(LogLevel.FATAL, this, "initializeAdminClient", "CYND4069E", exc);
        }


        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "initializeAdminClient",adminClient_);

    }

    public AdminService getAdminService() {
        if (!isInitialized_) {
            initialize();
        }
        return adminService_;
    }

    /**
     * May still return null after initialization when the connection settings were missing or the
     * client could not be created.
     */
    public AdminClient getAdminClient() {
        if (!isInitialized_) {
            initialize();
        }
        return adminClient_;
    }

    private synchronized void initializeConfigService() {

        final String METHOD = "initializeConfigService";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "initializeConfigService");

        try {
            ConfigService cfg = null;

            // An unmanaged process takes the local ConfigService from ConfigServiceFactory; a
            // managed one wraps adminClient_ in a ConfigServiceProxy, so its config calls go over
            // that admin connection. A managed process with no admin client gets no config
            // service.
            if (processType_.equalsIgnoreCase("UnManagedProcess")) {
                final AdminClient client = adminClient_;
                cfg = (ConfigService) new CynAction() {
                    public Object act() throws Exception {
                        try {
                            return ConfigServiceFactory.getConfigService();
                        }catch (Exception e) {
                            TRC_LOGGER.exception(LogLevel.ERROR, this, "initializeConfigService", e);
                        }
                        return null;
                    }
                }.perform();
               TRC_LOGGER.log(LogLevel.INFO, this, "initializeConfigService", "ConfigService for Unmanaged system: " + cfg);
            }
            else {
            	if (adminClient_!=null) {
	                final AdminClient client = adminClient_;
					cfg = (ConfigService) new CynAction() {
					    public Object act() throws Exception {
					        try {
					            return new ConfigServiceProxy(client);
					        }catch (Exception e) {
					            TRC_LOGGER.exception(LogLevel.ERROR, this, "initializeConfigService", e);
				            }
				            return null;
				        }
				    }.perform();
					TRC_LOGGER.log(LogLevel.INFO, this, "initializeConfigService", "ConfigService for managed system: " + cfg);
				}
	        }

            // Assigned even when cfg is null, so a failed rebuild in reinitialize clears an older
            // service; an exception, such as from a null processType_, leaves the old value in
            // place.
            configService_ = cfg;
        }catch (Exception ignore) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, "initializeConfigService", ignore);
        }


        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "initializeConfigService");
    }

    public ConfigService getConfigService() {

        // Callers must handle null: the service stays null when neither branch of
        // initializeConfigService could build one.
        if (!isInitialized_) {
            initialize();
        }
        return configService_;
    }

    private String getDeploymentMgrSOAPConn() {

        final String METHOD = "getDeploymentMgrSOAPConn";

        String connString = null;


        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

        try {

            // Returns deploymentmgr.soap.connection as it stands, in the host:port form
            // initializeAdminClient parses; when unset, null is returned after CYND4074E and the
            // parse there fails.
            connString = System.getProperty("deploymentmgr.soap.connection");

            if (connString == null) {
                TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "deploymentmgr.soap.connection is not defined");
                MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4074E");
            }

        }catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, connString);

        return connString;
    }

    private String getDeploymentMgrRMIConn() {

        final String METHOD = "getDeploymentMgrRMIConn";

        String connString = null;


        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

        try {

            // An unmanaged process connects to itself: appserver.rmi.host, or this machine's host
            // name when that is unset or empty, joined with the ORB bootstrap port, for example
            // host1:2809. A managed process uses deploymentmgr.rmi.connection unchanged, or null
            // after CYND4074E when unset.
            if (processType_.equalsIgnoreCase("UnManagedProcess")) {
                String hostName = System.getProperty("appserver.rmi.host");
                if (hostName == null || hostName.length() == 0) {
                    hostName = InetAddress.getLocalHost().getHostName();
                }
                int port = getAdminServerPort();

                connString = hostName;
                connString += ":";
                connString += Integer.toString(port);
            }
            else {
                connString = System.getProperty("deploymentmgr.rmi.connection");

                if (connString == null) {
                    TRC_LOGGER.log(LogLevel.INFO, this, METHOD, "deploymentmgr.rmi.connection is not defined");
                    MSG_LOGGER.message(LogLevel.ERROR, this, METHOD, "CYND4074E");
                }
            }

        }catch (Exception exc) {
            TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
        }

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD, connString);

        return connString;
    }

    private String getORBlocalHost() {

        final String METHOD = "getORBlocalHost";

        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);

        // Returns the global ORB's local host name, or null when GlobalORBFactory has no ORB.
        ORB orb = GlobalORBFactory.globalORB();
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
        return orb != null ? orb.getLocalHost() : null;
    }

    public String getProcessName() {
        return processName_;
    }

    public String getProcessType() {
        return processType_;
    }

    public String getAppInstallRoot() {


        // Returns the path only when it currently exists on disk; otherwise, and when the
        // constructor left the root null, returns null.
        if (appInstallRoot_ != null) {

            File appRoot = new File(appInstallRoot_);

            if (appRoot != null && appRoot.exists()) {
                return appRoot.getPath();
            }
            else {
                return null;
            }
        }
        else
            return null;
    }

    public static void main(String[] args) {

        // Stand-alone run: builds the delegate, forces setup, lists this server's Transport config
        // objects and, for each HTTPTransport, reads sslEnabled to choose http or https and walks
        // the nested address list for host and port.
        JMXDelegate jmx = JMXDelegate.getInstance();
        jmx.initialize();
        ArrayList s = new ArrayList();
        try {

            // Get all the transports
            ObjectName tranConfObjs[] = jmx.getMBeanServerConfigObjects("Transport");

            if (tranConfObjs != null && tranConfObjs.length > 0) {
                for (int i = 0;i < tranConfObjs.length; ++i) {
                    if (tranConfObjs[i] != null) {
                        String transType = tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");

                        if (transType != null && transType.equalsIgnoreCase("HTTPTransport")) {

                            // Get attributes of the transport
                            AttributeList attList = jmx.getConfigObjAttributes(tranConfObjs[i],null);

                            String host = null;
                            String scheme = null;
                            int port = 0;

                            if (attList != null) {
                                Iterator iter = attList.iterator();
                                while (iter.hasNext()) {
                                    Attribute attr = (Attribute) iter.next();
                                    String attName = attr.getName();
                                    Object attVal = attr.getValue();
                                    if (attVal != null && attName != null) {
                                        if (attName.equalsIgnoreCase("sslEnabled")) {
                                            // The casts assume sslEnabled is a Boolean, address an
                                            // AttributeList and port an Integer; any other type
                                            // throws ClassCastException, which the outer catch
                                            // swallows, ending the walk.
                                            boolean isSSLEnabled = ((Boolean) attVal).booleanValue();
                                            if (isSSLEnabled)
                                                scheme = "https";
                                            else
                                                scheme = "http";
                                        }
                                        else if (attName.equalsIgnoreCase("address")) {
                                            AttributeList addList = (AttributeList) attVal;
                                            Iterator aiter = addList.iterator();
                                            while (aiter.hasNext()) {
                                                Attribute addAtt = (Attribute) aiter.next();
                                                String addName = addAtt.getName();
                                                if (addName != null) {
                                                    if (addName.equalsIgnoreCase("host")) {
                                                        String hostVal = (String) addAtt.getValue();
                                                        if (hostVal != null)
                                                            host = hostVal;
                                                    }
                                                    else if (addName.equalsIgnoreCase("port")) {
                                                        Integer portStr = (Integer) addAtt.getValue();
                                                        if (portStr != null)
                                                            port = portStr.intValue();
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
        }catch (Exception exc) {

        }finally {
            try {
                // Calls discard on the shared session whatever happened above; a null config
                // service throws here, and that exception is caught and printed.
                jmx.getConfigService().discard(jmx.getSession());
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return;

    }  		

    public Set queryNames(final ObjectName objectname,final QueryExp queryexp){
        final String METHOD = "queryNames";
        if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,this,"queryNames",objectname,queryexp);
        }
        try{
            // Runs the query against mbeanServer with objectname as the pattern and returns the
            // matching set, or null when the query throws.
            Set mbeanSet = (Set)(new CynAction(){
                public Object act() throws Exception{
                    try{
                        return mbeanServer.queryNames(objectname,null);
                    } catch(Exception e){
                        TRC_LOGGER.exception(LogLevel.ERROR,this,"queryNames",e);
                    }
                    return null;
                }
            }).perform();
              if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
                  TRC_LOGGER.exit(LogLevel.DEBUG_MID,this,"queryNames",mbeanSet);
              }
              return mbeanSet;
        } catch (Exception ignore){
            TRC_LOGGER.exception(LogLevel.ERROR,this,"queryNames",ignore);
          }
          if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
              TRC_LOGGER.exit(LogLevel.DEBUG_MID,this,"queryNames");
          }
          return null;
    }

    public WSStats[] getStatsByNames(ObjectName perfOName,boolean flag,String [] statnames){
        final String METHOD = "getStatsByNames";
        if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
            TRC_LOGGER.entry(LogLevel.DEBUG_MID,this, "getStatsByNames",
                    new Object[] { perfOName, statnames, new Boolean(flag) });
        }
        // Builds one StatDescriptor from statnames and calls getStatsArray(StatDescriptor[],
        // Boolean); the signature strings must name those parameter types exactly, [L...; being
        // the JVM name of a StatDescriptor array. Unlike the other MBean methods it calls
        // mbeanServer directly, without initialize() or CynAction, and returns null when the
        // invoke or the cast fails.
        Object[] params = new Object[2];
        StatDescriptor sd = new com.ibm.websphere.pmi.stat.StatDescriptor(statnames);        
        StatDescriptor[] sdarray = new com.ibm.websphere.pmi.stat.StatDescriptor[1];
        sdarray[0]=sd;

        params[0]=sdarray;
        params[1] = new Boolean(flag);

        String[] signature= new String[] {
                "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;",
                "java.lang.Boolean" };

        WSStats[] wsStatsArray = null;
        try{
            wsStatsArray = (WSStats[]) (mbeanServer.invoke(perfOName, "getStatsArray", params, signature));
        } catch(Exception e){
            TRC_LOGGER.exception(LogLevel.ERROR,this,METHOD,e);
        }
        return  wsStatsArray;
    }

    public WSStats[] getStatsAdmin(final ObjectName perfOName,final String appServerName, final ObjectName[] mbsd, final boolean flag) {
        final String METHOD = "getStatsAdmin";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, "getStatsAdmin", new Object[]{perfOName, appServerName, mbsd, new Boolean(flag)});
        }
        // Calls getStatsArray(ObjectName[], Boolean) on the Perf MBean for the MBeans in mbsd,
        // with the Boolean argument set to true; returns null on failure.
        final Object[] params = new Object[2];
        params[0] = mbsd;
        params[1] = new Boolean(true);

        final String[] signature = new String[]{"[Ljavax.management.ObjectName;","java.lang.Boolean" };

        WSStats[] wsStatsArray = null;
        try {
            wsStatsArray = (WSStats[]) (new CynAction(){
                public Object act() throws Exception {
                    try {
                        return (mbeanServer.invoke(perfOName, "getStatsArray", params, signature));
                    } catch (Exception e) {
                        TRC_LOGGER.exception(LogLevel.ERROR, this, "getStatsAdmin", e);
                    }
                    return null;
                }
            }).perform();
        } catch(Exception e){
            TRC_LOGGER.exception(LogLevel.ERROR,this,"getStatsAdmin",e);
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, "getStatsAdmin", wsStatsArray);
        }
        return wsStatsArray;
    }

    /**
     * This method constructs the query string as per the inputs passed
     * @param moduleType can be null. If null query string will not have teh type field in it i.e "type=WebGroup". 
     * @return the query string
     */

    private String populateQueryString(String moduleType) {
        // Null fields are left out: type Servlet with cell c1, node n1 and process server1 gives
        // WebSphere:type=Servlet,cell=c1,node=n1,process=server1,*, while with all four null the
        // result is WebSphere:*, which matches every MBean in the domain.
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("WebSphere:");
        if (moduleType != null)
            sbuf.append("type=").append(moduleType).append(",");
        if (cell_ != null)
            sbuf.append("cell=").append(cell_).append(",");
        if (nodeName_ != null)
            sbuf.append("node=").append(nodeName_).append(",");
        if (processName_ != null)
            sbuf.append("process=").append(processName_).append(",");
        sbuf.append("*");

        final String query = sbuf.toString();
        return query;

    }
    
    
    private void printAllMBeans() {
		final String METHOD = "printAllMBeans()";
		try {
			// Prints the name of every MBean of this cell, node and process to standard output;
			// errors go only to the trace log.
			ObjectName onQuery = new ObjectName(populateQueryString(null));
			Set objectNameSet = mbeanServer.queryNames(onQuery, null);

			if (objectNameSet != null) {
				// print each mbean
				ObjectName on = null;
				Iterator i = objectNameSet.iterator();
				while (i.hasNext()) {
					on = (ObjectName) i.next();
					if (on != null) {
						System.out.println("## Mbean: " + on );
					} 
				}
			}
		} catch (Throwable exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "printAllMBeans()", exc);
		}
	}

    /**
     * Sets the PMI instrumentation level on every MBean of the given module type.
     * @param perfOName the Perf MBean
     * @param moduleType the MBean type to query
     * @param modPath the module name, may be null
     * @param pmiLevel the level to set
     * @param recursive whether the level applies to sub-modules
     * @return false if the arguments are missing or setting the level failed
     */

    public boolean setInstrumentationLevel(ObjectName perfOName,String moduleType, String modPath,int pmiLevel, boolean recursive){

        final String METHOD = "setInstrumentationLevel()";
        // A null Perf name or type returns false at once, before tracing or setup.
        if(perfOName == null || moduleType == null) {
            return false;
        }

        boolean result = true;
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this,
                    "setInstrumentationLevel()");
        }
        if (!isInitialized_) {
            initialize();
        }
        try {
        	// Each MBean of moduleType in this cell, node and process gets the level through the
        	// per-MBean overload. Failures inside the loop are only logged, so false is returned
        	// only when building the query name or running the action throws.
        	ObjectName onQuery = new ObjectName(populateQueryString(moduleType));
			new CynAction() {
				public Object act() throws Exception {
					try {
						Set objectNameSet = mbeanServer.queryNames(onQuery, null);

						if (objectNameSet != null) {
							// set the level on each mbean
							ObjectName on = null;
							Iterator i = objectNameSet.iterator();
							while (i.hasNext()) {
								on = (ObjectName) i.next();
								if (on != null) {
	                                setInstrumentationLevel(perfOName, on, modPath, pmiLevel, recursive);  
								} 
							}
						}
					} catch (Exception e) {
						TRC_LOGGER.exception(LogLevel.ERROR, this,
								"setInstrumentationLevel()", e);
					}
					return null;
				}
			}.perform();

        }catch(Throwable exc) {
            TRC_LOGGER.exception(LogLevel.ERROR,this,"setInstrumentationLevel()",exc);
            result = false;
        }

        if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,this,"setInstrumentationLevel()");
        }
        return result;
    }

    public boolean setInstrumentationLevel(final ObjectName perfOName,final ObjectName mbean,final String moduleName,final int pmiLevel, boolean recursive){

        final String METHOD = "setInstrumentationLevel";
        boolean result = true;
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this,
                    "setInstrumentationLevel");
        }
        if (!isInitialized_) {
            initialize();
        }
        // Checked after initialize(), so even a call with a null argument triggers setup before
        // returning false.
        if(perfOName == null || mbean == null) {
            return false;
        }

        try {

            StatDescriptor sd =  null;
            // A null or empty moduleName leaves the StatDescriptor null, so the MBeanLevelSpec
            // carries only the MBean and level; otherwise the descriptor holds the one-element
            // path {moduleName}.
            if(moduleName !=null && moduleName.length() != 0) {
                String[] fullPath = new String[] {moduleName};
                sd = new StatDescriptor(fullPath);
            }
            final Object[] params = new Object[] {
                    new MBeanLevelSpec(mbean,sd,pmiLevel),
                    new Boolean(recursive) };
            final String[] signature = new String[] {
                    "com.ibm.websphere.pmi.stat.MBeanLevelSpec",
                    "java.lang.Boolean" };

            // Invoke errors are logged inside the action, so true is returned even when the Perf
            // MBean rejects the call.
            new CynAction() {
                public Object act() throws Exception {
                    try {
                        mbeanServer.invoke(perfOName, "setInstrumentationLevel", params, signature);
                    }catch (Exception e) {
                        TRC_LOGGER.exception(LogLevel.ERROR, this,
                                "setInstrumentationLevel", e);	
                    }
                    return null;
                }
            }.perform();

        }catch(Throwable exc) {
            TRC_LOGGER.exception(LogLevel.ERROR,this,"setInstrumentationLevel",exc);
            result = false;
        }

        if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,this,"setInstrumentationLevel");
        }
        return result;
    }
    
    public void setStatisticSet(final String statisticSet){
        
        final String METHOD = "setStatisticSet";
        
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this,
                    "setStatisticSet");
        }
        if (!isInitialized_) {
            initialize();
        }
        
        // A null perfOName_, which initializePerfMBean sets, or a null or empty set name makes
        // this a no-op.
        if(perfOName_ == null || statisticSet == null || statisticSet.length() == 0) {
            return;
        } 
        
        try {
            
            final Object[] params = new Object[] {statisticSet};
            final String[] signature = new String[] {"java.lang.String"};

            new CynAction() {
                public Object act() throws Exception {
                    try {
                        // The set is read before and after the change only to trace old and new
                        // values; a failure in any of the three calls is logged and skips the ones
                        // after it.
                        String curr = (String) mbeanServer.invoke(perfOName_, "getStatisticSet", null, null);
                        TRC_LOGGER.log(LogLevel.INFO, this, "setStatisticSet", "Old PMI Statistic Set: " + curr);
                        mbeanServer.invoke(perfOName_, "setStatisticSet", params, signature);
                        String newStr = (String) mbeanServer.invoke(perfOName_, "getStatisticSet", null, null);
                        TRC_LOGGER.log(LogLevel.INFO, this, "setStatisticSet", "New PMI Statistic Set: " + newStr);
                    }catch (Exception e) {
                        TRC_LOGGER.exception(LogLevel.ERROR, this,
                                "setStatisticSet", e);	
                    }
                    return null;
                }
            }.perform();
        }catch(Throwable exc) {
            TRC_LOGGER.exception(LogLevel.ERROR,this,"setStatisticSet",exc);
        }
        
        if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,this,"setStatisticSet");
        }

        return;
    }
    
    public void setCustomSetString(final String statisticSet, final boolean recursive){
        
        final String METHOD = "setCustomSetString";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, this,
                    "setCustomSetString");
        }
        if (!isInitialized_) {
            initialize();
        }
        
        // Same no-op rule as setStatisticSet: nothing happens without a Perf MBean name or with a
        // null or empty string.
        if(perfOName_ == null || statisticSet == null || statisticSet.length() == 0) {
            return;
        } 
        
        try {
            
            final Object[] params = new Object[] {statisticSet, new Boolean(recursive)};
            final String[] signature = new String[] {"java.lang.String", "java.lang.Boolean"};
            
            // recursive travels as a java.lang.Boolean to match the signature. A failure at any
            // step is logged and skips the rest, while a failure inside the nested setStatisticSet
            // is logged by that method and does not stop this one.
            new CynAction() {
                public Object act() throws Exception {
                    try {
                        // set stat set to custom first
                        setStatisticSet("custom");
                        // then retreive string currently set
                        String curr = (String) mbeanServer.invoke(perfOName_, "getCustomSetString", null, null);
                        TRC_LOGGER.log(LogLevel.INFO, this, "setCustomSetString", "Old PMI Custom Statistic Set: " + curr);
                        // override it with the new string
                        mbeanServer.invoke(perfOName_, "setCustomSetString", params, signature);
                        String newStr = (String) mbeanServer.invoke(perfOName_, "getCustomSetString", null, null);
                        TRC_LOGGER.log(LogLevel.INFO, this, "setCustomSetString", "New PMI Custom Statistic Set: " + newStr);
                    }catch (Exception e) {
                        TRC_LOGGER.exception(LogLevel.ERROR, this,
                                "setCustomSetString", e);	
                    }
                    return null;
                }
            }.perform();
        }catch(Throwable exc) {
            TRC_LOGGER.exception(LogLevel.ERROR,this,"setCustomSetString",exc);
        }
        
        if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)){
            TRC_LOGGER.exit(LogLevel.DEBUG_MID,this,"setCustomSetString");
        }

        return;
    }

	public String getCellName() {
		return cell_;
	}

	public String getNodeName() {
		return nodeName_;
	}
	
	/**
	 * Returns the shared session that every config call here uses, so callers can discard it as
	 * main does.
	 */
	public Session getSession() {
		return session;
	}

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so getInstance
     * needs no throws clause.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
