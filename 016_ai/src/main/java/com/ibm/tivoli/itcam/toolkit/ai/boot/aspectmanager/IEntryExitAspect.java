/*
 * Marks an aspect as the entry/exit kind of application instrumentation; it declares no methods,
 * only the shared string constants, so its whole contract comes from IAppInstrumentationAspect.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * Being a subtype lets code type or test an aspect as entry/exit specifically, while it still
 * passes wherever IAppInstrumentationAspect is expected.
 */
public interface IEntryExitAspect extends IAppInstrumentationAspect
{
   /** The RCS ID string */
   public static final String ID = "@(#)06 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IEntryExitAspect.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/22/06 13:21:17";

   /** The Maintenance history */
   public static final String MAINT = "@(#) 150689,151044,151612";

   /** The Legal statement */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62" +"\n\n" +
      "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
}
