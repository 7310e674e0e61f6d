/*
 * Reads WebSphere configuration through JMXDelegate from the server that Ws6StandIn sets up. It
 * checks two Transport objects, the first typed HTTPTransport and the second with sslEnabled true,
 * and the set of deployed applications.
 */
package com.welnomex.ws6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collections;

import javax.management.AttributeList;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

public class JMXDelegateTest {
	@BeforeClass
	public static void server() throws Exception {
		// Ws6StandIn.controller builds the server only once per JVM and returns early on later
		// calls.
		Ws6StandIn.controller();
	}

	@Test
	public void readsTransportsAndApplicationsFromTheConfigService() {
		JMXDelegate jmx = JMXDelegate.getInstance();
		assertNotNull(jmx.getAdminClient());
		ObjectName[] transports = jmx.getMBeanServerConfigObjects("Transport");
		assertEquals(2, transports.length);
		assertEquals("HTTPTransport", transports[0].getKeyProperty("_Websphere_Config_Data_Type"));
		AttributeList attrs = jmx.getConfigObjAttributes(transports[1], new String[] { "sslEnabled" });
		assertEquals(Boolean.TRUE, ((javax.management.Attribute) attrs.get(0)).getValue());
		assertEquals(Collections.singleton("shop.ear"), jmx.getDeployedApplications());
	}
}
