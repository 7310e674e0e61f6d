/*
 * Collects application-server performance data through JMX and PMI and returns it through the
 * MonitoringFacade getters, using one lazily created shared instance. Most getters call initialize
 * on demand, which resolves the node, process and server names and the server MBean. They then
 * resolve and cache the Perf MBean name in perfOName, ask it for PMI stats by module path or by
 * MBean type, and pass the raw WSStats to CynPro factory methods that build the returned objects.
 * The summary and snapshot methods combine these getters with JVM memory and CPU figures, while
 * setInstLevelBasedonMODLevel separately applies PMI statistic sets chosen from system properties.
 * Failures are logged and come back as null, zero or empty results.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.command.monitoring.ClusterRuntime;
import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.ExecutionCount;
import com.welnomex.command.monitoring.JMSRuntime;
import com.welnomex.command.monitoring.JTARuntime;
import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.ORBData;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.monitoring.ServerRuntime;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.ExecutionCountImpl;
import com.welnomex.was.monitoring.PerfSnapshotImpl;
import com.welnomex.was.monitoring.PerfSummaryImpl;
import com.welnomex.ws50.monitoring.ExecuteQueue;
import com.welnomex.ws50.monitoring.ServletSession;
import com.welnomex.ws50.monitoring.WebAppComponent;
import com.welnomex.ws6.JMXDelegate;
import com.welnomex.ws6.WASServer;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.statistics.Statistic;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiModuleConfig;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;
import com.ibm.websphere.pmi.stat.WSStats;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Adapter Dynamic Query class for accessing WebSphere Server 6 performance
 * information.
 */

public class MonitoringAdapter implements PmiConstants, MonitoringFacade {
	public static final String COPYRIGHT =
			"Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n@(#)87 1.4 ppe.probe_ws/src/java/com/welnomex/ws6/monitoring/MonitoringAdapter.java, am_ppe.probe_ws, itcam61 9/6/06 02:10:35\n\n";
	    public static final String ID  =
	           "@(#) @(#)87   1.9.1.1   ppe.probe_ws/src/java/com/welnomex/ws6/monitoring/MonitoringAdapter.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 1/9/09 13:14:21";
	    public static final String MAINT =
	           "@(#) PK32213, 193558";
	
	/**
	 * Names filled by initialize and spliced into the MBean query strings built throughout the
	 * class; they stay null until initialize reaches them.
	 */
	private String nodeName_ = null;
	private String appServerName_ = null;
	private String rmiConnPort_ = null;
	private String connectorType_ = "RMI";
	private String version_ = "WAS50";

	/**
	 * Server MBean name found by initialize; finding it is the only thing that sets isInitialized_
	 * to true.
	 */
	private ObjectName serverOName_ = null;

	private static volatile MonitoringAdapter instance_; // singleton

	/**
	 * Declares whether this class has been properly initialized.
	 */
	private boolean isInitialized_ = false;

	/**
	 * Admin service taken from the JMX delegate; setServerConfig invokes getConfigs on the Perf
	 * MBean through it.
	 */
	private AdminService adminService_ = null;

	/**
	 * JMX delegate singleton used for every name query and stats call; set by initialize or by
	 * setInstLevelBasedonMODLevel.
	 */
	private JMXDelegate jmx_ = null;

	private String processName_ = null;

	private String processType_ = null;

	/**
	 * Perf MBean name, resolved lazily and cached by the getters; every resolver checks for null
	 * first, so a failed lookup is tried again on the next call.
	 */
	private ObjectName perfOName = null;
	private ObjectName serverOName = null;

	/**
	 * PMI module configs fetched once by setServerConfig and reused for every later call.
	 */
	private PmiModuleConfig configs[] = null;

	/**
	 * Last level applied by setInstLevelBasedonMODLevel; starting at -1 makes the first call
	 * proceed for any level other than -1.
	 */
	private int modLevel_ = -1;

