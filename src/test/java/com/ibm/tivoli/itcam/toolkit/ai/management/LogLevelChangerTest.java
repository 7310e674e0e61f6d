/*
 * Registers a LogLevelChanger as an MBean and changes a trace logger's level through a JMX invoke
 * of resetLevel. The operation's single argument is a logger name pattern and a level, separated
 * by a comma. An unknown level is answered with a message rather than an exception.
 */
package com.ibm.tivoli.itcam.toolkit.ai.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.JfltLoggerFactory;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.Test;

public class LogLevelChangerTest {
	@Test
	public void registeredChangerResetsATraceLevelThroughJmx() throws Exception {
		// The factory must be registered before getTraceLogger so that the logger comes from it;
		// it starts below DEBUG_MAX.
		ProxyLogger.getInstance().registerFactory(new JfltLoggerFactory());
		ITraceLogger trc = ProxyLogger.getTraceLogger("CYN.trc.test.levelchanger", null);
		assertFalse(trc.isLogging(LogLevel.DEBUG_MAX));

		MBeanServerFactory.createMBeanServer("levelchanger");
		GenericMBeanRegistrationEngine engine = new GenericMBeanRegistrationEngine();
		ObjectName name = engine.registerMBean(new LogLevelChanger(), "LogLevelChanger", "levels", null);
		MBeanServer server = engine.getMBeanServer();
		// The object name is the server's default domain plus Name and Type keys taken from the
		// registerMBean arguments.
		assertEquals(server.getDefaultDomain() + ":Name=levels,Type=LogLevelChanger", name.toString());

		Object result = server.invoke(name, "resetLevel", new Object[] { "CYN.trc.test.level*,DEBUG_MAX" },
				new String[] { String.class.getName() });
		// The trailing * matches only the test logger, hence exactly one logger reset.
		assertEquals("OK - 1 loggers were reset", result);
		assertTrue(trc.isLogging(LogLevel.DEBUG_MAX));
		assertEquals("NewLevel LOUD is invalid", server.invoke(name, "resetLevel",
				new Object[] { "CYN.trc.test.level*,LOUD" }, new String[] { String.class.getName() }));
	}
}
