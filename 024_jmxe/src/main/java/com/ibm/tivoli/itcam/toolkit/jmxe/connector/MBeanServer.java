package com.ibm.tivoli.itcam.toolkit.jmxe.connector;

import javax.management.MBeanServerConnection;

/**
 * Interface of the dynamic proxy a connector hands out (see AbstractMBeanServer.createProxy); the
 * connector's InvocationHandler forwards each call (queryNames, getMBeanInfo, getAttribute,
 * getAttributes, invoke ...) to the MBean server it reaches.
 */
public interface MBeanServer extends MBeanServerConnection {
}
