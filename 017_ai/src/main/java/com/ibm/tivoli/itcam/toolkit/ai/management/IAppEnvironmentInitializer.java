/*
 * Lifecycle contract for a component built from a shared environment map: initialize receives the
 * map, and start and stop report success as booleans. The key constants name the entries callers
 * place in that map.
 */
package com.ibm.tivoli.itcam.toolkit.ai.management;

import java.util.HashMap;

public abstract interface IAppEnvironmentInitializer
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
  public static final String ID = "@(#)90 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/management/IAppEnvironmentInitializer.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:49:43";
  public static final String MAINT = "@(#) 150689";

  public static final String MBEANMANAGER_KEY = "MBeanManager";

  public static final String ASPECT_MANAGER_KEY = "AspectManager";

  public static final String THREAD_CONTEXT_STORE_KEY = "ThreadContextStore";

  /**
   * The raw HashMap carries no types, so implementations must cast the values stored under these
   * keys.
   */
  public abstract void initialize(HashMap environment);

  public abstract boolean start();

  public abstract boolean stop();
}
