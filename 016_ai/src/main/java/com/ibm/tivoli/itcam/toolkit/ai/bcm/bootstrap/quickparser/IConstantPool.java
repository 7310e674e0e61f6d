package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser;

/**
 * Contains methods to handle a class's constant pool.
 */
public interface IConstantPool
{
   /**
    * These three strings are public constants, so other code can read them without loading any
    * implementation, and they carry no parsing behaviour.
    */
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n";
   public static final String ID = "@(#)68 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/quickparser/IConstantPool.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/22/07 17:28:53";
   public static final String MAINT = "@(#) 171802";
   
   /**
    * Retrieves the specified entry in the module's constant pool.
    * Constant pool elements are indexed starting at 1, so the array
    * position of an entry will be 1 less than this index number.
    * 
    * @param index numeric index of the constant pool entry to retrieve.
    * @return the specified constant pool entry
    */
   public IConstantPoolEntry getEntry(int index);

}
