/*
 * Runs the JMX engine against the platform MBean server and checks how JMXAcquireAttribute turns
 * the collected JSR-77 statistics into rows of Properties, both from the engine's XML data and
 * from its object data. start registers one Servlet MBean under the acquiretest domain. It then
 * initializes a JMXEngine from two generated files: a collector file naming the local connector,
 * and a domain list that puts j2eeType=Servlet MBeans into the Servlets category with their stats
 * attribute read as statistics. stop unregisters the MBean; the object name and the service are
 * static, shared by every test.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.acquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JMXEngine;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JMXService;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class JMXAcquireAttributeTest {
	public interface ServletMBean {
		Stats getstats();
	}

	/**
	 * One object serves as the MBean, its Stats and the RequestCount CountStatistic, since
	 * getstats and getStatistic return this; getStatistics adds a Timer, so the stats carry two
	 * statistics.
	 */
	public static class Servlet implements ServletMBean, Stats, CountStatistic {
		/**
		 * The lowercase getter name gives the MBean the attribute "stats", which the domain list
		 * names.
		 */
		public Stats getstats() { return this; }
		public Statistic getStatistic(String name) { return this; }
		public String[] getStatisticNames() { return new String[] {"RequestCount"}; }
		public Statistic[] getStatistics() { return new Statistic[] {this, new Timer()}; }
		public String getName() { return "RequestCount"; }
		public String getUnit() { return "N/A"; }
		public String getDescription() { return "requests"; }
		public long getStartTime() { return 1000; }
		public long getLastSampleTime() { return 2000; }
		public long getCount() { return 7; }
	}

	/**
	 * The ServiceTime statistic: two samples totalling 12 ms, with minimum 3 and maximum 9.
	 */
	public static class Timer implements TimeStatistic {
		public String getName() { return "ServiceTime"; }
		public String getUnit() { return "MILLISECOND"; }
		public String getDescription() { return "service time"; }
		public long getStartTime() { return 1000; }
		public long getLastSampleTime() { return 2000; }
		public long getCount() { return 2; }
		public long getMaxTime() { return 9; }
		public long getMinTime() { return 3; }
		public long getTotalTime() { return 12; }
	}

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static ObjectName name;
	static JMXService service;

	/**
	 * Writes the content to a new file in the class-wide temporary folder and returns its path,
	 * which is what the JMXEngine constructor takes.
	 */
	static String file(String content) throws Exception {
		File f = tmp.newFile();
		FileWriter w = new FileWriter(f);
		w.write(content);
		w.close();
		return f.getPath();
	}

	@BeforeClass
	public static void start() throws Exception {
		name = new ObjectName("acquiretest:j2eeType=Servlet,name=s1");
		ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(new Servlet(), ServletMBean.class), name);
		service = new JMXEngine(
				file("<collector><jmxclass>com.ibm.tivoli.itcam.toolkit.jmxe.connector.localgeneric.LocalGenericMBeanServerComponent</jmxclass></collector>"),
				file("<DomainList><Domain Name=\"acquiretest\"><MBean ObjectName=\"j2eeType=Servlet,*\" Category=\"Servlets\">"
						+ "<Attr Name=\"stats\" Stats=\"true\"/></MBean></Domain></DomainList>")).initialize();
	}

	@AfterClass
	public static void stop() throws Exception {
		ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
	}

	/**
	 * Searches every row, each an array of Properties, for the first entry whose Name equals the
	 * statistic; null if none, which assertCountRow then rejects.
	 */
	static Properties row(ArrayList rows, String statistic) {
		for (int i = 0; i < rows.size(); i++) {
			Properties[] props = (Properties[]) rows.get(i);
			for (int j = 0; j < props.length; j++) {
				if (statistic.equals(props[j].getProperty("Name")))
					return props[j];
			}
		}
		return null;
	}

	void assertCountRow(Properties p) {
		assertNotNull(p);
		// The category comes from the domain list, Mbeanname from the name key of the object name,
		// and Count from getCount.
		assertEquals("Servlets", p.getProperty("Mbeancategory"));
		assertEquals("s1", p.getProperty("Mbeanname"));
		assertEquals("yes", p.getProperty("Jsr77stats"));
		assertEquals("7", p.getProperty("Count"));
	}

	@Test
	public void statsRowsFromTheXmlData() throws Exception {
		JMXAcquireAttribute acquire = new JMXAcquireAttribute();
		acquire.initialize(service.getDataInXML("Servlets"));
		assertCountRow(row(acquire.getAttribute("Servlets"), "RequestCount"));
	}

	@Test
	public void statsRowsFromTheObjectData() throws Exception {
		JMXAcquireAttribute acquire = new JMXAcquireAttribute();
		// The cast selects the initialize overload for object data rather than XML.
		acquire.initialize((Object) service.getDataInObject("Servlets"));
		assertCountRow(row(acquire.getAttribute("Servlets"), "RequestCount"));
	}

	@Test
	public void timeRowFromTheObjectDataKeepsTheMinimum() throws Exception {
		JMXAcquireAttribute acquire = new JMXAcquireAttribute();
		acquire.initialize((Object) service.getDataInObject("Servlets"));
		Properties p = row(acquire.getAttribute("Servlets"), "ServiceTime");
		// The row keeps Timer's minimum 3 and maximum 9 unchanged.
		assertEquals("3", p.getProperty("MinTime"));
		assertEquals("9", p.getProperty("MaxTime"));
	}

	@Test(expected = JMXNoDataObjectException.class)
	public void noDataIsRefused() throws Exception {
		// The cast picks the object overload, and null data is refused with
		// JMXNoDataObjectException.
		new JMXAcquireAttribute().initialize((Object) null);
	}

	@Test
	public void aRangeStatisticWithoutAWaterMarkIsStillListed() throws Exception {
		JMXRangeStatistic stat = new JMXRangeStatistic(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
				new StringReader("<RangeStatistic><Name>PoolSize</Name><Current>4</Current></RangeStatistic>"))).getDocumentElement());
		stat.process();
		Properties p = stat.setProperties();
		assertEquals("4", p.getProperty("Current"));
		// The missing LowWaterMark element still yields a row entry, holding the text "null".
		assertEquals("null", p.getProperty("LowWaterMark"));
	}
}
