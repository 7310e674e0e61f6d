/*
 * Tests a facade over the admin service's MBean server and an accessor built on that facade, using
 * one standard MBean registered for the whole class; it also tests the log file locations derived
 * from a server configuration. The SecurityHelper security flag is shared static state: some tests
 * switch it on, and the @After hook switches it off again, so every test starts with security off.
 * whoCalls reports the identity a call runs under, which shows what the facade does when security
 * is on.
 */
package com.ibm.tivoli.itcam.tema.was;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.tema.als.AbstractAlsConfiguration;
import com.ibm.tivoli.itcam.toolkit.glswrapper.als.AlsLogFileLocationSet;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.security.core.SecurityContext;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WasMBeanServerFacadeTest {
	/**
	 * Management interface that gives the MBean a StatisticSet attribute and a whoCalls operation,
	 * the names the tests use.
	 */
	public interface PerfMBean {
		String getStatisticSet();
		String whoCalls();
	}

	public static class Perf implements PerfMBean {
		public String getStatisticSet() { return "basic"; }
		/**
		 * String.valueOf turns a null caller identity into "null", which is what the security-off
		 * test expects.
		 */
		public String whoCalls() { return String.valueOf(SecurityContext.getCallerIdentity()); }
	}

	static ObjectName perf;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void registerPerf() throws Exception {
		// Uses domain WebSphere and type=Perf so that the pattern query WebSphere:*,type=Perf
		// matches this name.
		perf = new ObjectName("WebSphere:type=Perf,process=server1");
		// Wrapping the bean in StandardMBean with the interface named explicitly avoids depending
		// on the Perf/PerfMBean naming convention.
		AdminServiceFactory.getMBeanFactory().getMBeanServer().registerMBean(new StandardMBean(new Perf(), PerfMBean.class), perf);
	}

	@AfterClass
	public static void unregisterPerf() throws Exception {
		AdminServiceFactory.getMBeanFactory().getMBeanServer().unregisterMBean(perf);
	}

	@After
	public void securityOff() {
		SecurityHelper.getHelper().setSecurityEnabled(false);
	}

	@Test
	public void forwardsCallsToTheAdminService() throws Exception {
		WasMBeanServerFacade facade = new WasMBeanServerFacade();
		assertTrue(facade.queryNames(new ObjectName("WebSphere:*,type=Perf"), null).contains(perf));
		assertEquals("basic", facade.getAttribute(perf, "StatisticSet"));
		assertEquals("null", facade.invoke(perf, "whoCalls", null, null));
	}

	@Test
	public void withSecurityOnCallsRunAsTheSystemIdentity() throws Exception {
		SecurityHelper.getHelper().setSecurityEnabled(true);
		WasMBeanServerFacade facade = new WasMBeanServerFacade();
		assertEquals(SecurityContext.SYSTEM_IDENTITY, facade.invoke(perf, "whoCalls", null, null));
	}

	/**
	 * With security on, an unknown operation must surface as a RuntimeException rather than as a
	 * checked exception.
	 */
	@Test(expected = RuntimeException.class)
	public void withSecurityOnAFailedCallThrows() throws Exception {
		SecurityHelper.getHelper().setSecurityEnabled(true);
		new WasMBeanServerFacade().invoke(perf, "noSuchOperation", null, null);
	}

	@Test
	public void accessorGivesNullWhenTheNameQueryFails() {
		// Fills in the three abstract-looking PMI methods with stubs, so the base class's name
		// query and Perf invocation can run on their own.
		WasMBeanAccessor accessor = new WasMBeanAccessor() {
			public WasStatsWrapper[] getPmiStats(List settingsList) { return null; }
			public int getPmiLevel(String name) { return 0; }
			public void handlePmiLevelChanges() { }
		};
		// "a:b" names no MBean here, and the accessor returns null instead of throwing.
		assertEquals(null, accessor.queryNameByType("a:b"));
	}

	@Test
	public void accessorFindsThePerfMBeanWithSecurityOn() {
		SecurityHelper.getHelper().setSecurityEnabled(true);
		WasMBeanAccessor accessor = new WasMBeanAccessor() {
			public WasStatsWrapper[] getPmiStats(List settingsList) { return null; }
			public int getPmiLevel(String name) { return 0; }
			public void handlePmiLevelChanges() { }
		};
		assertEquals(SecurityContext.SYSTEM_IDENTITY, accessor.invokePerfMBean("whoCalls", null, null));
	}

	@Test
	public void logFilesComeFromTheServerConfigurationElseTheDefaults() throws Exception {
		File root = tmp.getRoot();
		// Mirrors the cell/node/server directory layout that is looked up under user.install.root.
		File serverDir = new File(root, "config/cells/localCell/nodes/localNode/servers/server1");
		serverDir.mkdirs();
		FileWriter w = new FileWriter(new File(serverDir, "server.xml"));
		// Both redirects point under ${SERVER_LOG_ROOT}; only the file that exists on disk should
		// be taken from here.
		w.write("<process:Server xmlns:process=\"http://www.ibm.com/websphere/appserver/schemas/5.0/process.xmi\" name=\"server1\">"
				+ "<outputStreamRedirect fileName=\"${SERVER_LOG_ROOT}/out.log\"/>"
				+ "<errorStreamRedirect fileName=\"${SERVER_LOG_ROOT}/err.log\"/></process:Server>");
		w.close();
		File logs = new File(root, "logs/server1");
		logs.mkdirs();
		new File(logs, "out.log").createNewFile(); // err.log is not there yet
		// Points the lookup at the temporary tree; it is cleared in finally so later tests do not
		// inherit it.
		System.setProperty("user.install.root", root.getPath());
		try {
			AbstractAlsConfiguration.setServerInfo("wps602", "/opt/wps");
			AlsLogFileLocationSet set = new WpsAlsProperties().getLogFileLocationSet();
			assertEquals(2, set.size());
			// out.log exists, so the stdout entry comes from server.xml with ${SERVER_LOG_ROOT}
			// resolved to logs/server1. err.log is missing, so the stderr entry falls back to the
			// /opt/wps/log default, with its file name as a regex.
			assertEquals("so " + logs.getPath() + " out.log", set.get(0).toString());
			assertEquals("se /opt/wps/log SystemErr\\.log", set.get(1).toString());
		} finally {
			System.clearProperty("user.install.root");
		}
	}
}
