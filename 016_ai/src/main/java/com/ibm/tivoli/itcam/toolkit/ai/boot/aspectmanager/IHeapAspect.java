/*
 * Marks an aspect as the heap kind of application instrumentation; it declares no methods, only
 * the shared string constants, and inherits its contract from IAppInstrumentationAspect.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * Being a type apart from IEntryExitAspect lets the two kinds be told apart, though both extend
 * the same parent.
 */
public interface IHeapAspect extends IAppInstrumentationAspect
{
   /** The RCS ID string */
   public static final String ID = "@(#)23 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IHeapAspect.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/22/06 13:18:54";

   /** The Maintenance history */
   public static final String MAINT = "@(#) ";

   /** The Legal statement */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62" +"\n\n" +
      "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
}
