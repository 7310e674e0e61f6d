/*
 * Parses a class file image into a ParsedClass that can be inspected, changed and written back.
 * parseClass() drives the ParsedClass constructor, which reads the stream in class-file order. The
 * ConstantPool comes first because member names, descriptors and attribute names are looked up in
 * it. Attributes keep their name index and raw bytes, and only InnerClasses is decoded further.
 * writeClass() replays the stored indices and bytes, so changes come only from added class
 * attributes (their names appended to the shared pool) and deleted fields or methods.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IAttribute;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IConstantPoolEntry;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IField;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IInnerClassesAttribute;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IQuicklyParsedClass;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.ParsedClassValidationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the parts of a class file the data collector needs without building the whole class
 * model: the constant pool, the class, super class and interface names, the fields and methods
 * with their attributes (code size from Code) and the class attributes (InnerClasses decoded).
 * The parsed class can be changed (attributes added, members deleted) and written back.
 */
public class FastClassParser
{
   public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bcm.quickparser.FastClassParser";

   private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

   /**
    * The ACC_INTERFACE bit of the class access_flags.
    */
   private static final int ACC_INTERFACE = 0x0200;

   /** A class file that cannot be read. */
   public static class InvalidClassFormat extends Exception
   {
      public InvalidClassFormat(String reason)
      {
         super(reason);
      }
   }

   public FastClassParser()
   {
   }

   public IQuicklyParsedClass parseClass(byte[] classFileImage) throws InvalidClassFormat
   {
      try
      {
         // Every read runs on an in-memory stream, so an IOException here means the image ended
         // early, as an EOFException from a read.
         return new ParsedClass(new DataInputStream(new ByteArrayInputStream(classFileImage)));
      }
      catch (IOException e)
      {
         if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
         {
            traceLogger.exception(LogLevel.DEBUG_MIN, this, "parseClass(byte[] classFileImage)", e);
         }
         throw new InvalidClassFormat("Truncated class file: " + e);
      }
   }

   /**
    * A class, field or method attribute kept as its undecoded info bytes. nameIndex is the pool
    * index written back, and name is its resolved text used for lookups.
    */
   static class Attribute implements IAttribute
   {
      final int nameIndex;
      final String name;
      final byte[] value;

      Attribute(int nameIndex, String name, byte[] value)
      {
         this.nameIndex = nameIndex;
         this.name = name;
         this.value = value;
      }

      public String getAttributeName()
      {
         return name;
      }

      public byte[] getValue()
      {
         return value;
      }

      /**
       * The length written is taken from value, so it always matches the bytes that follow.
       */
      void write(DataOutputStream dos) throws IOException
      {
         dos.writeShort(nameIndex);
         dos.writeInt(value.length);
         dos.write(value);
      }
   }

   static class InnerClassesAttribute extends Attribute implements IInnerClassesAttribute
   {
      private final IClassInfo[] classInfos;

      /**
       * Decodes the InnerClasses body: a two-byte count, then four two-byte fields for each class
       * (inner class index, outer class index, inner name index, access flags). The raw value is
       * still kept for write().
       */
      InnerClassesAttribute(int nameIndex, String name, byte[] value, ConstantPool cp) throws IOException
      {
         super(nameIndex, name, value);
         DataInputStream dis = new DataInputStream(new ByteArrayInputStream(value));
         classInfos = new IClassInfo[dis.readUnsignedShort()];
         for (int i = 0; i < classInfos.length; i++)
         {
            final int inner = dis.readUnsignedShort();
            final int outer = dis.readUnsignedShort();
            final int innerName = dis.readUnsignedShort();
            // Flags are read signed to fit the short returned by getAccessFlags(). The bit pattern
            // is unchanged, e.g. 0x8009 becomes a negative short.
            final short flags = dis.readShort();
            final ConstantPool pool = cp;
            classInfos[i] = new IClassInfo()
            {
               public IConstantPoolEntry getInnerClass()
               {
                  // Index 0 in any of the three index fields means the item is absent, so null is
                  // returned instead of the dummy entry.
                  return inner == 0 ? null : pool.getEntry(inner);
               }

               public IConstantPoolEntry getOuterClass()
               {
                  return outer == 0 ? null : pool.getEntry(outer);
               }

               public String getInnerName()
               {
                  return innerName == 0 ? null : pool.getUtf8(innerName);
               }

               public short getAccessFlags()
               {
                  return flags;
               }
            };
         }
      }

