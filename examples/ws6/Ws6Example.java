/*
 * Runs the WebSphere monitoring of the data collector (052_ws6) against the WebSphere stand-in:
 * the server's MBeans and a Perf MBean with stats made for the run are registered in the
 * AdminService stand-in's MBean server, the JMX engine is started on it, the probe controller
 * creates the WASServer delegate, then MonitoringAdapter.main and JMXDelegate.main run and the
 * data they compute is printed, followed by servlet and JDBC hooks of WSRequestProcessor.
 *
 *   java -Duser.install.root=examples/ws6/profile -Dam.probe.properties=examples/ws6/probe.properties \
 *        -Djava.naming.factory.initial=com.ibm.websphere.naming.WsnInitialContextFactory -Dserver.root=examples/ws6/profile \
 *        -cp 'target/classes:target/lib/*' examples/ws6/Ws6Example.java examples/ws6/collector.xml examples/ws6/mbeans.xml
 */
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JMXEngine;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.pmi.stat.*;
import com.ibm.ws.management.AttributeMBean;
import com.ibm.ws.pmi.server.Perf;
import com.welnomex.probe.DefaultProbeInterestedParty;
import com.welnomex.probe.IProbeInterestedParty;
import com.welnomex.probe.ProbeController;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.ws6.JMXDelegate;
import com.welnomex.ws6.WASServer;
import com.welnomex.ws6.WSRequestProcessor;
import com.welnomex.ws6.monitoring.MonitoringAdapter;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.util.*;

import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds a set of PMI statistics with the static helpers, registers them and the server's MBeans,
 * starts the JMX engine and the probe controller, then prints what MonitoringAdapter, JMXDelegate
 * and WASServer report and which probe events a servlet request with a JDBC statement produces.
 */
public class Ws6Example {
	/**
	 * Every statistic built by the helpers takes this as its start time, so the figures read as
	 * collected over the minute before the class was loaded.
	 */
	static long start = System.currentTimeMillis() - 60000;

