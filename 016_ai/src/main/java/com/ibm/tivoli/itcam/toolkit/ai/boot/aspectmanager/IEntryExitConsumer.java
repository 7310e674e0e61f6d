/*
 * Receives entry/exit instrumentation events: a class description arrives at registration and
 * again at unload, and each instrumented method's entry and exit is reported by its Class and an
 * int method index.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface IEntryExitConsumer extends IAppInstrumentationConsumer
{
   /** The RCS ID string */
   public static final String ID = "@(#)07 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IEntryExitConsumer.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/11/07 18:44:14";

   /** The Maintenance history */
   public static final String MAINT = "@(#) 151044,PK43084";

   /** The Legal statement */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62" +"\n\n" +
      "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   /**
    * Hands over the class description, whose class id and method list are available for relating
    * later events to this class.
    */
   public void registerClass(IInstrumentedApplicationClass instrClass);

   /**
    * Gets the same kind of object as registerClass, so a consumer can drop whatever it kept for
    * that class.
    */
   public void classUnload(IInstrumentedApplicationClass instrClass);

   /**
    * The method is identified by an int index, not by name or signature.
    */
   public void methodEntry(Class instrClass, int methodIndex);

   /**
    * Counterpart of methodEntry, taking the same class and index arguments.
    */
   public void methodExit(Class instrClass, int methodIndex);
}
