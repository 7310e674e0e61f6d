/*
 * Holds a field, method or interface method reference. The ConstantRefInfo superclass reads the
 * entry's data, and the tag passed in by ConstantPool is kept so getType() reports which of the
 * three it is.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * CONSTANT_Fieldref, CONSTANT_Methodref and CONSTANT_InterfaceMethodref (the tag read decides
 * which).
 */
public class ConstantMemberRefInfo extends ConstantRefInfo
{
   private final byte type;

   ConstantMemberRefInfo(byte type, DataInputStream dis) throws IOException
   {
      super(dis);
      this.type = type;
   }

   public byte getType()
   {
      return type;
   }

   public String toString()
   {
      return "Ref(" + type + ") " + getClassName() + "." + getName() + getDescriptor();
   }
}