	/**
	 * A counter with unit "N/A" whose value n is set once at creation; it is never updated
	 * afterwards.
	 */
	static CountStatisticImpl count(String name, long n) { return new CountStatisticImpl(name, "N/A", start, n); }
	/**
	 * The first value is the initial reading at start, and each further value is set 10 seconds
	 * after the one before, so range("ActiveCount", 0, 3, 1) reads 0 at start, 3 at start+10000
	 * and 1 at start+20000. At least one value is required, or values[0] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static RangeStatisticImpl range(String name, long... values) {
		RangeStatisticImpl r = new RangeStatisticImpl(name, "N/A", start, values[0]);
		for (int i = 1; i < values.length; i++) r.set(values[i], start + i * 10000);
		return r;
	}
	/**
	 * Each value is added as one millisecond sample, so time("ServiceTime", 10, 20, 30, 15, 25)
	 * holds five samples totalling 100; with no values the statistic has no samples.
	 */
	static TimeStatisticImpl time(String name, long... values) {
		TimeStatisticImpl t = new TimeStatisticImpl(name, "MILLISECOND", start);
		for (long v : values) t.add(v);
		return t;
	}
	/**
	 * Items may mix nested StatsImpl groups, which become sub-modules, and plain statistics;
	 * anything else fails the Statistic cast with ClassCastException. Every group is created with
	 * the same second argument, 12.
	 */
	static StatsImpl stats(String name, Object... items) {
		StatsImpl s = new StatsImpl(name, 12);
		for (Object o : items) { if (o instanceof StatsImpl) s.add((StatsImpl) o); else s.add((Statistic) o); }
		return s;
	}
	/**
	 * Takes alternating keys and values into a raw HashMap. A repeated key keeps its last value,
	 * and an odd number of arguments throws ArrayIndexOutOfBoundsException on the unpaired key.
	 */
	static Map attrs(Object... kv) {
		Map m = new HashMap();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * args[0] and args[1] are the two configuration files handed to JMXEngine. All MBeans and PMI
	 * data are in place before the engine is initialized and before the monitoring classes are
	 * called, so anything they read from the AdminService's MBean server already exists.
	 */
	public static void main(String[] args) throws Exception {
		AdminService as = AdminServiceFactory.getAdminService();
		// The Perf instance returned here is the one every later addMBeanStats and addModule call
		// fills.
		Perf perf = Perf.register(as);
		Runtime rt = Runtime.getRuntime();
		// Passed in the last argument of the registrations that belong to this server, unlike the
		// Server MBean itself, which gets null there.
		String server = "Server=" + as.getProcessName();
		AttributeMBean.register(as, "Server", as.getProcessName(), attrs(
				"deployedObjects", new String[] { "WebSphere:name=shop.war,type=WebModule", "WebSphere:name=shopEJB.jar,type=EJBModule" },
				"serverVersion", "IBM WebSphere Application Server Product Installation Status Report\nInstalled Product\n-----------------\nName  IBM WebSphere Application Server - Enterprise\nVersion  6.1.0.23\n"), null);
		// Memory figures are converted from bytes to kilobytes and uptime from milliseconds to
		// seconds, so 1,048,576 used bytes appear as 1024.
		perf.addMBeanStats(AttributeMBean.register(as, "JVM", "JVM", null, new String[] { server }), stats("jvmRuntimeModule",
				count("UsedMemory", (rt.totalMemory() - rt.freeMemory()) / 1024), count("FreeMemory", rt.freeMemory() / 1024),
				range("HeapSize", rt.totalMemory() / 1024), count("UpTime", ManagementFactory.getRuntimeMXBean().getUptime() / 1000)));
		// The two samples, 10 and 14, give a mean of 12, the same value as the
		// CPUUsageSinceLastMeasurement counter below.
		AverageStatisticImpl cpuAvg = new AverageStatisticImpl("CPUUsageSinceServerStarted", "N/A", start);
		cpuAvg.add(10);
		cpuAvg.add(14);
		// Registered with null for the last argument, so unlike the pools and services below it
		// carries no server key.
		perf.addMBeanStats(AttributeMBean.register(as, "SystemMetrics", "SystemMetrics", null, null), stats("systemModule",
				count("FreeMemory", 2048000), count("CPUUsageSinceLastMeasurement", 12), cpuAvg));
		// The maximumSize attribute (50) is set beside the pool statistics. ActiveCount rises to 3
		// and then ends at 1.
		perf.addMBeanStats(AttributeMBean.register(as, "ThreadPool", "WebContainer", attrs("maximumSize", Integer.valueOf(50)), new String[] { server }),
				stats("WebContainer", range("ActiveCount", 0, 3, 1), range("PoolSize", 10, 12), count("CreateCount", 12), count("DestroyCount", 2), range("PercentMaxed", 0)));
		// Unlike the WebContainer pool, this pool has no PercentMaxed statistic.
		perf.addMBeanStats(AttributeMBean.register(as, "ThreadPool", "ORB.thread.pool", attrs("maximumSize", Integer.valueOf(30)), new String[] { server }),
				stats("ORB.thread.pool", range("ActiveCount", 0), range("PoolSize", 10), count("CreateCount", 10), count("DestroyCount", 0)));
		// The session manager is named application#module. Its LifeTime holds two samples, 60000
		// and 120000 ms.
		perf.addMBeanStats(AttributeMBean.register(as, "SessionManager", "shop#shop.war", null, new String[] { server }),
				stats("shop#shop.war", range("LiveCount", 0, 4, 7), range("ActiveCount", 0, 2), count("CreateCount", 9), count("InvalidateCount", 2), time("LifeTime", 60000, 120000)));
		// The counts are consistent: 24 committed plus 1 rolled back equals the 25 begun.
		perf.addMBeanStats(AttributeMBean.register(as, "TransactionService", "TransactionService", null, new String[] { server }),
				stats("transactionModule", count("GlobalBegunCount", 25), count("CommittedCount", 24), count("RolledbackCount", 1), range("ActiveCount", 0, 2, 0), time("GlobalTranTime", 12, 40, 8)));
		// The interceptor statistics sit two groups deep, below orbPerfModule.interceptors and
		// then TxServerInterceptor.
		perf.addMBeanStats(AttributeMBean.register(as, "ORB", "ORB", null, new String[] { server }),
				stats("orbPerfModule", count("RequestCount", 40), range("ConcurrentRequestCount", 0, 2), time("LookupTime", 1, 3),
						stats("orbPerfModule.interceptors", stats("TxServerInterceptor", time("ProcessingTime", 2, 4)))));
		// Both data sources are registered with only a jndiName attribute and no Perf statistics.
		// Only jdbc/shopDS gets pool data in connectionPoolModule below.
		AttributeMBean.register(as, "DataSource", "shopDS", attrs("jndiName", "jdbc/shopDS"), new String[] { server });
		AttributeMBean.register(as, "DataSource", "auditDS", attrs("jndiName", "jdbc/auditDS"), new String[] { server });
		// addModule adds module trees that are not tied to a registered MBean. The tree runs
		// application#module, then the servlets group, then each servlet; for example, Cart has 5
		// requests, 1 error and 5 service-time samples.
		perf.addModule(stats("webAppModule",
				stats("shop#shop.war", count("LoadedServletCount", 2), count("ReloadCount", 0),
						stats("webAppModule.servlets",
								stats("Cart", count("RequestCount", 5), count("ErrorCount", 1), time("ServiceTime", 10, 20, 30, 15, 25), range("ConcurrentRequestCount", 0, 2)),
								stats("Checkout", count("RequestCount", 2), count("ErrorCount", 0), time("ServiceTime", 80, 120))))));
		// The tree runs provider, then JNDI name. The name jdbc/shopDS matches the jndiName
		// attribute of the shopDS MBean registered above.
		perf.addModule(stats("connectionPoolModule",
				stats("Derby JDBC Provider",
						stats("jdbc/shopDS", range("PoolSize", 1, 5), range("FreePoolSize", 1, 3), count("CreateCount", 5), count("CloseCount", 0),
								time("UseTime", 4, 6), time("WaitTime", 0), range("PercentUsed", 0, 40), time("JDBCTime", 2, 3, 4)))));
		perf.addModule(stats("j2cModule", stats("SIB JMS Resource Adapter",
				stats("jms/shopCF", range("PoolSize", 0, 2), range("FreePoolSize", 0, 1), count("CreateCount", 2), count("CloseCount", 0)))));
		// The tree runs application#module, then bean type, then bean, then the methods group. The
		// per-method call counts, 10 and 4, add up to the bean's MethodCallCount of 14.
		perf.addModule(stats("beanModule", stats("shop#shopEJB.jar", stats("ejb.stateless",
				stats("CartBean", count("MethodCallCount", 14), count("CreateCount", 3), count("RemoveCount", 1), range("LiveCount", 0, 3, 2),
						time("MethodResponseTime", 3, 5), stats("beanModule.methods",
								stats("add", count("MethodCallCount", 10), time("MethodResponseTime", 3, 4)),
								stats("total", count("MethodCallCount", 4), time("MethodResponseTime", 5))))))));

		// With fewer than two command-line arguments this throws ArrayIndexOutOfBoundsException
		// before anything is printed.
		new JMXEngine(args[0], args[1]).initialize();

		// The controller is initialized before the interested party is registered and before
		// ProbeSystem is asked for the application server.
		ProbeController controller = new ProbeController();
		controller.initialize(null);
		// Filled by the interested party's callbacks and printed after the WSRequestProcessor
		// calls.
		final List events = new ArrayList();
		// Only the servlet and JDBC callbacks are overridden, and getEventsInterestedIn ORs the
		// two matching flags so that exactly those kinds of events are requested.
		controller.registerProbeInterestedParty(new DefaultProbeInterestedParty() {
			public int getEventsInterestedIn() { return INTERESTED_PROBE_SERVLET_EVENTS | INTERESTED_PROBE_JDBC_EVENTS; }
			public void beforeSERVLETRequest(HttpServletRequest rq, HttpServletResponse rs, String cls) { events.add("servlet start " + rq.getRequestURI() + " " + cls); }
			public void afterSERVLETRequest(HttpServletRequest rq, HttpServletResponse rs, String cls) { events.add("servlet end " + cls); }
			public void beforeJdbcStatement(String sql, String ds, Object stmt) { events.add("jdbc start " + sql + " on " + ds); }
			public void afterJdbcStatement() { events.add("jdbc end"); }
		});
		// The cast throws ClassCastException if the probe system's application server is not a
		// WASServer.
		WASServer was = (WASServer) ProbeSystem.getAppServer();

		System.out.println("== MonitoringAdapter.main");
		// main runs before getInstance, so the instance read next is the one main set up.
		MonitoringAdapter.main(new String[0]);
		MonitoringAdapter ma = MonitoringAdapter.getInstance();
		// Each result goes through describe, which lists its getter values by reflection.
		System.out.println("ServerRuntime: " + describe(ma.getServerRuntime()));
		System.out.println("WebAppComponents: " + describeAll(ma.getWebAppComponents()));
		System.out.println("JDBCConnectionPools: " + describeAll(ma.getJDBCConnectionPools()));
		System.out.println("ConnectorConnections: " + describeAll(ma.getConnectorConnections()));
		System.out.println("ExecuteQueues: " + describeAll(ma.getExecuteQueues()));
		System.out.println("ServletSessions: " + describeAll(ma.getServletSessions()) + " live=" + ma.getLiveServletSessionCount());
		System.out.println("JTARuntime: " + describe(ma.getJTARuntime()));
		System.out.println("ORBData: " + describe(ma.getORBData()));
		System.out.println("EJBComponents: " + describeAll(ma.getEJBComponents()));
		System.out.println("PerfSummary: " + ma.getPerfSummary(true));
		System.out.println("PerfSnapshot: " + ma.getPerfSnapShot());

		System.out.println("== JMXDelegate.main");
		// As with MonitoringAdapter, main is called before getInstance.
		JMXDelegate.main(new String[0]);
		JMXDelegate jmx = JMXDelegate.getInstance();
		ObjectName[] transports = jmx.getMBeanServerConfigObjects("Transport");
		// Each transport config object is printed with its _Websphere_Config_Data_Id key property
		// and all of its attributes (null selects no subset).
		for (int i = 0; i < transports.length; i++)
			System.out.println("Transport config: " + transports[i].getKeyProperty("_Websphere_Config_Data_Id") + " " + jmx.getConfigObjAttributes(transports[i], null));
		System.out.println("Deployed applications: " + jmx.getDeployedApplications());
		System.out.println("Admin client: " + jmx.getAdminClient() + ", config service: " + jmx.getConfigService());

		System.out.println("== WASServer");
		System.out.println("AppServerInfo: " + was.getAppServerInfo());
		System.out.println("Transports: " + was.getTransports());
		System.out.println("DataSources: " + Arrays.deepToString(was.getDataSources()));
		System.out.println("Root binaries (depth 1): " + was.getRootBinaries(1));
		System.out.println("Thread pool sizes: " + was.getThreadPoolSizes() + ", web container pool: " + was.getWebContainerPoolSize());
		System.out.println("Server config files: " + was.getServerConfigInfo());
		System.out.println("Remote file: " + was.getRemoteFile(System.getProperty("user.install.root") + "/installedApps/localCell/shop.ear", 3));
		System.out.println("PerfSnapshot through WASServer: " + was.getPerfSnapshot());
		was.notify(1001, new Object[] { Integer.valueOf(3) }, null);
		// The notify call above is followed by this read of the Perf MBean's statistic set. Its
		// query takes the first Perf MBean found and throws NoSuchElementException if none is
		// registered.
		System.out.println("Statistic set after level 3: " + as.invoke((ObjectName) as.queryNames(new ObjectName("WebSphere:type=Perf,*"), null).iterator().next(), "getStatisticSet", null, null));

		System.out.println("== WSRequestProcessor");
		// The proxy answers only the four getters listed and returns null for every other method;
		// a method with a primitive return type would throw NullPointerException on that null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(Ws6Example.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> switch (m.getName()) {
					case "getRequestURL" -> new StringBuffer("http://localhost:9080/shop/cart");
					case "getRequestURI" -> "/shop/cart";
					case "getQueryString" -> "item=42";
					case "getRemoteUser" -> "alice";
					default -> null;
				});
		// The calls are nested: the servlet begins, a JDBC statement starts and ends inside it,
		// and then the servlet ends. The response is null throughout.
		WSRequestProcessor.beforeSERVLETRequest("shop.CartServlet", "service", request, null, "shop.CartServlet");
		WSRequestProcessor.beforeJdbcStatement("shop.CartDao", "executeQuery", null, "SELECT * FROM CART WHERE ID = ?", "jdbc/shopDS");
		WSRequestProcessor.afterJdbcStatement("shop.CartDao", "executeQuery");
		WSRequestProcessor.afterSERVLETRequest("shop.CartServlet", "service", request, null, "shop.CartServlet");
		System.out.println("Interested party saw: " + events);
		System.out.println("ProbeUtils completed requests: " + ProbeUtils.getCompletedRequests());
		// The explicit exit ends the JVM even if the engine or controller left threads running.
		System.exit(0);
	}

	/**
	 * Each element goes on its own indented line; an empty set gives "[]", and a null set throws
	 * NullPointerException.
	 */
	static String describeAll(Set set) {
		StringBuilder sb = new StringBuilder("[");
		for (Object o : set) sb.append("\n    ").append(describe(o));
		return sb.append("]").toString();
	}

	/**
	 * Lists the value of every public no-argument getter, so the output follows getMethods, whose
	 * order is not specified. A getter that throws adds name!exception rather than stopping the
	 * description.
	 */
	static String describe(Object o) {
		if (o == null) return "null";
		StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append("{");
		for (java.lang.reflect.Method m : o.getClass().getMethods()) {
			// Object's methods are skipped so getClass is not listed. Bridge methods are skipped
			// so a covariant getter is not printed twice.
			if (!m.getName().startsWith("get") || m.getParameterCount() > 0 || m.isBridge() || m.getDeclaringClass() == Object.class) continue;
			try {
				Object v = m.invoke(o);
				if (v == null) continue;
				// Object arrays become lists so that their elements print instead of an identity
				// string; primitive arrays are left unchanged.
				if (v instanceof Object[]) v = Arrays.asList((Object[]) v);
				sb.append(m.getName().substring(3)).append("=").append(v instanceof Set ? describeAll((Set) v) : v).append(" ");
			} catch (Exception e) { sb.append(m.getName()).append("!").append(e).append(" "); }
		}
		return sb.append("}").toString();
	}
}
