package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * Helper consulted to decide whether a method needs to be instrumented. The helper responds
 * with the appropriate <code>DECISION_XXX</code> constant.
 */
public interface IAspectHelper
{
   /** The RCS ID string */
   public static final String ID = "@(#)14 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IAspectHelper.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/29/06 05:35:31";

   /** The Maintenance history */
   public static final String MAINT = "@(#) 159654";

   /** The Legal statement */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62" +"\n\n" +
      "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   // Constants -----------------------------------------------------------------------------------

   /**
    * No preference whether the method is instrumented
    */
   public static final byte DECISION_DONTCARE = 0;

   /**
    * The method needs to be instrumented
    */
   public static final byte DECISION_TRUE     = 1;

   /**
    * The method does not need to be instrumented
    */
   public static final byte DECISION_FALSE    = 2;

   // Public --------------------------------------------------------------------------------------

   /**
    * Returns a <code>byte</code> indicating the interest that the helper has in instrumenting
    * the given method. One of <code>DECISION_DONTCARE</code>, <code>DECISION_TRUE</code>,
    * <code>DECISION_FALSE</code>.
    *
    * @param className The name of the class containing the method
    * @param methodName The name of the method
    * @param methodSignature The signature of the method
    * @param key The key used to look up the method
    * @param ctx An opaque context object
   */
   byte isThisEJBBusinessMethod(String className, String methodName, String methodSignature,
         String key, Object ctx);

}
