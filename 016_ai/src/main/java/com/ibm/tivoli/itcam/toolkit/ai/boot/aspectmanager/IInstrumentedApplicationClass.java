package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The Java representation of a transformed JVM *application class*.
  */
public interface IInstrumentedApplicationClass
{
   /** The RCS ID string */
   public static final String ID = "@(#)08 1.2.2.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IInstrumentedApplicationClass.java, gpe, camkit61fp5if11, 2010611_FP5IF11 8/18/08 18:24:50";

   /** The Maintenance history */
   public static final String MAINT = "@(#) 151044,186199,F188543";

   /** The Legal statement */
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62" +"\n\n" +
      "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   // handy method calls for interested parties ----------------------------------------
   public String getClassName();

   /**
    * The class ID used by the enable and disable trace methods.
    */
   public int getClassId();

   /**
    * The list of this class's instrumented methods.
    */
   public List getMethods();

   public Class getReferencedClass();
   /**
    * The class is held through a WeakReference, so getReferencedClass can return null once the
    * class has been unloaded.
    */
   public void setReferencedClass(WeakReference referencedClass);

   /**
    * size for the given bucket
    */
   public int getSize( int bucket_method_size);

   /**
    * number of objects for the given bucket
    */
   public int getNumberObjects( int bucket_method_number);

}
