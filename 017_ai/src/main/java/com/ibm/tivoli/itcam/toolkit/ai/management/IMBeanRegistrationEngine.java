/*
 * Contract implemented by GenericMBeanRegistrationEngine: it builds object names, registers and
 * removes MBeans, and chooses the server, optionally by class-name mask.
 */
package com.ibm.tivoli.itcam.toolkit.ai.management;

import com.ibm.tivoli.itcam.toolkit.ai.config.IDefinedMBean;

import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public abstract interface IMBeanRegistrationEngine
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
  public static final String ID = "@(#)94 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/management/IMBeanRegistrationEngine.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:49:53";
  public static final String MAINT = "@(#) 150689";

  /**
   * Declared to throw Exception, so callers going through the interface must handle it, even
   * though GenericMBeanRegistrationEngine reports failure by returning null.
   */
  public abstract ObjectName registerMBean(Object mbeanImpl, IDefinedMBean mbeanProperties, Properties extraProperties)
    throws Exception;

  public abstract ObjectName registerMBean(Object mbeanImpl, String type, String name, Properties extraProperties);

  public abstract void deregisterMBean(ObjectName on);

  /**
   * In GenericMBeanRegistrationEngine the mask only affects lookups made while no server is
   * cached.
   */
  public abstract void setMBeanServerClassNameMask(String classNameMask);

  public abstract String buildObjectNameString(String domainName, String type, String name, Properties extraProperties);

  public abstract MBeanServer getMBeanServer();
}