      public IClassInfo[] getClassInfoObjects()
      {
         return classInfos;
      }
   }

   /**
    * Reads attributes_count entries, each a name index, a four-byte length and that many bytes.
    * Names are resolved at once, so the pool must be read before this is called.
    */
   static List readAttributes(DataInputStream dis, ConstantPool cp) throws IOException
   {
      int count = dis.readUnsignedShort();
      List attributes = new ArrayList(count);
      for (int i = 0; i < count; i++)
      {
         int nameIndex = dis.readUnsignedShort();
         byte[] value = new byte[dis.readInt()];
         dis.readFully(value);
         String name = cp.getUtf8(nameIndex);
         if ("InnerClasses".equals(name))
         {
            attributes.add(new InnerClassesAttribute(nameIndex, name, value, cp));
         }
         else
         {
            attributes.add(new Attribute(nameIndex, name, value));
         }
      }
      return attributes;
   }

   /**
    * Writes the count, then each attribute in list order, so added attributes follow the original
    * ones.
    */
   static void writeAttributes(DataOutputStream dos, List attributes) throws IOException
   {
      dos.writeShort(attributes.size());
      for (int i = 0; i < attributes.size(); i++)
      {
         ((Attribute) attributes.get(i)).write(dos);
      }
   }

   /** A field or a method. */
   static class Member implements IField, IMethod
   {
      /**
       * Fields and methods share this layout: access flags, name and descriptor indices, and an
       * attribute list.
       */
      final int accessFlags;
      final int nameIndex;
      final int descriptorIndex;
      final String name;
      final String descriptor;
      final List attributes;

      Member(DataInputStream dis, ConstantPool cp) throws IOException
      {
         accessFlags = dis.readUnsignedShort();
         nameIndex = dis.readUnsignedShort();
         descriptorIndex = dis.readUnsignedShort();
         // Names are resolved now for lookups and deletion by name, while the indices are kept for
         // write().
         name = cp.getUtf8(nameIndex);
         descriptor = cp.getUtf8(descriptorIndex);
         attributes = readAttributes(dis, cp);
      }

      public String getName()
      {
         return name;
      }

      public String getDescriptor()
      {
         return descriptor;
      }

      /** @return code_length of the Code attribute, 0 for an abstract or native method */
      public int getCodeSize()
      {
         // A Code attribute starts with max_stack and max_locals (two bytes each), so code_length
         // is the big-endian int in bytes 4 to 7. Example: bytes 00 00 01 2C there give 300. A
         // method with no Code attribute, or with one shorter than 8 bytes, yields 0.
         for (int i = 0; i < attributes.size(); i++)
         {
            Attribute attribute = (Attribute) attributes.get(i);
            if ("Code".equals(attribute.name) && attribute.value.length >= 8)
            {
               byte[] v = attribute.value;
               return ((v[4] & 0xff) << 24) | ((v[5] & 0xff) << 16) | ((v[6] & 0xff) << 8) | (v[7] & 0xff);
            }
         }
         return 0;
      }

      void write(DataOutputStream dos) throws IOException
      {
         dos.writeShort(accessFlags);
         dos.writeShort(nameIndex);
         dos.writeShort(descriptorIndex);
         writeAttributes(dos, attributes);
      }
   }

   static class ParsedClass implements IQuicklyParsedClass
   {
      private final int minorVersion;
      private final int majorVersion;
      private final ConstantPool cp;
      private final int accessFlags;
      private final int thisClass;
      private final int superClass;
      private final int[] interfaces;
      private final List fields = new ArrayList();
      private final List methods = new ArrayList();
      private final List attributes;

