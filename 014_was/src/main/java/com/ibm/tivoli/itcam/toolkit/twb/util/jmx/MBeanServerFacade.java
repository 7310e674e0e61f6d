/*
 * Declares the MBean-server operations the monitoring code needs: name queries, attribute reads
 * and writes, operation calls, and adding or removing notification listeners. The signatures and
 * checked exceptions mirror javax.management.MBeanServerConnection, including IOException, so
 * callers handle every call as one that may go over a connection.
 */
package com.ibm.tivoli.itcam.toolkit.twb.util.jmx;

import java.io.IOException;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * An application server's MBean server as seen by the monitoring code; each server type supplies
 * an implementation that forwards the calls the way that server requires.
 */
public interface MBeanServerFacade {

	/**
	 * Typed as Object, not MBeanServer, so the server's concrete type is left to each
	 * implementation and callers must cast.
	 */
	public Object getMBeanServer();

	public Set queryNames(ObjectName name, QueryExp query) throws IOException;

	public Object getAttribute(ObjectName name, String attribute)
			throws MBeanException, AttributeNotFoundException,
			InstanceNotFoundException, ReflectionException, IOException;

	/**
	 * Under the JMX contract, attributes that cannot be read are left out of the returned list
	 * rather than raising an error, so callers should check which names came back.
	 */
	public AttributeList getAttributes(ObjectName name, String[] attributes)
			throws InstanceNotFoundException, ReflectionException, IOException;

	public void setAttribute(ObjectName name, Attribute attribute)
			throws InstanceNotFoundException, AttributeNotFoundException,
			InvalidAttributeValueException, MBeanException,
			ReflectionException, IOException;

	public AttributeList setAttributes(ObjectName name, AttributeList attributes)
			throws InstanceNotFoundException, ReflectionException, IOException;

	/**
	 * signature holds one class name per entry of params, in the same order. JMX uses these names
	 * to choose among overloaded operations.
	 */
	public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
			throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException;

	/**
	 * handback is given back unchanged to the listener with each notification, so one listener can
	 * tell its registrations apart.
	 */
	public void addNotificationListener(ObjectName name, NotificationListener listener,
			NotificationFilter filter, Object handback)
			throws InstanceNotFoundException, IOException;

	public void removeNotificationListener(ObjectName name, NotificationListener listener)
			throws InstanceNotFoundException, ListenerNotFoundException, IOException;
}
