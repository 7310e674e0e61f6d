package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser;

/**
 * Use this object to work with the value (specified in the ConstantValue
 * attribute in a field_info structure) of a constant field in a class.
 */
public interface IConstantValue
{
   //String object that identifies this attribute type
   public static final String CONSTANT_VALUE_STRING = "ConstantValue";
   /**
    * The string "ConstantValue" above is the attribute name as the class file format spells it,
    * and lookups by name depend on that exact spelling.
    */
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n";
   public static final String ID = "@(#)70 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/quickparser/IConstantValue.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/22/07 17:28:55";
   public static final String MAINT = "@(#) 165187,171802";
   
   
   /**
    * Returns this value's attribute's name.  Probably not something you
    * need to worry about.
    *
    * @return this value's attribute's name
    */
   public String getAttributeName();
   /**
    * Returns the constant pool entry that contains the value of
    * this constant variable.  Note that this does not return the value itself,
    * but rather the entry in the constant pool that contains the value.
    *
    * @return the constant pool entry associated with this value
    */
   public IConstantPoolEntry getConstantValue();

   
   
}