      ParsedClass(DataInputStream dis) throws IOException, InvalidClassFormat
      {
         // 0xCAFEBABE is the class file magic number; anything else fails before more is read.
         if (dis.readInt() != 0xCAFEBABE)
         {
            throw new InvalidClassFormat("Bad magic number");
         }
         minorVersion = dis.readUnsignedShort();
         majorVersion = dis.readUnsignedShort();
         // The pool must come before the rest, as Member and readAttributes resolve names through
         // it.
         cp = new ConstantPool(dis);
         accessFlags = dis.readUnsignedShort();
         thisClass = dis.readUnsignedShort();
         superClass = dis.readUnsignedShort();
         interfaces = new int[dis.readUnsignedShort()];
         for (int i = 0; i < interfaces.length; i++)
         {
            interfaces[i] = dis.readUnsignedShort();
         }
         int fieldCount = dis.readUnsignedShort();
         for (int i = 0; i < fieldCount; i++)
         {
            fields.add(new Member(dis, cp));
         }
         int methodCount = dis.readUnsignedShort();
         for (int i = 0; i < methodCount; i++)
         {
            methods.add(new Member(dis, cp));
         }
         attributes = readAttributes(dis, cp);
         // this_class is checked only after the whole file is read, so a truncated file is
         // reported as truncated first. It must name a real Class entry, which getClassName()
         // relies on.
         if (!cp.validateIndex(thisClass) || cp.getEntry(thisClass).getType() != IConstantPoolEntry.CONSTANT_TYPE_CLASS)
         {
            throw new InvalidClassFormat("this_class " + thisClass + " is not a class entry");
         }
      }

      public int getAccessFlags()
      {
         return accessFlags;
      }

      public String getClassName()
      {
         return cp.getEntry(thisClass).getClassName();
      }

      public String getSuperClassName()
      {
         // super_class 0 means there is no super class, as in the class file of java/lang/Object,
         // and null is returned.
         return superClass == 0 ? null : cp.getEntry(superClass).getClassName();
      }

      public String[] getInterfaceNames()
      {
         String[] names = new String[interfaces.length];
         for (int i = 0; i < names.length; i++)
         {
            names[i] = cp.getEntry(interfaces[i]).getClassName();
         }
         return names;
      }

      public boolean isInterface()
      {
         return (accessFlags & ACC_INTERFACE) != 0;
      }

      public int getNumAttributes()
      {
         return attributes.size();
      }

      /**
       * @return for each method (key: name + descriptor) that has the attribute, the attribute
       */
      public HashMap locateMethodsAttribute(String attributeName)
      {
         // Only the first matching attribute of each method is kept. Keys are name plus
         // descriptor, e.g. run()V, so overloads stay apart, and the values are the Attribute
         // objects themselves.
         HashMap map = new HashMap();
         for (int i = 0; i < methods.size(); i++)
         {
            Member method = (Member) methods.get(i);
            for (int j = 0; j < method.attributes.size(); j++)
            {
               Attribute attribute = (Attribute) method.attributes.get(j);
               if (attribute.name.equals(attributeName))
               {
                  map.put(method.name + method.descriptor, attribute);
                  break;
               }
            }
         }
         return map;
      }

      public IAttribute locateAttribute(String attributeName)
      {
         // Returns the first class attribute with that name, or null when there is none. Names
         // compare case-sensitively.
         for (int i = 0; i < attributes.size(); i++)
         {
            Attribute attribute = (Attribute) attributes.get(i);
            if (attribute.name.equals(attributeName))
            {
               return attribute;
            }
         }
         return null;
      }

      public IField[] getFields()
      {
         // The array is new on each call, so changing it does not add or remove members; the
         // Member objects in it are the ones the class holds.
         return (IField[]) fields.toArray(new IField[fields.size()]);
      }

      public IMethod[] getMethods()
      {
         return (IMethod[]) methods.toArray(new IMethod[methods.size()]);
      }

