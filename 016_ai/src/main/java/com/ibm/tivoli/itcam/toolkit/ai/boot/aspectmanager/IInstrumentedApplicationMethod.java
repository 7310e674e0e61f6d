package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * The Java representation of a method of a transformed JVM application class.
 */
public interface IInstrumentedApplicationMethod
{
   /** The RCS ID string */
   public static final String ID = "@(#)09 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IInstrumentedApplicationMethod.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/13/06 16:36:32";

   /** The Maintenance history */
   public static final String MAINT = "@(#) 151044";

   /** The Legal statement */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62" +"\n\n" +
      "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";


   // handy method calls for interested parties ----------------------------------------
   public String getMethodName();

   /**
    * Together with getMethodName, this tells apart overloaded methods that share a name.
    */
   public String getMethodSignature();

   /**
    * The ID of this method within its class.
    */
   public int getMethodId();

}  // end
