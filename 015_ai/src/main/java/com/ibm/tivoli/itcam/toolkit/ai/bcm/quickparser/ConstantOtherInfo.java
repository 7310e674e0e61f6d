package com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The constant kinds this parser keeps as raw bytes: Integer, Float, Long, Double (two slots),
 * MethodHandle, MethodType, Dynamic, InvokeDynamic, Module and Package. Index 0 and the slot after
 * a Long or Double hold a dummy entry (type 0) that is not written.
 */
public class ConstantOtherInfo extends ConstantPoolEntry
{
   private final byte type;

   private final byte[] data;

   ConstantOtherInfo(byte type, DataInputStream dis) throws IOException, FastClassParser.InvalidClassFormat
   {
      this.type = type;
      this.data = new byte[dataLength(type)];
      dis.readFully(data);
   }

   /** A dummy entry. */
   ConstantOtherInfo()
   {
      this.type = CONSTANT_TYPE_DUMMY;
      this.data = new byte[0];
   }

   static int dataLength(byte type) throws FastClassParser.InvalidClassFormat
   {
      switch (type)
      {
         case 3: case 4: case 17: case 18:
            return 4;
         case 5: case 6:
            return 8;
         case 15:
            return 3;
         case 16: case 19: case 20:
            return 2;
         default:
            throw new FastClassParser.InvalidClassFormat("Unknown constant pool tag " + type);
      }
   }

   public byte getType()
   {
      return type;
   }

   int getSlotCount()
   {
      return (type == CONSTANT_TYPE_LONG || type == CONSTANT_TYPE_DOUBLE) ? 2 : 1;
   }

   public double getDoubleValue()
   {
      try
      {
         DataInputStream dis = new DataInputStream(new java.io.ByteArrayInputStream(data));
         switch (type)
         {
            case 3: return dis.readInt();
            case 4: return dis.readFloat();
            case 5: return dis.readLong();
            case 6: return dis.readDouble();
         }
      }
      catch (IOException e)
      {
         // not reached for a complete entry
      }
      return 0;
   }

   void write(DataOutputStream dos) throws IOException
   {
      if (type != CONSTANT_TYPE_DUMMY)
      {
         dos.writeByte(type);
         dos.write(data);
      }
   }
}
