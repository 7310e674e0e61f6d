package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * Receives allocation events for classes that have heap tracing enabled through enableHeapTrace.
 */
public interface IHeapConsumer extends IAppInstrumentationConsumer
{
   /** The RCS ID string */
   public static final String ID = "@(#)24 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IHeapConsumer.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/23/06 12:00:58";

   /** The Maintenance history */
   public static final String MAINT = "@(#) 153182";

   /** The Legal statement */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62" +"\n\n" +
      "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	/**
	 * Called when an object of an instrumented class has been allocated.
	 */
	void objectAllocated(Object object, String className, String threadName, String methodSig, int size);

}  // end
