/*
 * Contract for a managed bean that carries its own ObjectName and an expiry state.
 */
package com.ibm.tivoli.itcam.toolkit.ai.management;

import javax.management.ObjectName;

public abstract interface IManagementBean
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
  public static final String ID = "@(#)92 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/management/IManagementBean.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:49:47";
  public static final String MAINT = "@(#) 150689";

  public abstract void initialize();

  /**
   * canExpire says whether expiry applies at all, shouldBeExpired says whether it is due now, and
   * setExpired records the decision.
   */
  public abstract boolean canExpire();

  public abstract boolean shouldBeExpired();

  public abstract void setExpired(boolean expired);

  public abstract ObjectName getObjectName();

  public abstract void setObjectName(ObjectName objectName);
}
