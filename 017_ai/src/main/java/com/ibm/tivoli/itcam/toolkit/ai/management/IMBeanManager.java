/*
 * Contract for registering IManagementBean objects, each under a caller-given type with optional
 * extra name properties, and for removing them again. It also exposes the server the beans live
 * on.
 */
package com.ibm.tivoli.itcam.toolkit.ai.management;

import java.util.Properties;

import javax.management.MBeanServer;

public abstract interface IMBeanManager
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
  public static final String ID = "@(#)93 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/management/IMBeanManager.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/8/06 13:26:42";
  public static final String MAINT = "@(#) 150689,163168";

  /**
   * The boolean reports whether registration succeeded.
   */
  public abstract boolean registerNewMBean(IManagementBean mbean, String type, Properties extraProperties);

  public abstract void deregisterMBean(IManagementBean mbean);

  public abstract MBeanServer getMBeanServer();
}
