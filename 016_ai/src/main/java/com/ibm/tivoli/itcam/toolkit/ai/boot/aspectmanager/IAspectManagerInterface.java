package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * Interface used to allow dynamic registration of MBeans for any aspect.
 */
public interface IAspectManagerInterface
{
   /** The RCS ID string */
   public static final String ID = "@(#)04 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IAspectManagerInterface.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/13/06 16:36:29";

   /** The Maintenance history */
   public static final String MAINT = "@(#) 151044";

   /** The Legal statement */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62" +"\n\n" +
      "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

// Public --------------------------------------------------------------------

   public void createMBeanForAspect(IAspectMBeanInterface mbeanIFace);
}
