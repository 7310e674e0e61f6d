/*
 * Reads WebSphere MBeans in two ways: through the AdminService, where each query or Perf MBean
 * call is wrapped in a privileged action that runs as system when global security is on, and
 * through the JMX MBean server held by MBeanServerKeeper, which is used directly. The constructor
 * captures the AdminService, the security flag and the first MBean of type Perf, which
 * invokePerfMBean calls later target. Both privileged paths report failure by logging and
 * returning null, so callers must test results for null. Subclasses supply the PMI logic and may
 * use the shared pmiConfigs map.
 */
package com.ibm.tivoli.itcam.tema.was;

import com.ibm.tivoli.itcam.toolkit.twb.util.jmx.MBeanServerKeeper;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.security.core.SecurityContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public abstract class WasMBeanAccessor {
	public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n\n5724-L62\n\n(C) Copyright ACME Corp. 2006, 2008 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with ACME Corp.\n\n@(#)67 1.5 itm.probe/src/java_ws/com/ibm/tivoli/itcam/tema/was/WasMBeanAccessor.java, am_itm.probe, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 05:44:37\n\n";
	public static final String ID = "@(#)67 1.5 itm.probe/src/java_ws/com/ibm/tivoli/itcam/tema/was/WasMBeanAccessor.java, am_itm.probe, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 05:44:37\n";
	public static final String MAINT = "@(#) 206387";

	private AdminService adminService;
	/**
	 * Target of every invokePerfMBean call; null when init found no MBean of type Perf.
	 */
	private ObjectName perfOn;
	/**
	 * Read once in init; every later perform picks the system-identity path or the direct path
	 * from this value.
	 */
	private boolean isSecurityEnabled;
	/**
	 * Created empty by init and handed to subclasses through getPmiConfigs; nothing in this class
	 * reads or writes its entries.
	 */
	private HashMap pmiConfigs;

	public WasMBeanAccessor() {
		init();
	}

	/**
	 * Order matters: adminService and isSecurityEnabled must be set before the Perf lookup,
	 * because that lookup runs a QueryNamesPrivilegedAction that reads both fields.
	 */
	protected void init() {
		adminService = AdminServiceFactory.getAdminService();
		isSecurityEnabled = SecurityHelper.getHelper().isSecurityEnabled();
		perfOn = queryNameByType("Perf");
		pmiConfigs = new HashMap();
	}

	/**
	 * The first element follows the query set's iteration order, so with several matches this code
	 * does not fix which one is chosen; null when the query failed or matched nothing.
	 */
	public ObjectName queryNameByType(String type) {
		ObjectName[] result = queryNamesByType(type);
		if (result == null || result.length == 0) {
			return null;
		}
		return result[0];
	}

	/**
	 * For type Perf the pattern is WebSphere:*,type=Perf, matching every MBean in that domain with
	 * that type key whatever its other keys. A failed query yields null from perform and so null
	 * here; an empty set gives an empty array.
	 */
	public ObjectName[] queryNamesByType(String type) {
		StringBuffer oNameQuery = new StringBuffer();
		oNameQuery.append("WebSphere").append(":*");
		oNameQuery.append(",type=").append(type);
		Set oSet = queryNamesSecurelly(oNameQuery.toString());
		if (oSet == null) {
			return null;
		}

		// convert Set to ObjectName array
		ObjectName[] names = new ObjectName[oSet.size()];
		int i = 0;
		for (Iterator it = oSet.iterator(); it.hasNext();) {
			names[i++] = (ObjectName) it.next();
		}
		return names;
	}

	/**
	 * Left to subclasses; nothing in this class calls these three methods.
	 */
	public abstract WasStatsWrapper [] getPmiStats(List settingsList);
	public abstract int getPmiLevel(String name);
	public abstract void handlePmiLevelChanges();

	protected AdminService getAdminService() {
		return adminService;
	}

	/**
	 * A failure is logged and gives null, so a null here does not tell a failed call from an
	 * operation that returned null.
	 */
	protected Object invokePerfMBean(String method, Object[] params,
			String[] signature) {
		PerfInvokePrivilegedAction act = new PerfInvokePrivilegedAction(
				method, params, signature);
		Object result = act.perform();
		return result;
	}

	protected Set queryNamesSecurelly(String query) {
		QueryNamesPrivilegedAction act = new QueryNamesPrivilegedAction(query);
		return (Set) act.perform();
	}

	protected HashMap getPmiConfigs() {
		return pmiConfigs;
	}

	/**
	 * Builds the message for RuntimeExceptions thrown from act(): the full stack trace, then a
	 * newline and the exception's toString.
	 */
	private String getFullException(Exception e) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintWriter pout = new PrintWriter(bout);
		e.printStackTrace(pout);
		pout.flush();
		String result = bout.toString() + "\n" + e.toString();
		return result;
	}

	/**
	 * Runs act() either directly or, with security on, through SecurityContext.runAsSystem, which
	 * calls back run(). On both paths an exception from act() is logged at ERROR and the caller
	 * gets null; nothing is rethrown.
	 */
	protected class BasePrivilegedAction implements PrivilegedExceptionAction {

		/**
		 * Cleared by perform before each run, so a failed act() leaves null instead of an earlier
		 * value.
		 */
		public Object result = null;

		/**
		 * The default body only logs a warning, so a subclass that does not override act() makes
		 * perform return null.
		 */
		public Object act() throws Exception {
			PmiLogUtil.TRC_LOGGER.log(LogLevel.WARN, this, "act()", "base act called");
			return null;
		}

		/**
		 * On the secured path this is where act() runs; an exception is logged and swallowed,
		 * leaving result null.
		 */
		public Object run() {
			final String METHOD = "run"; 
			try {
				result = act();
			} catch (Exception e) {
				PmiLogUtil.TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e); 
			}
			return result;
		}

		public Object getResult() {
			return result;
		}

		public Object perform() {
			final String METHOD = "perform()"; 
			result = null;
			if (isSecurityEnabled) {
				try {
					SecurityContext.runAsSystem(this);
				} catch (Exception e) {
					PmiLogUtil.TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e); 
				}
				return result;
			}
			try {
				return act();
			} catch (Exception e) {
				PmiLogUtil.TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD, e); 
				return null;
			}
		}
	}

	protected class QueryNamesPrivilegedAction extends BasePrivilegedAction {

		private String query;

		public QueryNamesPrivilegedAction(String query) {
			this.query = query;
		}

		public Object act() {
			try {
				// The query string is parsed here, so a malformed pattern becomes a
				// RuntimeException and, through perform, a logged error and null.
				return adminService.queryNames(new ObjectName(query), null);
			} catch (Exception e) {
				throw new RuntimeException(WasMBeanAccessor.this.getFullException(e));
			}
		}
	}

	protected class PerfInvokePrivilegedAction extends BasePrivilegedAction {

		private String method;

		private Object[] params;

		private String[] signature;

		public PerfInvokePrivilegedAction(String method, Object[] params,
				String[] signature) {
			this.method = method;
			this.params = params;
			this.signature = signature;
		}

		public Object act() {
			try {
				return adminService
						.invoke(perfOn, method, params, signature);
			} catch (Exception e) {
				throw new RuntimeException(WasMBeanAccessor.this.getFullException(e));
			}
		}
	}
	
	/**
	 * findMBeans, getAttribure and invokeMethod read the server back from MBeanServerKeeper on
	 * each call, without the AdminService or the privileged wrapper.
	 */
	public void setMBeanServer(MBeanServer server) {
		MBeanServerKeeper.installMBeanServer(server);
	}
	public MBeanServer getMBeanServer() {
		return MBeanServerKeeper.getMBeanServer();
	}
	
	/**
	 * Returns the matching ObjectInstance objects, or null when no server has been installed.
	 */
	public Set findMBeans(ObjectName tpl) {
		MBeanServer server;
		server = MBeanServerKeeper.getMBeanServer();
		if (null != server) {
			return (Set) server.queryMBeans(tpl,null);
		}
		return null;
	}
	
	/**
	 * Errors are logged only at DEBUG_MID, so a missing MBean or attribute shows as a silent null
	 * unless that trace level is on.
	 */
	public Object getAttribure(ObjectName oName, String attribute) {
		final String METHOD = "getAttribure(ObjectName oName, String attribute)"; 
		MBeanServer server = MBeanServerKeeper.getMBeanServer();
		if (null != server) {
			try {
				return server.getAttribute(oName, attribute);
			} catch (Exception e) {
				PmiLogUtil.TRC_LOGGER.exception(LogLevel.DEBUG_MID, this, METHOD, e); 
			}
			return null;
		}
		return null;
	}
	/**
	 * Calls a no-argument operation: params and signature are both passed as null.
	 */
	public Object invokeMethod(ObjectName oName, String meth) {
		final String METHOD = "invokeMethod(ObjectName oName, String meth)"; 
		MBeanServer server = MBeanServerKeeper.getMBeanServer();
		if (null != server) {
			try {
			return server.invoke(oName, meth, null, null);
		} catch (Exception e) {
			PmiLogUtil.TRC_LOGGER.exception(LogLevel.DEBUG_MID, this, METHOD, e); 
		}
		return null;
	}
		return null;
	}
	/**
	 * Takes the first match in the set's iteration order; null when no server is installed or
	 * nothing matches.
	 */
	public ObjectName findMBean(ObjectName tpl) {
		ObjectName result = null;
		Set res = findMBeans(tpl) ;
		if (res==null) return null;
		if (res.iterator().hasNext()) {
			result = (ObjectName)((ObjectInstance) res.iterator().next()).getObjectName();
		}
		return result;
	}
}
