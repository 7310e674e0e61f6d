package com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IConstantPoolEntry;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.ParsedClassValidationException;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One entry of a class file constant pool. Entries are read by ConstantPool, linked to the entries
 * they name by resolve(), checked by validate() and written back by write().
 */
public abstract class ConstantPoolEntry implements IConstantPoolEntry
{
   public abstract byte getType();

   /** Links the entry to the entries it refers to. */
   void resolve(ConstantPool cp) throws FastClassParser.InvalidClassFormat
   {
   }

   /** Checks the entry against the pool it is in. */
   void validate(ConstantPool cp) throws ParsedClassValidationException
   {
      byte type = getType();
      if (type < 0 || type > 20)
      {
         throw new ParsedClassValidationException(this, "unknown constant type " + type);
      }
   }

   abstract void write(DataOutputStream dos) throws IOException;

   /** Number of pool slots the entry takes (2 for long and double). */
   int getSlotCount()
   {
      return 1;
   }

   public String getClassName()
   {
      return null;
   }

   public String getStringValue()
   {
      return null;
   }

   public String getName()
   {
      return null;
   }

   public String getFieldName()
   {
      return getType() == CONSTANT_TYPE_FIELDREF ? getName() : null;
   }

   public String getMethodName()
   {
      return getType() == CONSTANT_TYPE_METHODREF ? getName() : null;
   }

   public String getInterfaceMethodName()
   {
      return getType() == CONSTANT_TYPE_INTERFACEMETHODREF ? getName() : null;
   }

   public String getDescriptor()
   {
      return null;
   }

   public double getDoubleValue()
   {
      return 0;
   }

   public String toString()
   {
      return getClass().getName() + "[type " + getType() + "]";
   }
}
