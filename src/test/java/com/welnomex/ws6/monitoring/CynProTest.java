/*
 * Checks how CynPro turns PMI Stats trees into monitoring objects. It covers memory values scaled
 * from kilobytes, EJB components typed by their category, data sources under providers, thread
 * pools sized from a configuration map, and the servlets of a web app.
 */
package com.welnomex.ws6.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.StatsImpl;
import com.welnomex.ws50.monitoring.ExecuteQueue;
import com.welnomex.ws50.monitoring.ServerRuntime;
import com.welnomex.ws50.monitoring.WebAppComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

public class CynProTest {
	/**
	 * A count with unit N/A and start time 0, so only the name and the value differ between tests.
	 */
	private static CountStatisticImpl count(String name, long n) {
		return new CountStatisticImpl(name, "N/A", 0, n);
	}

	@Test
	public void jvmAndSystemMemoryIsScaledFromKilobytes() {
		StatsImpl jvm = new StatsImpl("jvm", 12).add(count("UsedMemory", 2)).add(count("FreeMemory", 3))
				.add(new RangeStatisticImpl("HeapSize", "N/A", 0, 4));
		ServerRuntime rt = CynPro.getServerRuntime(new StatsImpl("sys", 12).add(count("FreeMemory", 5)), jvm);
		// 2 KB becomes 2 * 1024 = 2048 bytes, and in the same way 3 gives 3072 and HeapSize 4
		// gives 4096.
		assertEquals(2048, rt.getJVMUsedMemory().getCount());
		assertEquals(3072, rt.getJVMFreeMemory().getCount());
		assertEquals(4096, rt.getJVMTotalMemory().getCurrent());
		// The high-water mark keeps the raw 4, so only the current heap value is scaled.
		assertEquals(4, rt.getJVMTotalMemory().getHighWaterMark());
		assertEquals(5120, rt.getSystemFreeMemory().getCount());
		// without JVM stats the system stats are still read
		assertEquals(5120, CynPro.getServerRuntime(new StatsImpl("sys", 12).add(count("FreeMemory", 5)), null).getSystemFreeMemory().getCount());
	}

	@Test
	public void beansGetTheTypeOfTheirCategoryAndTheirMethods() {
		StatsImpl methods = new StatsImpl("beanModule.methods", 12).add(new StatsImpl("add", 12).add(count("MethodCallCount", 9)));
		StatsImpl module = new StatsImpl("shopEJB.jar", 12)
				.add(new StatsImpl("ejb.stateful", 12).add(new StatsImpl("CartBean", 12).add(count("MethodCallCount", 9)).add(methods)))
				.add(new StatsImpl("ejb.messageDriven", 12).add(new StatsImpl("OrderMDB", 12)));
		// One bean is found under ejb.stateful and one under ejb.messageDriven, and the
		// beanModule.methods child becomes CartBean's method list.
		HashSet beans = CynPro.getEJBComponent(new StatsImpl[] { new StatsImpl("beanModule", 12).add(module) });
		assertEquals(2, beans.size());
		for (Iterator it = beans.iterator(); it.hasNext();) {
			EJBComponentImpl bean = (EJBComponentImpl) it.next();
			if (bean.getName().equals("CartBean")) {
				// The stateful category gives type 1002, and the message-driven bean below gets
				// 1004 with no methods.
				assertEquals(1002, bean.getType());
				assertEquals(9, bean.getMethods()[0].getMethodCalls().getCount());
			} else {
				assertEquals(1004, bean.getType());
				assertEquals(0, bean.getMethods().length);
			}
		}
	}

	@Test
	public void providersHoldTheirDataSourcesAndALeafIsItsOwnDataSource() {
		// The first child is a provider holding jdbc/a and jdbc/b, while jdbc/c has no children
		// and counts as a data source itself, which gives three names.
		StatsImpl module = new StatsImpl("connectionPoolModule", 12)
				.add(new StatsImpl("Derby", 12).add(new StatsImpl("jdbc/a", 12)).add(new StatsImpl("jdbc/b", 12)))
				.add(new StatsImpl("jdbc/c", 12));
		Set names = new HashSet();
		for (Iterator it = CynPro.getJDBCConnectionPool(module).getDataSources().iterator(); it.hasNext();) {
			names.add(((JDBCConnectionPoolImpl) it.next()).getName());
		}
		assertEquals(3, names.size());
		assertTrue(names.contains("jdbc/c"));
	}

	@Test
	public void threadPoolsWithoutStatisticsAreDroppedAndSizesComeFromTheConfig() {
		HashMap sizes = new HashMap();
		sizes.put("WebContainer", Integer.valueOf(50));
		// A pool without statistics yields null even though its size is configured.
		assertNull(CynPro.getExecuteQueue(new StatsImpl("WebContainer", 12), sizes));
		ExecuteQueue queue = CynPro.getExecuteQueue(new StatsImpl("WebContainer", 12).add(count("CreateCount", 3)), sizes);
		assertEquals(50, queue.getPoolSize());
		// A pool that is missing from the size map gets a pool size of 0.
		assertEquals(0, CynPro.getExecuteQueue(new StatsImpl("Other", 12).add(count("CreateCount", 3)), sizes).getPoolSize());
	}

	@Test
	public void onlyTheFirstSubStatOfAWebAppHoldsItsServlets() {
		// Only the first sub-stat, webAppModule.servlets, is read, so Ignored under other must not
		// appear and the single servlet keeps its 4 requests.
		StatsImpl app = new StatsImpl("shop#shop.war", 12)
				.add(new StatsImpl("webAppModule.servlets", 12).add(new StatsImpl("Cart", 12).add(count("RequestCount", 4))))
				.add(new StatsImpl("other", 12).add(new StatsImpl("Ignored", 12)));
		Set servlets = CynPro.getWebAppComponent(app).getServlets();
		assertEquals(1, servlets.size());
		assertEquals(4, ((WebAppComponent) servlets.iterator().next()).getTotalRequests().getCount());
	}
}
