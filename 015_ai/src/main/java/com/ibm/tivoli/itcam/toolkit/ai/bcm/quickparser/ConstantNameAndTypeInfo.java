/*
 * Holds a CONSTANT_NameAndType entry. The constructor reads the two Utf8 indices in class-file
 * order (name, then descriptor), resolve() links both once the whole pool is read, and write()
 * emits the tag and the stored indices.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.ParsedClassValidationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * CONSTANT_NameAndType: a member name and its descriptor.
 */
public class ConstantNameAndTypeInfo extends ConstantPoolEntry
{
   private int nameIndex;

   private int descriptorIndex;

   private ConstantUtf8Info nameEntry;

   private ConstantUtf8Info descriptorEntry;

   ConstantNameAndTypeInfo(DataInputStream dis) throws IOException
   {
      nameIndex = dis.readUnsignedShort();
      descriptorIndex = dis.readUnsignedShort();
   }

   public byte getType()
   {
      return CONSTANT_TYPE_NAMEANDTYPE;
   }

   void resolve(ConstantPool cp) throws FastClassParser.InvalidClassFormat
   {
      // Either index may fail here, by being out of range or by naming an entry of another kind.
      // That failure is reported as InvalidClassFormat carrying the underlying exception text.
      try
      {
         nameEntry = (ConstantUtf8Info) cp.getEntry(nameIndex);
         descriptorEntry = (ConstantUtf8Info) cp.getEntry(descriptorIndex);
      }
      catch (Throwable e)
      {
         throw new FastClassParser.InvalidClassFormat(e.toString());
      }
   }

   public String getName()
   {
      // Null before resolve(), like getDescriptor().
      return nameEntry == null ? null : nameEntry.getStringValue();
   }

   public String getDescriptor()
   {
      return descriptorEntry == null ? null : descriptorEntry.getStringValue();
   }

   void write(DataOutputStream dos) throws IOException
   {
      dos.writeByte(CONSTANT_TYPE_NAMEANDTYPE);
      dos.writeShort(nameIndex);
      dos.writeShort(descriptorIndex);
   }

   void validate(ConstantPool cp) throws ParsedClassValidationException
   {
      super.validate(cp);
      // validateIndex rejects index 0, indices past the end of the pool and dummy slots. The name
      // index is checked first, so only the first bad index is reported.
      if (!cp.validateIndex(nameIndex))
      {
         throw new ParsedClassValidationException(this, "nameIndex " + nameIndex + " is invalid");
      }
      if (!cp.validateIndex(descriptorIndex))
      {
         throw new ParsedClassValidationException(this, "descriptorIndex " + descriptorIndex + " is invalid");
      }
   }

   public String toString()
   {
      // Example output: NameAndType run ()V.
      return "NameAndType " + getName() + " " + getDescriptor();
   }
}
