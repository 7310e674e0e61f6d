/*
 * Holds a CONSTANT_Class entry. The constructor reads only the two-byte name index, resolve()
 * later links it to the Utf8 entry holding the class name, validate() checks that index, and
 * write() emits the tag and the stored index.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.ParsedClassValidationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * CONSTANT_Class: the internal name ("java/lang/Object") of a class, from a Utf8 entry.
 */
public class ConstantClassInfo extends ConstantPoolEntry
{
   private int nameIndex;

   private ConstantUtf8Info utf8Entry;

   ConstantClassInfo(DataInputStream dis) throws IOException
   {
      nameIndex = dis.readUnsignedShort();
   }

   public byte getType()
   {
      return CONSTANT_TYPE_CLASS;
   }

   void resolve(ConstantPool cp) throws FastClassParser.InvalidClassFormat
   {
      try
      {
         // Any failure here becomes InvalidClassFormat, for example a ClassCastException when the
         // index names a non-Utf8 entry, or an IndexOutOfBoundsException.
         utf8Entry = (ConstantUtf8Info) cp.getEntry(nameIndex);
      }
      catch (Throwable e)
      {
         throw new FastClassParser.InvalidClassFormat(e.toString());
      }
   }

   public String getClassName()
   {
      // Null until resolve() has run.
      return utf8Entry == null ? null : utf8Entry.getStringValue();
   }

   public String getName()
   {
      return getClassName();
   }

   void write(DataOutputStream dos) throws IOException
   {
      dos.writeByte(CONSTANT_TYPE_CLASS);
      // Writes the stored index, not the resolved entry. The pool only ever appends entries, so
      // the index still names the same Utf8.
      dos.writeShort(nameIndex);
   }

   void validate(ConstantPool cp) throws ParsedClassValidationException
   {
      super.validate(cp);
      if (!cp.validateIndex(nameIndex) || !(cp.getEntry(nameIndex) instanceof ConstantUtf8Info))
      {
         throw new ParsedClassValidationException(this, "nameIndex " + nameIndex + " is invalid");
      }
   }

   public String toString()
   {
      return "Class " + getClassName();
   }
}
