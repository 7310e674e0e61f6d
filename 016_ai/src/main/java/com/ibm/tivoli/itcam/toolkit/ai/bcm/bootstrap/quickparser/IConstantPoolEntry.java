package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser;

/**
 * Contains methods to retrieve the data associated with a constant pool entry.
 * Remember that Java indices start with 0, but constant pools are indexed starting
 * with 1.  So the logical index of a constant pool entry, the numbering by which
 * the constant pool indexes you with, is 1 greater than the physical index of
 * the entry in the array of entries maintained by the constant pool itself.
 */
public interface IConstantPoolEntry
{
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n";
   public static final String ID = "@(#)69 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/quickparser/IConstantPoolEntry.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/22/07 17:28:54";
   public static final String MAINT = "@(#) 171802";
   
   /**
    * The tag values follow the JVM class file format's cp_info tags, so they must match the bytes
    * read from a class file exactly and cannot be renumbered.
    */
   public static final byte CONSTANT_TYPE_CLASS = (byte)7;
   public static final byte CONSTANT_TYPE_FIELDREF = (byte)9;
   public static final byte CONSTANT_TYPE_METHODREF = (byte)10;
   public static final byte CONSTANT_TYPE_INTERFACEMETHODREF = (byte)11;
   public static final byte CONSTANT_TYPE_STRING = (byte)8;
   public static final byte CONSTANT_TYPE_INTEGER = (byte)3;
   public static final byte CONSTANT_TYPE_FLOAT = (byte)4;
   /**
    * Under the class file format, a long or double entry takes two constant pool slots, so the
    * index after one of these entries is skipped.
    */
   public static final byte CONSTANT_TYPE_LONG = (byte)5;
   public static final byte CONSTANT_TYPE_DOUBLE = (byte)6;
   public static final byte CONSTANT_TYPE_NAMEANDTYPE = (byte)12;
   public static final byte CONSTANT_TYPE_UTF8 = (byte)1;
   /**
    * The value 0 is not a class file tag. It marks a slot that holds no real entry, such as the
    * second slot taken by a long or double.
    */
   public static final byte CONSTANT_TYPE_DUMMY = (byte)0;
   
   /**
    * The return value is one of the CONSTANT_TYPE_ values above. Callers should check it before
    * calling a getter meant for another entry type.
    */
   public byte getType();
   public String getClassName();
   public String getStringValue();
   public String getName();
   public String getFieldName();
   public String getMethodName();
   public String getDescriptor();
   public String getInterfaceMethodName();
   public double getDoubleValue();
}
