package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser;

/**
 * Represents an inner classes attribute.  To retrieve this type of attribute
 * from a class, use the "locateAttribute(String name)" method in IQuicklyParsedClass. 
 */
public interface IInnerClassesAttribute extends IAttribute
{
   /**
    * The access flags in IClassInfo are a short because the class file stores them as an unsigned
    * 16-bit value. Callers needing bits above 0x7FFF should widen the value with a mask of 0xFFFF.
    */
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n";
   public static final String ID = "@(#)37 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/quickparser/IInnerClassesAttribute.java, gpe, camkit61fp5if11, 2010611_FP5IF11 6/4/07 13:23:47";
   public static final String MAINT = "@(#) 177051";
   
   /**
    * Returns a list of the inner class declarations in the class 
    * containing this attribute.
    * 
    * @return an array of objects containing information on the inner classes 
    * declared in the class containing this attribute.
    */
   public IClassInfo[] getClassInfoObjects();
   
   /**
    * Represent an entry in the inner classes table.
    */
   public interface IClassInfo
   {
      /**
       * Returns a constant pool entry for the class/interface that was 
       * declared.
       * 
       * @return a constant pool entry for the class/interface
       */
      public IConstantPoolEntry getInnerClass();
      /**
       * Returns a constant pool entry for the class that contained
       * the declaration of the inner class/interface.
       * 
       * @return this class/interface's outer class
       */
      public IConstantPoolEntry getOuterClass();
      /**
       * Returns the name of the inner class.  Note that the name
       * may be null, e.g., if this is an anonymous inner class.
       * This method will never return a constant pool entry - rather,
       * it returns the actual class name.
       * 
       * @return the declared name of the inner class
       */
      public String getInnerName();
      /**
       * Returns the access flags for the inner class declaration.
       * 
       * @return access flags for the inner class declaration
       */
      public short getAccessFlags();
      
      
   
   }
   
   
}
