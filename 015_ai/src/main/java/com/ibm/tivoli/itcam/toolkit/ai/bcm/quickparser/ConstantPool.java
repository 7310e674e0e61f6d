/*
 * Reads the constant pool into a list indexed exactly like the class file, then resolves each
 * entry against the full list, so entries may refer to later ones. Parsed classes use getEntry and
 * getUtf8 for lookups, getUtf8Index to add names, validate() for checks and write() to emit the
 * pool. New Utf8 entries only go at the end, so indices already stored elsewhere keep naming the
 * same entries.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IConstantPool;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IConstantPoolEntry;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.ParsedClassValidationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The constant pool of a class file, indexed as in the class file (entry 0 and the slot after a
 * Long or Double are dummies).
 */
public class ConstantPool implements IConstantPool
{
   private final List entries = new ArrayList();

   ConstantPool(DataInputStream dis) throws IOException, FastClassParser.InvalidClassFormat
   {
      // constant_pool_count is one more than the number of used slots, and the dummy at index 0
      // fills that extra place, so the list stops at size count. Example: count 5 with a Long at
      // index 2 gives [dummy, e1, Long, dummy, e4].
      int count = dis.readUnsignedShort();
      entries.add(new ConstantOtherInfo());
      while (entries.size() < count)
      {
         ConstantPoolEntry entry = readEntry(dis);
         entries.add(entry);
         if (entry.getSlotCount() == 2)
         {
            entries.add(new ConstantOtherInfo());
         }
      }
      // Resolution waits until every entry is read because an entry may name a higher index. Index
      // 0 is skipped as it is the dummy.
      for (int i = 1; i < entries.size(); i++)
      {
         ((ConstantPoolEntry) entries.get(i)).resolve(this);
      }
   }

   private static ConstantPoolEntry readEntry(DataInputStream dis) throws IOException, FastClassParser.InvalidClassFormat
   {
      byte tag = dis.readByte();
      switch (tag)
      {
         case IConstantPoolEntry.CONSTANT_TYPE_UTF8:
            return new ConstantUtf8Info(dis);
         case IConstantPoolEntry.CONSTANT_TYPE_CLASS:
            return new ConstantClassInfo(dis);
         case IConstantPoolEntry.CONSTANT_TYPE_STRING:
            return new ConstantStringInfo(dis);
         case IConstantPoolEntry.CONSTANT_TYPE_NAMEANDTYPE:
            return new ConstantNameAndTypeInfo(dis);
         case IConstantPoolEntry.CONSTANT_TYPE_FIELDREF:
         case IConstantPoolEntry.CONSTANT_TYPE_METHODREF:
         case IConstantPoolEntry.CONSTANT_TYPE_INTERFACEMETHODREF:
            return new ConstantMemberRefInfo(tag, dis);
         default:
            return new ConstantOtherInfo(tag, dis);
      }
   }

   /**
    * @throws IndexOutOfBoundsException for an index outside the pool
    */
   public IConstantPoolEntry getEntry(int index)
   {
      return (IConstantPoolEntry) entries.get(index);
   }

   /**
    * @return true when index names a real (not dummy) entry of the pool
    */
   public boolean validateIndex(int index)
   {
      return index > 0 && index < entries.size()
         && ((ConstantPoolEntry) entries.get(index)).getType() != IConstantPoolEntry.CONSTANT_TYPE_DUMMY;
   }

   int size()
   {
      return entries.size();
   }

   /**
    * @return the index of the Utf8 entry holding value, added at the end if there is none
    */
   int getUtf8Index(String value)
   {
      // Linear search from index 1. The first equal Utf8 wins, so an existing name is reused
      // rather than duplicated.
      for (int i = 1; i < entries.size(); i++)
      {
         Object entry = entries.get(i);
         if (entry instanceof ConstantUtf8Info && value.equals(((ConstantUtf8Info) entry).getStringValue()))
         {
            return i;
         }
      }
      entries.add(new ConstantUtf8Info(value));
      return entries.size() - 1;
   }

   String getUtf8(int index)
   {
      // Returns the entry's getStringValue(), which the base entry class returns as null for kinds
      // that carry no string.
      return ((IConstantPoolEntry) entries.get(index)).getStringValue();
   }

   void validate() throws ParsedClassValidationException
   {
      for (int i = 1; i < entries.size(); i++)
      {
         ConstantPoolEntry entry = (ConstantPoolEntry) entries.get(i);
         if (entry.getType() != IConstantPoolEntry.CONSTANT_TYPE_DUMMY)
         {
            entry.validate(this);
         }
      }
   }

   void write(DataOutputStream dos) throws IOException
   {
      // The count written is the list size, which includes slot 0, the dummy slots and any
      // appended Utf8 entries. Dummy entries themselves write no bytes.
      dos.writeShort(entries.size());
      for (int i = 1; i < entries.size(); i++)
      {
         ((ConstantPoolEntry) entries.get(i)).write(dos);
      }
   }
}