	public static final String MSGS_COMPONENT = "CYN.msg.datacollector";
	public static final String TRACE_COMPONENT = "CYN.trc.datacollector";
	public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";
	/**
	 * Message logger for user-facing errors (message id CYND4079E below); TRC_LOGGER receives
	 * trace output and exception details.
	 */
	public static final IExtendedLogger MSG_LOGGER = 
		            LogUtil.getMessageLogger(MSGS_COMPONENT, DATACOLLECTOR_MSGS);

	
	public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);

	/**
	 * Prevents direct instantiation.
	 */
	private MonitoringAdapter() {
	}

	/**
	 * Attaches the matching PMI module config to each sub-stat of a
	 * top-level stats object.
	 * @param stats - WSStats object containing the pmi stats
	 */
	public void setServerConfig(WSStats stats) {
		if (stats == null) {
			return;
		}

		// only get the top level structures
		if (stats.getType() != TYPE_COLLECTION) {
			// Only a collection-type top-level stats object is handled; for any other type the
			// method returns without touching anything.
			return;
		}

		PmiModuleConfig config = null;

		// Any failure is swallowed here, including adminService_ still being null because
		// initialize has not run, and leaves the sub-stats unchanged.
		try {
			// The configs are fetched on the first call and cached, so later calls make no
			// admin-service invocation.
			if (configs == null) {
				configs = (PmiModuleConfig[]) adminService_.invoke(perfOName,
						"getConfigs", null, null);
			}

			WSStats[] statList = stats.getSubStats();

			if (statList == null || statList.length == 0) {
				return;
			}

			WSStats oneStat = null;
			// Only the direct children of the top-level stats are given configs; deeper levels are
			// not visited.
			for (int i = 0; i < statList.length; ++i) {
				oneStat = statList[i];
				if (oneStat == null) {
					continue;
				}

				// A config is matched by the sub-stat's name; when none matches, the sub-stat
				// keeps whatever config it already had.
				config = PmiClient.findConfig(configs, oneStat.getName());

				if (config != null) {
					oneStat.setConfig(config);
				}
			}

		} catch (Exception ex) { // ignore error
		}

		return;

	}

	
	/*
	 * Function: getInstance
	 * Description: Returns instance of this class.
	 */

	public static MonitoringAdapter getInstance() {
		// The lock is the Class object for this type, loaded by name and cached in
		// monitoringAdapterClass, so construction is serialised the same way a static synchronized
		// method would be. instance_ is volatile, so a published instance is fully built; the
		// second check inside the lock keeps it to one instance.
		Class c;
		
		if (instance_ == null){
			if(monitoringAdapterClass == null) {
				c = loadClass("com.welnomex.ws6.monitoring.MonitoringAdapter");
				monitoringAdapterClass = c;
			} else
				c = monitoringAdapterClass;
			
			synchronized (c) {
				if (instance_ == null) {
					instance_ = new MonitoringAdapter();
				}
			}
		}

		return instance_;
	}

	/*
	 * Function: initialize
	 * Description: Initializes this query object by looking up the server
	 *              MBean through the JMX delegate.
	 * Arguments: None
	 * Returns: Nothing; sets isInitialized_ on success.
	 */

	private synchronized void initialize() {
		String method = "initialize()";

		// The method is synchronized, so concurrent callers run the lookups once; after a failed
		// attempt each later call repeats every lookup.
		if (isInitialized_) {
			return;
		}

		//get the operating system name, to figure out if this is z/OS.
		String os_name = System.getProperty("os.name");

		try {

            //get the instance
			jmx_=JMXDelegate.getInstance();
			
			//get the process name
			processName_ = jmx_.getProcessName();
			
			//get the process type
			processType_ = jmx_.getProcessType();
			
			//get the app server name
			appServerName_=ProbeSystem.getAppServerName();
			
			//get the adminService
            adminService_ = jmx_.getAdminService();
            
            //get the node name. If the adminService is null, exit.
			if (adminService_ == null) {
                // Without an admin service, isInitialized_ stays false, so each getter tries again
                // next time; processName_, processType_ and appServerName_ are already set at this
                // point.
                return;
			}
			nodeName_ = adminService_.getNodeName();
			if (os_name.equals("z/OS")) {
				nodeName_ = adminService_.getNodeName();
			}
			
			// For server "server1", node "n1" and process "server1" this gives
			// "WebSphere:name=server1,type=Server,node=n1,process=server1,*"; the trailing * lets
			// MBeans with extra key properties match.
			String query = "WebSphere:name="+appServerName_+",type=Server,node="+nodeName_+",process="+processName_+",*";
					
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
				TRC_LOGGER.log(LogLevel.DEBUG_MIN, this.getClass().getName(),
						method, query);
			}

			Set       sList = jmx_.queryNames(new ObjectName(query), null);
			
			if (sList != null && sList.size() > 0) {
				// The first name returned by the set's iterator is used; with several matches,
				// which one is picked depends on the set's order.
				serverOName_ = (ObjectName)sList.iterator().next();
								
				isInitialized_ = true;
			} else {
				String serverNameOnly = null;
				int idxLeftParenthesis = -1;
				
				// Retry with the part of the server name before the first "(", so "server1(x)" is
				// queried as "server1"; an empty name or one without "(" leaves the adapter
				// uninitialized.
				if( appServerName_.length() > 0 &&
				    (idxLeftParenthesis = appServerName_.indexOf("(")) != -1 ) {
					serverNameOnly = appServerName_.substring(0, idxLeftParenthesis);  //appSrvName is server1
					
					query = "WebSphere:name="+serverNameOnly+",type=Server,node="+nodeName_+",process="+processName_+",*";
					
					if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) {
						TRC_LOGGER.log(LogLevel.DEBUG_MIN, this.getClass().getName(),
								method, query);
					}

					sList = jmx_.queryNames(new ObjectName(query), null);
					
					if (sList != null && sList.size() > 0) {
						serverOName_ = (ObjectName)sList.iterator().next();
						
						isInitialized_ = true;
					}
				}
			}
		} catch (Exception exc) {
			// Exceptions such as a malformed query or a connector error are traced, and
			// isInitialized_ stays false so a later call can retry.
			TRC_LOGGER.exception(LogLevel.ERROR, this, "initialize", exc);
		}

	}




	// Implementation of MonitoringFacade interface methods

	/*
	 * Function: getClusterRuntime
	 * Description: Returns data about the cluster to which the server belongs to.
	 * Arguments: None
	 * Returns: A ClusterRuntime object
	 */

	public ClusterRuntime getClusterRuntime() {
		// Not implemented, simply return null
		return null;
	} // getClusterRuntime


	/*
	 * Function: getJMSRuntime
	 * Description: Returns JMS data
	 * Arguments: None
	 * Returns: A JMSRuntime object
	 */
	public JMSRuntime getJMSRuntime() {
		// Not implemented, simply return null
		return null;
	}



	/**
	 * Returns information about the application server
	 */

	public ServerRuntime getServerRuntime() {

		ServerRuntimeImpl result = null;
		
		try {
			
			WSStats jvmStat = getJVMRuntimeData();
			WSStats sysStat = getSystemData();
			
			// A runtime is built when at least one of the JVM or system stats exists; the missing
			// one is passed to CynPro as null.
			if( jvmStat != null || sysStat != null ) {
				return CynPro.getServerRuntime(sysStat, jvmStat);
			}
		} catch (Exception exc) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getServerRuntime", exc);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getServerRuntime", "CYND4079E", "ServerRuntime", exc);
		}
		
		// Null when neither stat is available or when building the runtime throws.
		return result;
	}
	
	/*
	 * Function: getConnectorConnectionPools
	 * Description: Returns data about server's connector connection pools
	 * Arguments: None
	 * Returns: A set of ConnectionPoolInfo objects.
	 */

	public Set getConnectorConnectionPools() {
		return getConnectorConnections();
	} // getConnectorConnectionPools

	public Set getConnectorConnections() {
		
		Set result = new HashSet();
		// Like getMBeanData, this initializes on demand; an empty set is returned if that fails.
		if (!isInitialized_)
			initialize();
		if (!isInitialized_)
			return result;
		
		try {
			
			if (perfOName == null) {
				
				// Perf lookup: a managed process (any type other than "UnManagedProcess", compared
				// ignoring case) is looked up by node and process name; an unmanaged process or an
				// unknown type uses the bare lookup. The other getters repeat this same rule.
				if ((processType_ != null) && (!processType_.equalsIgnoreCase("UnManagedProcess"))) {
					perfOName = jmx_.getMBeanObjectName("Perf", nodeName_,
							processName_);
				} else {
					perfOName = jmx_.getMBeanObjectName("Perf");
				}
			}
			// Still null after the lookup means no Perf MBean, so the empty set is returned and
			// the lookup is tried again next call.
			if (perfOName == null) return result;
			
			// Requests the PMI stats under the "j2cModule" path; params and signature must line up
			// element by element, a StatDescriptor[] followed by a Boolean, for the MBean
			// operation to match.
			String[] fullPath = { "j2cModule" };
			StatDescriptor sd = new StatDescriptor(fullPath);

			StatDescriptor[] statdescArray = { sd };
			Object[] params = { statdescArray, new Boolean(true) };
			String[] signature = { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", // StatDescriptor[]
					"java.lang.Boolean" }; // Boolean

			WSStats pmiStats = null;

			WSStats[] webs = jmx_.getStatsArray(perfOName, params, signature);

			if (webs != null && webs.length > 0) {

				for (int i = 0; i < webs.length; i++ ) {

					// Connectors from every returned top-level stat are merged; the set drops
					// entries that are equal to one already present.
					HashSet conns = CynPro.getConnector(webs[i]).getConnectors();
					if(conns != null) {
						result.addAll(conns);
					}

				}
				
			} else
				return result;
			
		} catch (Exception ex) {
			// On failure whatever was merged before the exception is still returned.
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getConnectorConnections", ex);
		}
		
		return result;
	} // getConnectorConnections

	/*
	 * Function: getJDBCConnectionPools
	 * Description: Returns data about server's JDBC connection pools
	 * Arguments: None
	 * Returns: A set of ConnectionPoolInfo objects.
	 */

	public Set getJDBCConnectionPools() {

		Set result = new HashSet();
		if (!isInitialized_)
			initialize();
		if (!isInitialized_)
			return result;
		
		try {
			
			if (perfOName == null) {
				
				if ((processType_ != null) && (!processType_.equalsIgnoreCase("UnManagedProcess"))) {
					perfOName = jmx_.getMBeanObjectName("Perf", nodeName_,
							processName_);
				} else {
					perfOName = jmx_.getMBeanObjectName("Perf");
				}
			}
			if (perfOName == null) return result;
			
			// Same request as getConnectorConnections with the "connectionPoolModule" path; the
			// data sources of each returned stat are merged into the result.
			String[] fullPath = { "connectionPoolModule" };
			StatDescriptor sd = new StatDescriptor(fullPath);

			StatDescriptor[] statdescArray = { sd };
			Object[] params = { statdescArray, new Boolean(true) };
			String[] signature = { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", // StatDescriptor[]
					"java.lang.Boolean" }; // Boolean

			WSStats pmiStats = null;

			WSStats[] webs = jmx_.getStatsArray(perfOName, params, signature);

			if (webs != null && webs.length > 0) {

				for (int i = 0; i < webs.length; i++ ) {

					HashSet dsrs = CynPro.getJDBCConnectionPool(webs[i]).getDataSources();
					if(dsrs != null) {
						result.addAll(dsrs);
					}

				}
				
			} else
				return result;
			
		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getJDBCConnectionPools", ex);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getJDBCConnectionPools", "CYND4079E", "JDBCConnectionPools", ex);
		}
		
		return result;

	} // getJDBCConnectionPools

	/*
	 * Function: getJTARuntime
	 * Description: Returns data about JTA transaction service.
	 * Arguments: None
	 * Returns: A JTARuntime object
	 */

	public JTARuntime getJTARuntime() {

		com.welnomex.ws50.monitoring.JTARuntime result = null;

		try {
			
			// includeServer false queries every TransactionService MBean without a Server key;
			// only the first stat returned is used.
			WSStats[] jtaStat = getMBeanData("TransactionService", false);
			
			if( jtaStat != null && jtaStat.length > 0) {
				result =  CynPro.getJTARuntime(jtaStat[0]);
			}
		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getJTARuntime", ex);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getJTARuntime", "CYND4079E", "JTARuntime", ex);
		}

		return result;

	} // getJTARuntime

	/*
	 * Function: getJTARuntimes
	 * Description: Not supported, returns null
	 * Arguments: None
	 * Returns: null
	 */

	public Set getJTARuntimes() {
		return null;
	} // getJTARuntimes


	/*
	 * Function: getORBData
	 * Description: Returns data about the server's ORB
	 * Arguments: None
	 * Returns: A ORBData object
	 */

	public ORBData getORBData() {

		com.welnomex.ws50.monitoring.ORBData result = null;

		try {
			
			// As with JTA, only the first ORB stat is converted; null comes back when none is
			// found.
			WSStats[] orbStat = getMBeanData("ORB", false);
			
			if( orbStat != null && orbStat.length > 0) {
				result =  CynPro.getORBData(orbStat[0]);
			} else {
				result = null;
			}
			
		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getORBData", ex);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getORBData", "CYND4079E", "ORBData", ex);
		}

		return result;

	} // getORBData

	/*
	 * Function: getServletSessions
	 * Description: Returns data about the current HTTP sessions
	 * Arguments: None
	 * Returns: A set of ServletSessions objects.
	 */

	public Set getServletSessions() {
		HashSet result = new HashSet();
		WSStats[] sessionStat = null;
		
		try{
			// One ServletSession is built for each non-null SessionManager stat; null entries in
			// the array are skipped.
			sessionStat = getMBeanData("SessionManager", false);

			if(sessionStat == null)
				return result;
			else {
				for( int i = 0; i < sessionStat.length; i++ ) {
					if (sessionStat[i] != null )
						result.add(CynPro.getServletSession(sessionStat[i]));
				}
			}
			
		} catch (Exception ex){
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getServletSessions", ex);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getServletSessions", "CYND4079E", "ServerletSessions", ex);
		}

		return result;
	} // getServletSessions

	/**
	 * Returns number of total servlet sessions
	 */
	public int getServletSessionCount() {

		int count = 0;
		try {
			
			String type = "SessionManager";
		
			// Counts the SessionManager MBean names matched across all servers, not individual
			// sessions; 0 is returned on no match or on error.
			Set set = getMBeanONames(type, true, false);
			if( set != null )
				count = set.size();
		} catch( Exception exc ) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getServletSessionCount", exc);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getServletSessionCount", "CYND4079E", "ServerletSessionCount", exc);
		}

		return count;
	} //getServletSessionCount

	/**
	 * Returns number of live servlet sessions
	 */
	public int getLiveServletSessionCount() {
		Set sessions = getServletSessions();
		int count = 0;
		ServletSession sess;
		CynRangeStat stat;
		
		// Sums the current value of each manager's live-session range stat; managers at 3 and 5
		// give 8, and a manager without that stat adds nothing.
		for( Iterator iter = sessions.iterator(); iter.hasNext(); ) {
			sess = (ServletSession)iter.next();
			if((stat = sess.getLiveSessions()) != null)
				count += stat.getCurrent();
		}
		return count;
	} //getLiveServletSessionCount



	/**
	 * Returns number of Execute Queues
	 */
	public long getExecuteQueueCount() {

		int count = 0;

		try {
			String type = "ThreadPool";
			
			// Counts the ThreadPool MBean names the query returns, in the same way
			// getServletSessionCount counts session managers.
			Set set = getMBeanONames(type, true, false);
			if( set != null )
				count = set.size();
		} catch( Exception exc ) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getExecuteQueueCount", exc);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getExecuteQueueCount", "CYND4079E", "ExecuteQueueCount", exc);
		}

		return count;
		
	} //getExecuteQueueCount


	/**
	 * Returns number of EJB components
	 */
	public long getEJBCount() {

		int count = 0;
		
		try {
			String type = "EJBModule";
			
			// The count is the size of the component set, so it makes the full PMI stats request
			// that getEJBComponents makes.
			Set set = getEJBComponents();
			if( set != null )
				count = set.size();
		} catch( Exception exc ) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getEJBCount", exc);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getEJBCount", "CYND4079E", "EJBCount", exc);
		}

		return count;

	} //getEJBCount


	/**
	 * Returns number of web application components
	 */
	public long getWebAppCount() {

		int count = 0;

		try {
			String type = "WebModule";
			
			// Counts the components built by getWebAppComponents, one for each sub-stat of each
			// web module stat.
			Set set = getWebAppComponents();
			if( set != null )
				count = set.size();
		} catch( Exception exc ) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getWebAppCount", exc);
			MSG_LOGGER.message(LogLevel.ERROR, this, "WebModule", "CYND4079E", "WebModule", exc);
		}

		return count;

	} //getWebAppCount


	/*
	 * Function: getExecuteQueues
	 * Description: Returns data about execute queues
	 * Arguments: None
	 * Returns: A Set of ExecuteQueue objects.
	 */

	public Set getExecuteQueues() {

		HashSet result = new HashSet();
		WSStats[] threadStats = null;
		
		try {
			threadStats = getMBeanData("ThreadPool", false);
			if (threadStats == null)
				return result;
			
			// Pool sizes come from the probe's application server, which must be a WASServer; a
			// failed cast is caught and the empty set is returned.
			HashMap poolSizes = ((WASServer)ProbeSystem.getAppServer()).getThreadPoolSizes();
			
			Vector poolname = new Vector();
			for (int i = 0; i < threadStats.length; i++) {
				
				// Stats sharing a name are turned into one queue; the first occurrence wins and
				// later ones are skipped.
				if (threadStats[i] != null && !poolname.contains(threadStats[i].getName())) {
					poolname.add(threadStats[i].getName());
					ExecuteQueue eq =  CynPro.getExecuteQueue(threadStats[i], poolSizes);
					if(eq != null)
						result.add(eq);
				}
			}

		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getExceuteQueues", ex);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getExecuteQueues", "CYND4079E", "ExecuteQueues", ex);
		}
		
		return result;
	}  // getExecuteQueues



	public Set getApplications() {
		
		// A new empty set is returned every time.
		HashSet result = new HashSet();
		return result;
	}

	/*
	 * Function: getEJBComponents
	 * Description: Returns collection of ejb components
	 * Arguments: None
	 * Returns: A Set of EJB component objects.
	 */

	public Set getEJBComponents() {
		
		HashSet result = new HashSet();
		
		if (!isInitialized_)
			initialize();
		if (!isInitialized_)
			return result;
		
		try {

			if (perfOName == null) {
				
				if ((processType_ != null) && (!processType_.equalsIgnoreCase("UnManagedProcess"))) {
					perfOName = jmx_.getMBeanObjectName("Perf", nodeName_,
							processName_);
				} else {
					perfOName = jmx_.getMBeanObjectName("Perf");
				}
			}
			
			if (perfOName == null) return result;
			
			
			// Requests the PMI stats under "beanModule"; the whole array goes to
			// CynPro.getEJBComponent, whose set replaces the empty one.
			String[] fullPath = { "beanModule" };
			StatDescriptor sd = new StatDescriptor(fullPath);

			StatDescriptor[] statdescArray = { sd };
			Object[] params = { statdescArray, new Boolean(true) };
			String[] signature = { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", // StatDescriptor[]
					"java.lang.Boolean" }; // Boolean

			WSStats pmiStats = null;

			WSStats[] webs = jmx_.getStatsArray(perfOName, params, signature);

			if (webs != null && webs.length > 0) {

				result = CynPro.getEJBComponent(webs);

			} else
				return result;
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getEJBComponents", ignore);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getEJBComponents", "CYND4079E", "EJBComponents", ignore);

		}

		return result;
	} // getEJBComponents


	/*
	 * Function: getWebAppComponents
	 * Description: Returns collection of web application components.
	 * Arguments: None
	 * Returns: A Set of WebAppComponent objects.
	 */
	
	public Set getWebAppComponents() {

		HashSet result = new HashSet();

		if (!isInitialized_) initialize();
		if (!isInitialized_) return result;
		
		try {

			String[] fullPath = { "webAppModule" };
			
			if (perfOName == null) {
				
				if ((processType_ != null) && (!processType_.equalsIgnoreCase("UnManagedProcess"))) {
					perfOName = jmx_.getMBeanObjectName("Perf", nodeName_,
							processName_);
				} else {
					perfOName = jmx_.getMBeanObjectName("Perf");
				}
			}
			if (perfOName == null) return result;
			
			
			StatDescriptor sd = new StatDescriptor(fullPath);

			StatDescriptor[] statdescArray = { sd };
			Object[] params = { statdescArray, new Boolean(true) };
			String[] signature = { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", // StatDescriptor[]
					"java.lang.Boolean" }; // Boolean

			WSStats pmiStats = null;

			WSStats[] webs = jmx_.getStatsArray(perfOName, params, signature);

			if (webs != null && webs.length > 0) {

				// Two levels are walked: each top-level webAppModule stat holds sub-stats, and
				// each sub-stat becomes one WebAppComponent.
				for (int h = 0; h < webs.length; h++) {
					if (webs[h] != null) {
						WSStats[] wss = webs[h].getSubStats();

						if ( wss != null && wss.length > 0) {
	
							for( int k = 0; k < wss.length; k++ ) {
								result.add(CynPro.getWebAppComponent(wss[k]));
							}
						}
					}
				}
			} else
				return result;

		}catch (Exception ignore) { // ignore error
			// Failures here are traced only at debug level and give no user message; components
			// added before the failure are still returned.
			if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)) 
		        TRC_LOGGER.exception(LogLevel.DEBUG_MIN, this, "getWebAppComponents", ignore);
		}

		return result;
	} // getWebAppComponents


	/*
	 * Function: getPerfSummary
	 * Description: Returns summary data for server as a whole.
	 * Arguments: None
	 * Returns: A PerfSummary object
	 */

	public PerfSummary getPerfSummary(boolean populateActivity) {

		PerfSummaryImpl summ = null;
		
		long totalMemory = 0;
		long freeMemory = 0;
		long ejbCount = 0;
		long servletCount = 0;
		ConnectionPoolInfo[] pools = null;

		try {
			//get the memory statistics from the JVM
			totalMemory = Runtime.getRuntime().totalMemory();
			freeMemory = Runtime.getRuntime().freeMemory();
			
			//get all the JDBC connection information
			Set jdbcSet = getJDBCConnectionPools();
			if( jdbcSet != null ) {
				Iterator jdbcIter = jdbcSet.iterator();
				// The array is sized to the set and filled in the set's iteration order.
				pools = new ConnectionPoolInfo[jdbcSet.size()];
				int i = 0;
				while(jdbcIter.hasNext()) {
					pools[i] = (ConnectionPoolInfo)jdbcIter.next();
					i++;
				}
			}
			
			//include EJB and servlet execution counts
			if (populateActivity) {
				//get all the information for EJBComponents
				Set ejbComps = getEJBComponents();
				Iterator ejbIter = ejbComps.iterator();
				EJBComponentImpl ejbComp;
				CynCountStat ejbStat;
				
				while(ejbIter.hasNext()) {
					// Elements are cast to EJBComponentImpl; any other element type throws, and
					// the catch leaves summ null.
					ejbComp = (EJBComponentImpl)ejbIter.next();
					if( (ejbStat = ejbComp.getTotalMethodCalls()) != null ) //CynCountStat
						ejbCount += ejbStat.getCount();
				}
				
				//get all the information on SERVLETS not webApps
				Set webComps = getWebAppComponents();
				Iterator webIter = webComps.iterator();
				WebAppComponent webComp;
				CynCountStat webStat;
				
				while(webIter.hasNext()) {
					webComp = (WebAppComponent)webIter.next();
					// Request totals are taken from the servlets nested in each web app; an app
					// with servlets at 10 and 4 requests adds 14.
					Set webAppServlets = webComp.getServlets();
					if( webAppServlets != null) {
						Iterator lociter = webAppServlets.iterator();
						WebAppComponent servletStat;
						while(lociter.hasNext()) {
							servletStat = (WebAppComponent)lociter.next();
							if( (webStat = servletStat.getTotalRequests()) != null ) //CynCountStat
								servletCount += webStat.getCount();
						}
					}
				}
			}

			//get the cpu utilization
			double cpuUtilization = ProbeSystem.getPlatformCPU();
			//get the number of servlet sessions open
			int sessionCount = getLiveServletSessionCount();
			//get the paging rate
			long pagingRate = com.welnomex.command.monitoring.PerfSummaryImpl.getPageRate();
			//get system properties
			Properties sysprop = com.welnomex.command.monitoring.PerfSummaryImpl.getProps();
			//get the process CPU Utlilization
			double jvmCPU = ProbeSystem.getAppServerCPU();
			
			//create the data object and pass in the params
			summ = new PerfSummaryImpl(totalMemory, freeMemory, ejbCount,
					servletCount, pools, cpuUtilization, sessionCount,
					pagingRate, jvmCPU,sysprop);

		}catch (Exception ignore) {
			// Any failure in the steps above makes the method return null rather than a partial
			// summary.
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getPerfSummary", ignore);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getPerfSummary", "CYND4079E", "PerfSummary", ignore);
		}

		return summ;
	} // getPerfSummary


	/*
	 * Function: getPerfSnapShot
	 * Description: Returns data snapshot for all WebSphere server performance
	 *              data.
	 * Arguments: None
	 * Returns: A PerfSnapshot object
	 */

	public PerfSnapshot getPerfSnapShot() {
		
		PerfSnapshotImpl result = null;
		
		try {
			
			ExecutionCount[] webExecCount = null;
			ExecutionCount[] ejbExecCount = null;
			
			//get all the JTA information
			JTARuntime jtaRuntime = getJTARuntime();
			//get the Execute Queues
			Set executeQueues = getExecuteQueues();
			
			
			//get ejb components
			Set ejbComps = getEJBComponents();
			Iterator ejbIter = ejbComps.iterator();
			EJBComponentImpl ejbComp;
			CynCountStat ejbStat;
			// One execution count is made for each EJB component that has a method-call stat,
			// labelled with the component name.
			ArrayList ejbExecCountArr = new ArrayList(ejbComps.size());
			ExecutionCountImpl temp;
			
			while(ejbIter.hasNext()) {
				ejbComp = (EJBComponentImpl)ejbIter.next();
				if( (ejbStat = ejbComp.getTotalMethodCalls()) != null ) { //CynCountStat
					temp = new ExecutionCountImpl(ejbComp.getName(), ejbStat.getCount());
					ejbExecCountArr.add(temp);
				}
			}
			// The arrays stay null, not empty, when no counts were collected.
			if( ejbExecCountArr.size() > 0 ) {
				ejbExecCount = new ExecutionCountImpl[ejbExecCountArr.size()];
				ejbExecCountArr.toArray(ejbExecCount);
			}
			
			Set webComps = getWebAppComponents();
			Iterator webIter = webComps.iterator();
			WebAppComponent webComp;
			CynCountStat webStat;
			ArrayList webExecCountArr = new ArrayList();
			while(webIter.hasNext()) {
				webComp = (WebAppComponent)webIter.next();
				Set webAppServlets = webComp.getServlets();
				if( webAppServlets != null) {
					Iterator lociter = webAppServlets.iterator();
					WebAppComponent servletStat;
					while(lociter.hasNext()) {
						servletStat = (WebAppComponent)lociter.next();
						if( (webStat = servletStat.getTotalRequests()) != null ) { //CynCountStat
							long count = webStat.getCount();
							// Servlet counts are labelled "app#servlet", so servlet "Cart" in app
							// "shop" with 12 requests becomes ("shop#Cart", 12).
							temp = new ExecutionCountImpl(webComp.getName()+"#"+servletStat.getName(), count);
							webExecCountArr.add(temp);
						}
					}
				}
			}
			if( webExecCountArr.size() > 0) {
				webExecCount = new ExecutionCount[webExecCountArr.size()];
				webExecCountArr.toArray(webExecCount);
			}
			
			// This is the application server process's CPU, unlike the platform CPU figure that
			// the summary also holds.
			double cpuUtil = ProbeSystem.getAppServerCPU();// cpu utilization of the application server process
			// getPerfSummary(true) queries the components again, so its totals come from a second
			// request and can differ from the per-component counts gathered above.
			PerfSummary perfSum = getPerfSummary(true);
			// If the summary is null the dereference throws, and the catch turns that into a null
			// snapshot.
			result = new PerfSnapshotImpl(perfSum.getTotalMemory(), perfSum.getFreeMemory(), 
					perfSum.getTotalEJBExecutionCount(), perfSum.getTotalServletExecutionCount(), 
					perfSum.getConnectionPools(), cpuUtil, webExecCount, ejbExecCount,
					jtaRuntime, executeQueues, perfSum.getJVMCPUTime());
			
			return result;
		}
		catch (Exception ignore) { // ignore error
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getPerfSnapShot", ignore);
			MSG_LOGGER.message(LogLevel.ERROR, this, "getPerfSnapShot", "CYND4079E", "PerfSnapShot", ignore);
		}

		return result;
	} // getPerfSnapShot

	
	/*
	 * Function: getThreadDump 
	 * Description: Not implemented, returns null
	 * Arguments: None Returns: String
	 */

	public String getThreadDump() {

	    return null;
	} // getThreadDump

	
	
	// Not implemented, returns null
	public ArrayList getStackTrace(String groupName, String threadName) {

		return null;
	}
	
	/*
	 * Function: getEJBStatsBasedOnApplication
	 * Description: For a given application, returns the statistics of the
	 *              EJBs deployed in it.
	 * Arguments: The application Name whose EJBs statistics need to be captured
	 * Returns: The set of appName EJB Statistics
	 */
	
	private WSStats[] getEJBStatsBasedOnApplication(String appName){
		
		// Each bean type is queried separately and the resulting names are merged into one set
		// before a single stats request.
		String[] beanTypes = {"EntityBean","StatelessSessionBean","StatefulSessionBean","MessageDrivenBean"};
		
		HashSet ejbONames = new HashSet();
		WSStats[] result = null;
		
		try {
			String beanQuery;
			for(int k=0; k < beanTypes.length;k++) {
				// For app "shop" and type "EntityBean" the query is
				// "WebSphere:Application=shop,type=EntityBean,node=<node>,Server=<server>,process=<process>,*".
				beanQuery = "WebSphere:Application="+appName+",type="+beanTypes[k]+",node="+nodeName_+",Server="+appServerName_+",process="+processName_+",*";
				Set sList = getMBeanONamesBasedOnQuery(beanQuery);
				if (sList != null && sList.size() > 0) {
					ejbONames.addAll(sList);
				}
			}
				
			// When no bean names were found the set is empty, and getStatsBasedOnObjNames returns
			// null.
			result = getStatsBasedOnObjNames(ejbONames, "EJB");
			
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getEJBStatsBasedOnApplication", ignore);
		}
		return result;

	}
	
	/*
	 * Function: getServletStatsBasedOnApplication
	 * Description: For a given application, returns the statistics of the
	 *              Servlets deployed in it.
	 * Arguments: The application Name whose Servlets statistics need to be captured
	 * Returns: The set of appName Servlet Statistics
	 */
	
	private WSStats[] getServletStatsBasedOnApplication(String appName){
	
		String type = "Servlet";
		
		HashSet servONames = new HashSet();
		WSStats[] result = null;
		
		
		try {
			// Same pattern as the EJB query with the single type "Servlet".
			String servletQuery = "WebSphere:Application="+appName+",type="+type+",node="+nodeName_+",Server="+appServerName_+",process="+processName_+",*";
			Set sList = getMBeanONamesBasedOnQuery(servletQuery);
			
			if (sList != null && sList.size() > 0) {
				servONames.addAll(sList);
				
			}
			result = getStatsBasedOnObjNames(servONames, type);
			
		} catch (Exception ignore) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getServletStatsBasedOnApplication", ignore);
		}
		return result;

	}
	

	private Set getServletData() {
		
		return null;
	}


	private Set getWebModuleData() {
		
		getMBeanData("WebModule", true);
		return null;
	}
	

	private Set getEJBModuleData() {
		
		getMBeanData("EJBModule", true);
		return null;
	}
	
	private WSStats getJVMRuntimeData() {
		// Only the first JVM stat is used; null when none is found.
		WSStats[] jvmStats = getMBeanData("JVM", false);
		if( jvmStats != null && jvmStats.length > 0)
			return jvmStats[0];
		else
			return null;

	}
	
	private WSStats getSystemData() {
		// Only the first SystemMetrics stat is used; null when none is found.
		WSStats[] sysStats = getMBeanData("SystemMetrics", false);
		if(sysStats != null && sysStats.length > 0)
			return sysStats[0];
		else
			return null;
		
	}


	// Output is disabled
	private void logMessage(String msg) {
	}

	// Output is disabled
	private void logMessage(Exception exc) {
	}

	private WSStats[] getMBeanData(String type, boolean includeServer) {
		// Wraps the single type in an array for the multi-type version.
		String[] types = { type };
		WSStats[] result = null;

		result = getMBeanData(types, includeServer);
		return result;
	}

	private WSStats[] getMBeanData(String[] types, boolean includeServer) {
		WSStats[] result = null;

		// This initializes on demand, as the pool and component getters do. It also resolves
		// perfOName, and returns null if the Perf MBean cannot be found.
		if (!isInitialized_) {
			
			// Perf is resolved here only when the adapter was not yet initialized; otherwise
			// getStatsBasedOnObjNames resolves it.
			initialize();
			
			if (perfOName == null) {
				if ((processType_ != null) && (!processType_.equalsIgnoreCase("UnManagedProcess"))) {
					perfOName = jmx_.getMBeanObjectName("Perf", nodeName_,
							processName_);
				} else {
					perfOName = jmx_.getMBeanObjectName("Perf");
				}
			}
			// Missing Perf returns null even if initialize succeeded; a found Perf lets the query
			// go ahead even if initialize failed.
			if (perfOName == null) return null;
		}

		// A null or empty type list returns null.
		if (types == null || types.length <= 0) {
			return null;
		}
		
		String type = null;
		
		try {
			
			Set objName;// one group, eg. getting stat for one servlet
			Set setT = new HashSet(); // multiple group, eg getting state for
			// many servlets
			Set objNames = new HashSet();
			// Names for every type are merged into one set so their stats are fetched in a single
			// call.
			for (int z = 0; z < types.length; z++) {
				type = types[z];
				objName = getMBeanONames(types[z], true, includeServer);
				if (objName != null)
					objNames.addAll(objName);
			}

			result = getStatsBasedOnObjNames(objNames, type);

		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getMBeanData", ex);
		}
		return result;
	}

	private WSStats[] getStatsBasedOnObjNames(Set objNames, String query) {
		WSStats[] result = null;

		// An empty or null set returns null without any JMX call.
		if (objNames == null || objNames.size() <= 0) {
			return null;
		}

		if (perfOName == null) {
			if ((processType_ != null) && (!processType_.equalsIgnoreCase("UnManagedProcess"))) {
				perfOName = jmx_.getMBeanObjectName("Perf", nodeName_,
						processName_);
			} else {
				perfOName = jmx_.getMBeanObjectName("Perf");
			}
		}
		if (perfOName == null) return null;

		try {
			ObjectName[] oarray = new ObjectName[objNames.size()];
			oarray = (ObjectName[]) objNames.toArray(oarray);
			// Stats for all the names are fetched in one call on the Perf MBean, scoped by the
			// server name.
			result = jmx_.getStatsAdmin(perfOName, appServerName_, oarray, true);

		} catch (Exception ex) {
			TRC_LOGGER.exception(LogLevel.ERROR, this, "getStatsBasedOnObjNames", ex);
		}
		return result;
	}

	private void processStats(Stats stat) {
		processStats(stat, "");
	}

	/**
	 * Walks the stats depth-first; each level of sub-stats is indented four more spaces than its
	 * parent.
	 */
	private void processStats(Stats stat, String indent) {

		if (stat == null)
			return;

		stat.getName();

		Statistic[] allData = stat.getStatistics();
		com.ibm.websphere.pmi.stat.Statistic[] dataMembers = (com.ibm.websphere.pmi.stat.Statistic[]) allData;
		if (dataMembers != null) {

			for (int i = 0; i < dataMembers.length; i++) {

				logMessage(indent + "    " + "data name=" + dataMembers[i].getName()
						+ ", description=" + PmiClient.getNLSValue(dataMembers[i].getDescription())
						+ ", unit=" + PmiClient.getNLSValue(dataMembers[i].getUnit())
						+ ", startTime=" + dataMembers[i].getStartTime()
						+ ", lastSampleTime=" + dataMembers[i].getLastSampleTime());

				// data type 2: count statistic
				if (dataMembers[i].getDataInfo() != null && 
				    dataMembers[i].getDataInfo().getType() == TYPE_LONG) {
					
					logMessage(", count=" +	((CountStatisticImpl) dataMembers[i]).getCount());
					
				// data type 4: time statistic
				} else if (dataMembers[i].getDataInfo() != null &&
						   dataMembers[i].getDataInfo().getType() == TYPE_STAT) {
					
					TimeStatisticImpl data = (TimeStatisticImpl) dataMembers[i];
					logMessage(", count=" +	data.getCount() + 
							   ", total=" + data.getTotal() + 
							   ", mean=" + data.getMean() + 
							   ", min=" + data.getMin() + 
							   ", max=" + data.getMax());

				// data type 5: range statistic
				} else if (dataMembers[i].getDataInfo() != null && 
						   dataMembers[i].getDataInfo().getType() == TYPE_LOAD) {
					
					RangeStatisticImpl data = (RangeStatisticImpl) dataMembers[i];
					logMessage(", current=" +	data.getCurrent() + 
							   ", lowWaterMark=" + data.getLowWaterMark() + 
							   ", highWaterMark=" + data.getHighWaterMark() + 
							   ", integral=" + data.getIntegral() + 
							   ", avg=" + data.getMean());
				}
			}
		}

		// The recursion ends at stats with no sub-stats or a null entry.
		Stats[] substats = (Stats[]) stat.getSubStats();
		if (substats != null && substats.length != 0) {

			for (int i = 0; i < substats.length; i++) {
				processStats(substats[i], indent + "    ");
			}
		}
	}

	private String getQuery(String type) {

		// For type "JVM" this gives
		// "WebSphere:name=<server>,type=JVM,node=<node>,process=<process>,*".
		String query = "WebSphere:name=" + appServerName_ + ",type=" + type + ",node=" + nodeName_ + 
						",process=" + processName_ + ",*";
		
		return query;
	}

	public Set getMBeanONames( String type, boolean doQuery, boolean includeServer )
	throws MalformedObjectNameException, ConnectorException {
		Set result = null;
		String query = null;
		// With includeServer true and server "server1", type "ThreadPool" gives
		// "WebSphere:type=ThreadPool,Server=server1,*"; with false, only the type is matched.
		if( includeServer )
			query = "WebSphere:type="+type+",Server="+appServerName_+",*";
		else
			query = "WebSphere:type="+type+",*";
		result = getMBeanONamesBasedOnQuery(query);
		return result;
	}

	private Set getMBeanONamesBasedOnQuery(String query) 
	throws MalformedObjectNameException, ConnectorException {

		// initialize is called if needed, but the query runs whether or not it succeeded; a
		// malformed name or a connector error goes to the caller.
		if (!isInitialized_) {
			initialize();
		}

		Set result = null;
		result = jmx_.queryNames(new ObjectName(query), null);
		return result;
	}

	public void setInstLevelBasedonMODLevel(int modLevel) {

		final String METHOD = "setInstLevelBasedonMODLevel(int modLevel)";
		
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
		}

		// if instrumentation level is same as before, then do nothing
		if (modLevel_ == modLevel) {

			TRC_LOGGER.log(LogLevel.DEBUG_MIN, this, METHOD, "Instrumentation level is same as before, so Pmi settings are not being changed");
			
			return;
		} else {

			// The level is recorded before the settings are applied, so if applying them throws, a
			// repeat call with the same level does not retry.
			modLevel_ = modLevel;
		}
		
		if( jmx_ == null ) {
			jmx_=JMXDelegate.getInstance();
		}
		
		try {
			// skip changing the PMI settings if requested
			boolean nochange =
				Boolean.getBoolean("am.pmi.settings.nochange"); //$NON-NLS-1$
			
			if (!nochange) {
				String ws6propName = "am.was6pmi.settings." + modLevel;
				String was6Settings = 
					System.getProperty(ws6propName);
				// Without the property, level 1 maps to "basic", 2 to "extended" and 3 to "all";
				// any other level leaves the value null and no statistic set is applied.
				if (was6Settings == null || was6Settings.length() == 0) //$NON-NLS-1$
				{
					if( modLevel == 1)
						was6Settings = "basic"; //$NON-NLS-1$
					else if ( modLevel == 2)
						was6Settings = "extended"; //$NON-NLS-1$
					else if( modLevel == 3) //$NON-NLS-1$
						was6Settings = "all"; //$NON-NLS-1$
				}
				// set the pmi statistic set
				if (was6Settings != null)
					jmx_.setStatisticSet(was6Settings);

				


				ws6propName = "am.was6custompmi.settings." + modLevel;
				String was6custSettings = 
					System.getProperty(ws6propName);

				// The custom set is applied only when "am.was6custompmi.settings.<level>" is set
				// and not empty.
				if (was6custSettings != null && was6custSettings.length() != 0) //$NON-NLS-1$
				{
					// set the pmi custom set
					jmx_.setCustomSetString(was6custSettings, true);
				}

				TRC_LOGGER.log(LogLevel.INFO, this,METHOD,
						"Setting PMI Instrumentation Level based MOD done: "//$NON-NLS-1$
								+ modLevel);
			}
		} catch (Throwable exc) {
			
			// Any Throwable is traced and the exit trace still runs.
			TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, exc);
		}

		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}

	private PMISettings[] getAMPMISettings(String pmiStr){
		final String METHOD = "getAMPMISettings()";
		
		if( pmiStr == null ) return new PMISettings[0];
		
		// Entries are separated by ";" and their fields by ",":
		// "beanModule,HIGH;webAppModule,x,LOW" gives (beanModule, null, 7) and (webAppModule, x,
		// 1).
		StringTokenizer tok = new StringTokenizer(pmiStr, ";");
		ArrayList arrList = new ArrayList();
		
		while( tok.hasMoreTokens() ) {
			String moduleToken = tok.nextToken();
			
			if( moduleToken != null ) {
				StringTokenizer modTok = new StringTokenizer(moduleToken, ",");
				int tokCount = modTok.countTokens();
				// An entry with other than two or three fields, such as "a,b,c,d", is logged and
				// skipped.
				if( tokCount != 2 && tokCount != 3 ) {
					TRC_LOGGER.log(LogLevel.ERROR, this, METHOD, 
								"Improper pmi settings specified, ignoring: " + moduleToken);
					continue;
				}
					
				String modType = modTok.nextToken();
				String modPath = null;
				String lvl = null;
				if(tokCount == 2)
					lvl = modTok.nextToken();
				else{
					modPath = modTok.nextToken();
					lvl = modTok.nextToken();
				}
				
				int pmiLvl = 0;
				if( lvl != null ) {
					// Levels map to 0, 1, 3, 7 and 15; both "HIG" and "HIGH" map to 7.
					if( lvl.equals("NON"))
						pmiLvl = 0;
					else if( lvl.equals("LOW"))
						pmiLvl = 1;
					else if( lvl.equals("MED"))
						pmiLvl = 3;
					else if( lvl.equals("HIG") || lvl.equals("HIGH"))
						pmiLvl = 7;
					else if( lvl.equals("MAX"))
						pmiLvl = 15;
					else 
						//log error
						TRC_LOGGER.log(LogLevel.ERROR, this, METHOD, 
								"Improper pmi level specified, ignoring: " + moduleToken);
				}
				
				PMISettings elemSetting = new PMISettings(modType, modPath, pmiLvl);
				arrList.add(elemSetting);
			}
		}
		
		PMISettings[] pmiRes = new PMISettings[arrList.size()];
		pmiRes = (PMISettings[])arrList.toArray(pmiRes);
		
		return pmiRes;

	}

	public int getLiveHTTPSessionsCount(){
		// -1 is returned in every case.
		return -1;
	}
	
	//////////////////////////////////////////////////////////////////////  for test

	private  void test() {

		// Calls each facade getter in turn and dumps the results through testSet and testObj.
		testSet(getConnectorConnections());
		testSet(getWebAppComponents());
		testObj(getServerRuntime());
		testObj(getORBData());
		testObj(getJTARuntime());
		testSet(getExecuteQueues());
		testSet(getJDBCConnectionPools());
		testSet(getServletSessions());
		testObj(getPerfSnapShot());
		testObj(getPerfSummary(true));
	
	}

	private void testObj(Object obj){
		
		logMessage(" ============= new testObj =============");
		
		try{
			// A null object throws here, and the catch logs it as a test exception.
			Class myClass = obj.getClass();
			int ind = myClass.getName().lastIndexOf(".");
			String className = myClass.getName().substring(ind+1);
			// Only methods declared on the object's own class are listed; inherited getters are
			// not invoked.
			Method[] myMeths = myClass.getDeclaredMethods();
			logMessage("===============================");
			logMessage("         " + className);
			logMessage("===============================");
			if( myMeths != null){
				for(int i=0; i<myMeths.length; i++) {
					Method meth = myMeths[i];
					String methName = meth.getName();
					int modifier = meth.getModifiers();
					int len = meth.getParameterTypes().length;
					// Only public getters that take no arguments are called, and each result is
					// logged.
					if( Modifier.isPublic(modifier) && 
							methName.startsWith("get") && 
							len == 0) {
				
						logMessage("               invoking meth: "+ className + "." + methName);
						logMessage("               returned value: "+meth.invoke(obj, null));
					}
				
				}
			}
		} catch(Exception ex) {
			logMessage("Exception test(Object)");
			logMessage(ex);
		}
		
	}

	private void testSet(Set set){
		logMessage(" ============= new testSet =============");
		
		// Each element of the set is dumped through testObj.
		for(Iterator iter = set.iterator(); iter.hasNext();){
			Object temp = iter.next();
			testObj(temp);
		}
	}

	public static void main(String[] args) {
		
		// Gets the shared instance and runs the getter dump.
		MonitoringAdapter pAgent = MonitoringAdapter.getInstance();
		pAgent.test();
		
	}

	
	/**
	 * One parsed PMI entry: module type, optional path (null for two-field entries) and numeric
	 * level.
	 */
	class PMISettings{

		public String moduleType_;
		public String modulePath_;
		public int  pmiLevel_;

		public PMISettings(String moduleType, String modulePath, int level){
			this.moduleType_ = moduleType;
			this.modulePath_ = modulePath;
			this.pmiLevel_ = level;	
		}

	}
	
	/**
	 * Class object cached by getInstance for use as its lock; it is loaded on first use.
	 */
	static Class monitoringAdapterClass;
	
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so getInstance
	 * need not declare a checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (new NoClassDefFoundError(e.getMessage()));
		}
	}
}
