/*
 * Builds the WebSphere environment once and caches its ProbeController. The first call to
 * controller() points user.install.root at the test profile and registers the Perf, Server, JVM
 * and WebContainer MBeans with their PMI stats. It then starts the JMXEngine and initializes a
 * controller with WASServer as the delegate. The stats, range and time helpers build nested PMI
 * trees from mixed items.
 */
package com.welnomex.ws6;

import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JMXEngine;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Statistic;
import com.ibm.websphere.pmi.stat.StatsImpl;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;
import com.ibm.ws.management.AttributeMBean;
import com.ibm.ws.pmi.server.Perf;
import com.welnomex.probe.ProbeController;
import com.welnomex.probe.ProbeSystem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The WebSphere server the ws6 tests run against, set up once per JVM: the profile
 * src/test/resources/com/welnomex/ws6/profile, the server's MBeans with a Perf MBean serving the
 * stats below, the JMX engine on the stand-in's MBean server and the WASServer delegate made by
 * the probe controller.
 */
public class Ws6StandIn {
	/**
	 * The start time of every statistic lies one minute back, so values set at START + 30000 are
	 * also in the past.
	 */
	public static final long START = System.currentTimeMillis() - 60000;
	private static Perf perf;
	private static ProbeController controller;

	/**
	 * Synchronized so two callers cannot both build the MBeans, and the non-null controller is the
	 * once-per-JVM guard.
	 */
	public static synchronized ProbeController controller() throws Exception {
		if (controller != null) {
			if (!(ProbeSystem.getAppServer() instanceof WASServer)) {
				// another test installed its own delegate: make the WASServer the delegate again
				ProbeSystem.getProperties().setProperty("probe.appserver.class", WASServer.class.getName());
				controller.initialize(null);
			}
			return controller;
		}
		// The profile, collector.xml and mbeans.xml are all resolved beside collector.xml on the
		// test class path, and toURI into a File requires that directory to be a file system path.
		File res = new File(Ws6StandIn.class.getResource("collector.xml").toURI()).getParentFile();
		System.setProperty("user.install.root", new File(res, "profile").getPath());
		System.setProperty("java.naming.factory.initial", "com.ibm.websphere.naming.WsnInitialContextFactory");
		AdminService as = AdminServiceFactory.getAdminService();
		perf = Perf.register(as);
		// The parent key that ties the JVM and WebContainer MBeans to this server process.
		String server = "Server=" + as.getProcessName();
		Map attrs = new HashMap();
		attrs.put("serverVersion", "Installed Product\n---\nName  IBM WebSphere Application Server\nVersion  6.1.0.23\n");
		attrs.put("deployedObjects", new String[] { "WebSphere:name=shopEJB.jar,type=EJBModule" });
		AttributeMBean.register(as, "Server", as.getProcessName(), attrs, null);
		perf.addMBeanStats(AttributeMBean.register(as, "JVM", "JVM", null, new String[] { server }),
				stats("jvmRuntimeModule", new CountStatisticImpl("UsedMemory", "KILOBYTE", START, 1000), range("HeapSize", 4000)));
		Map pool = new HashMap();
		// WASServerTest reads this maximum size, 50, as the web container pool size.
		pool.put("maximumSize", Integer.valueOf(50));
		perf.addMBeanStats(AttributeMBean.register(as, "ThreadPool", "WebContainer", pool, new String[] { server }),
				stats("WebContainer", range("ActiveCount", 3), new CountStatisticImpl("CreateCount", "N/A", START, 12)));
		perf.addModule(stats("webAppModule", stats("shop#shop.war", stats("webAppModule.servlets",
				stats("Cart", new CountStatisticImpl("RequestCount", "N/A", START, 5), time("ServiceTime", 10, 30))))));
		perf.addModule(stats("connectionPoolModule", stats("Derby JDBC Provider",
				stats("jdbc/shopDS", range("PoolSize", 5), time("UseTime", 4, 6)))));
		new JMXEngine(new File(res, "collector.xml").getPath(), new File(res, "mbeans.xml").getPath()).initialize();
		// Set before the controller is created, so that initialize makes WASServer the delegate.
		ProbeSystem.getProperties().setProperty("probe.appserver.class", WASServer.class.getName());
		controller = new ProbeController();
		controller.initialize(null);
		return controller;
	}

	/**
	 * Makes sure setup has run before the Perf object is handed out.
	 */
	public static Perf perf() throws Exception {
		controller();
		return perf;
	}

	/**
	 * Each item is added either as a nested StatsImpl or cast to Statistic, so any other type
	 * fails with ClassCastException.
	 */
	public static StatsImpl stats(String name, Object[] items) {
		StatsImpl s = new StatsImpl(name, 12);
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof StatsImpl) {
				s.add((StatsImpl) items[i]);
			} else {
				s.add((Statistic) items[i]);
			}
		}
		return s;
	}

	public static StatsImpl stats(String name, Object a) {
		return stats(name, new Object[] { a });
	}

	public static StatsImpl stats(String name, Object a, Object b) {
		return stats(name, new Object[] { a, b });
	}

	/**
	 * A range statistic that starts at 0 and gets one value 30 s after START, for example 4000 for
	 * HeapSize.
	 */
	public static RangeStatisticImpl range(String name, long value) {
		RangeStatisticImpl r = new RangeStatisticImpl(name, "N/A", START, 0);
		r.set(value, START + 30000);
		return r;
	}

	/**
	 * A time statistic with two samples, for example time("ServiceTime", 10, 30) records 10 and 30
	 * ms.
	 */
	public static TimeStatisticImpl time(String name, long a, long b) {
		TimeStatisticImpl t = new TimeStatisticImpl(name, "MILLISECOND", START);
		t.add(a);
		t.add(b);
		return t;
	}
}
