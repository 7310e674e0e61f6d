/*
 * Stand-in for the runtime MBeans of a WebSphere server (Server, JVM, ThreadPool, SessionManager,
 * TransactionService, ...): an MBean with the attributes it is given, registered under
 * WebSphere:type=<type>,name=<name>,cell,node,process of the AdminService's server (plus any
 * extra keys, e.g. Server=<server>).
 */
package com.ibm.ws.management;

import com.ibm.websphere.management.AdminService;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class AttributeMBean implements DynamicMBean {
	private final Map attributes = new TreeMap();

	/**
	 * Registers an MBean of the type and name in the AdminService's MBean server and returns its
	 * ObjectName; extraKeys are key=value pairs added to the name.
	 */
	public static ObjectName register(AdminService adminService, String type, String name, Map attributes, String[] extraKeys) throws Exception {
		Hashtable keys = new Hashtable();
		keys.put("type", type);
		keys.put("name", name);
		keys.put("cell", adminService.getCellName());
		keys.put("node", adminService.getNodeName());
		keys.put("process", adminService.getProcessName());
		for (int i = 0; extraKeys != null && i < extraKeys.length; i++) {
			int eq = extraKeys[i].indexOf('=');
			keys.put(extraKeys[i].substring(0, eq), extraKeys[i].substring(eq + 1));
		}
		AttributeMBean mbean = new AttributeMBean();
		if (attributes != null) {
			mbean.attributes.putAll(attributes);
		}
		ObjectName on = new ObjectName("WebSphere", keys);
		adminService.getMBeanFactory().getMBeanServer().registerMBean(mbean, on);
		return on;
	}

	public Object getAttribute(String attribute) throws AttributeNotFoundException {
		if (!attributes.containsKey(attribute)) {
			throw new AttributeNotFoundException(attribute);
		}
		return attributes.get(attribute);
	}

	/**
	 * Stores any name, new ones included, so every attribute is writable here, unlike WebSphere's
	 * runtime MBeans, some of whose attributes are read-only.
	 */
	public void setAttribute(Attribute attribute) {
		attributes.put(attribute.getName(), attribute.getValue());
	}

	public AttributeList getAttributes(String[] names) {
		AttributeList list = new AttributeList();
		for (int i = 0; names != null && i < names.length; i++) {
			if (attributes.containsKey(names[i])) {
				list.add(new Attribute(names[i], attributes.get(names[i])));
			}
		}
		return list;
	}

	public AttributeList setAttributes(AttributeList list) {
		for (Iterator it = list.iterator(); it.hasNext();) {
			setAttribute((Attribute) it.next());
		}
		return list;
	}

	/**
	 * Every operation fails here, unlike WebSphere's runtime MBeans, whose operations (the Server
	 * MBean's stop, for one) do run.
	 */
	public Object invoke(String operation, Object[] params, String[] signature) throws ReflectionException {
		throw new ReflectionException(new NoSuchMethodException(operation), "No such operation: " + operation);
	}

	public MBeanInfo getMBeanInfo() {
		MBeanAttributeInfo[] infos = new MBeanAttributeInfo[attributes.size()];
		int i = 0;
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); i++) {
			Map.Entry e = (Map.Entry) it.next();
			String type = e.getValue() == null ? "java.lang.Object" : e.getValue().getClass().getName();
			infos[i] = new MBeanAttributeInfo((String) e.getKey(), type, (String) e.getKey(), true, true, false);
		}
		return new MBeanInfo(getClass().getName(), "WebSphere runtime MBean", infos, null, null, null);
	}
}