      public byte[] writeClass()
      {
         try
         {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Writes the parts in the same order the constructor read them, from the stored
            // indices and raw attribute bytes.
            dos.writeInt(0xCAFEBABE);
            dos.writeShort(minorVersion);
            dos.writeShort(majorVersion);
            cp.write(dos);
            dos.writeShort(accessFlags);
            dos.writeShort(thisClass);
            dos.writeShort(superClass);
            dos.writeShort(interfaces.length);
            for (int i = 0; i < interfaces.length; i++)
            {
               dos.writeShort(interfaces[i]);
            }
            dos.writeShort(fields.size());
            for (int i = 0; i < fields.size(); i++)
            {
               ((Member) fields.get(i)).write(dos);
            }
            dos.writeShort(methods.size());
            for (int i = 0; i < methods.size(); i++)
            {
               ((Member) methods.get(i)).write(dos);
            }
            writeAttributes(dos, attributes);
            dos.flush();
            return baos.toByteArray();
         }
         catch (IOException e)
         {
            // a ByteArrayOutputStream does not fail
            throw new IllegalStateException(e.toString());
         }
      }

      /**
       * Adds a class attribute (its name is added to the constant pool when missing).
       *
       * @return the number of class attributes
       */
      public int defineNewClassAttribute(String attributeName, byte[] attributeData)
      {
         // The name is reused from the pool when present and appended to it otherwise, and the new
         // attribute goes last. Example: with 3 class attributes the call returns 4.
         int nameIndex = cp.getUtf8Index(attributeName);
         attributes.add(new Attribute(nameIndex, attributeName, attributeData));
         return attributes.size();
      }

      /**
       * @return the internal names of the classes the constant pool names (array types left out)
       */
      public String[] getReferencedClassNames()
      {
         // Index 0 is skipped, and dummy slots fail the type check. Array classes such as
         // [Ljava/lang/String; are left out, and duplicates are dropped by a linear contains()
         // check, keeping first-seen order.
         List names = new ArrayList();
         for (int i = 1; i < cp.size(); i++)
         {
            IConstantPoolEntry entry = cp.getEntry(i);
            if (entry.getType() == IConstantPoolEntry.CONSTANT_TYPE_CLASS)
            {
               String name = entry.getClassName();
               if (name != null && !name.startsWith("[") && !names.contains(name))
               {
                  names.add(name);
               }
            }
         }
         return (String[]) names.toArray(new String[names.size()]);
      }

      public boolean deleteField(String fieldName, String fieldDescriptor)
      {
         return delete(fields, fieldName, fieldDescriptor);
      }

      public boolean deleteMethod(String methodName, String methodDescriptor)
      {
         return delete(methods, methodName, methodDescriptor);
      }

      private static boolean delete(List members, String name, String descriptor)
      {
         for (int i = 0; i < members.size(); i++)
         {
            Member member = (Member) members.get(i);
            // A null descriptor matches any descriptor, so the first member with that name is
            // removed. One call removes at most one member.
            if (member.name.equals(name) && (descriptor == null || member.descriptor.equals(descriptor)))
            {
               members.remove(i);
               return true;
            }
         }
         return false;
      }

      public void validate() throws ParsedClassValidationException
      {
         try
         {
            // Pool checks run first, then each method's code length must fit in 0xFFFF (65535)
            // bytes. Validation exceptions pass through unchanged. Any other throwable, such as a
            // ClassCastException from a pool lookup, is wrapped in ParsedClassValidationException.
            cp.validate();
            for (int i = 0; i < methods.size(); i++)
            {
               Member method = (Member) methods.get(i);
               if (method.getCodeSize() > 0xFFFF)
               {
                  throw new ParsedClassValidationException(method, "code size " + method.getCodeSize() + " is too large");
               }
            }
         }
         catch (ParsedClassValidationException e)
         {
            throw e;
         }
         catch (Throwable t)
         {
            throw new ParsedClassValidationException(t);
         }
      }

      public String toString()
      {
         return "ParsedClass " + getClassName();
      }
   }
}
