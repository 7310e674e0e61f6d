package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import javax.management.MBeanInfo;
import javax.management.ObjectName;

/**
 * Access to the MBeans of one configured domain, as used by the MBean nodes.
 */
public interface MBeanConnection {

	public MBeanInfo getMBeanInfo(ObjectName objectName) throws MBeanException;

	public Object getAttribute(ObjectName objectName, String attrName) throws MBeanException;

	public ObjectName[] getMBeanObjectNames(String query) throws MBeanException;

	public Object invoke(ObjectName objectName, String operation, Object[] params, String[] signatures) throws MBeanException;

	public String getMBeanObjectName(String objName);
}
