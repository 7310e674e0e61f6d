/*
 * Exercises JMXEngine against the platform MBean server. Each test writes a collector file naming
 * the component class, plus an MBean list, into a temporary folder, builds the engine from the two
 * paths and calls initialize to get a JMXService. The tests expect categories in file order and
 * only the listed attributes unless RetrieveAllAttrs is set. They also expect a primitive array
 * element written as its own value, a setting split by an entity joined back together, and an
 * unknown component class surfacing as ClassNotFoundException from initialize. A cleared range
 * node must repopulate without reading its statistic.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanCommonSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import javax.management.j2ee.statistics.RangeStatistic;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JMXEngineTest {
	/**
	 * The %s slot takes the jmxclass, which initialize must be able to load by name, as the
	 * ClassNotFoundException test shows.
	 */
	static final String COLLECTOR = "<collector><jmxclass>%s</jmxclass><appserver><host>localhost</host><domain></domain></appserver></collector>";
	static final String LOCAL = "com.ibm.tivoli.itcam.toolkit.jmxe.connector.localgeneric.LocalGenericMBeanServerComponent";
	/**
	 * Three categories over two domains: Threading lists one attribute, ClassLoading lists none
	 * but asks for all of them, and the delegate lists one, so both category order and the
	 * retrieve-all rule can be checked.
	 */
	static final String MBEANS = "<DomainList Version=\"1.0\">"
			+ "<Domain Name=\"java.lang\" JSR77Compliant=\"false\">"
			+ "<MBean ObjectName=\"type=Threading\" Category=\"Threads\"><Attr Name=\"DaemonThreadCount\"/></MBean>"
			+ "<MBean ObjectName=\"type=ClassLoading\" Category=\"Classes\" RetrieveAllAttrs=\"true\"/>"
			+ "</Domain>"
			+ "<Domain Name=\"JMImplementation\"><MBean ObjectName=\"type=MBeanServerDelegate\" Category=\"Delegate\">"
			+ "<Attr Name=\"ImplementationName\"/></MBean></Domain>"
			+ "</DomainList>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the content to a new file in this test's temporary folder and returns its path;
	 * newFile fails if the name was already used in the same test.
	 */
	String file(String name, String content) throws IOException {
		File f = tmp.newFile(name);
		FileWriter w = new FileWriter(f);
		w.write(content);
		w.close();
		return f.getPath();
	}

	@Test
	public void collectsConfiguredAttributesOfThePlatformMBeans() throws Exception {
		JMXService service = new JMXEngine(file("c.xml", String.format(COLLECTOR, LOCAL)), file("m.xml", MBEANS)).initialize();
		assertEquals(Arrays.asList("Threads", "Classes", "Delegate"), service.getCategories());
		// An object name is the domain joined to the MBean's ObjectName with a colon: java.lang
		// and type=Threading give java.lang:type=Threading.
		assertEquals(Arrays.asList("java.lang:type=Threading"), service.getObjectNames("Threads"));

		String xml = service.getDataInXML("Threads");
		int daemons = ManagementFactory.getThreadMXBean().getDaemonThreadCount();
		// The expected fragment pins the exact layout: Name, Type and Value each on their own
		// line, with the value in CDATA.
		assertTrue(xml, xml.contains("<Name>DaemonThreadCount</Name>\n<Type>int</Type>\n<Value><![CDATA[" + daemons + "]]></Value>"));
		// Asking for the Threads category must not write MBeans of any other category.
		assertTrue(xml, !xml.contains("ClassLoading"));
		// retrieve-all reads every attribute the MBean has
		assertTrue(service.getDataInXML("Classes").contains("<Name>TotalLoadedClassCount</Name>"));
	}

	@Test
	public void withoutCategoryEveryDomainIsWritten() throws Exception {
		JMXService service = new JMXEngine(file("c.xml", String.format(COLLECTOR, LOCAL)), file("m.xml", MBEANS)).initialize();
		String xml = service.getDataInXML();
		assertTrue(xml, xml.contains("<Name>java.lang</Name>") && xml.contains("<Name>JMImplementation</Name>"));
	}

	@Test
	public void primitiveArrayValuesAreWritten() throws Exception {
		JMXService service = new JMXEngine(file("c.xml", String.format(COLLECTOR, LOCAL)), file("m.xml", "<DomainList><Domain Name=\"java.lang\">"
				+ "<MBean ObjectName=\"type=Threading\" Category=\"Threads\"><Attr Name=\"AllThreadIds\"/></MBean></Domain></DomainList>")).initialize();
		String xml = service.getDataInXML("Threads");
		// AllThreadIds is a long[], and the running thread's id is expected to appear as a CDATA
		// value of its own.
		assertTrue(xml, xml.contains("<Value><![CDATA[" + Thread.currentThread().getId() + "]]></Value>"));
	}

	@Test
	public void aSettingSplitByAnEntityIsKeptWhole() throws Exception {
		// The &amp; entity can make the parser deliver the password text in pieces, and the
		// setting must be joined back into the whole value.
		MBeanCommonSettings settings = new MBeanCommonSettings("Local", file("s.xml", "<collector><appserver><password>pa&amp;ss</password></appserver></collector>"));
		assertEquals("pa&ss", settings.getPassword());
	}

	@Test
	public void aComponentThatCannotBeBuiltStopsInitialize() throws Exception {
		JMXEngine engine = new JMXEngine(file("c.xml", String.format(COLLECTOR, "no.such.Component")), file("m.xml", MBEANS));
		try {
			engine.initialize();
			fail();
		} catch (ClassNotFoundException e) {
			// The exception message is expected to be the class name alone.
			assertEquals("no.such.Component", e.getMessage());
		}
	}

	@Test
	public void aClearedRangeNodeIsPopulatedAgainWithoutItsStatistic() {
		// The proxy answers every long getter with 5 and everything else with "Pool". Because the
		// node must not read the statistic again after clear, Current is expected to be 0 and not
		// 5.
		RangeStatisticNode node = new RangeStatisticNode((RangeStatistic) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {RangeStatistic.class}, (p, m, a) -> m.getReturnType() == long.class ? (Object) 5L : "Pool"));
		node.populate();
		node.clear();
		node.populate();
		assertTrue(node.toXML(0).contains("<Current>0</Current>"));
	}
}
