package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser;

import java.util.HashMap;

/**
 * Use this definition to retrieve and modify a minimal amount of information
 * about a parsed class.
 */
public interface IQuicklyParsedClass
{
   /**
    * locateAttribute returns only the first match by name. Use locateMethodsAttribute when a name
    * can appear once per method.
    */
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n";
   public static final String ID = "@(#)74 1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/quickparser/IQuicklyParsedClass.java, gpe, camkit61fp5if11, 2010611_FP5IF11 11/11/07 15:34:34";
   public static final String MAINT = "@(#) 150689,165187,171452,171802,177051,180658";
   
   /**
    * Returns the class's access flags.  Use the IAccessFlags interface to
    * determine whether this object represents a class or interface, as well
    * as the modifier values.
    * 
    * @return the class's access flags
    */
   public int getAccessFlags(); //use IAccessFlags to get usable values
   
   /**
    * Returns the name of this class, as referenced internally in the class file.
    * The name will be returned in an internal format, e.g.,
    * "net/sf/cglib/reflect/FastClass$Generator" (note both forward slashes
    * instead of periods, and use of the dollar sign for inner classes.)
    * 
    * @return this class's name, in internal format
    */
   public String getClassName(); //will be in internal format
   
   /**
    * Returns the name of this class's superclass.
    * 
    * @return the name of this class's superclass.
    */
   public String getSuperClassName();
   
   /**
    * Returns an array containing the names of the interfaces that this
    * class implements.
    * 
    * @return an array containing the names of the interfaces that this class
    * implements
    */
   public String[] getInterfaceNames();
   
   /**
    * Returns true if this class represents an interface.  This method is
    * provided as a convenience, equivalent to checking the access flags
    * for this class.
    * @return true if this class represents an interface
    */
   public boolean isInterface();
   
   /**
    * Returns the number of attributes that are associated with this class.
    * 
    * @return the number of attributes associated with this class.
    * 
    */
   public int getNumAttributes();
   
   /**
    * Locates all attributes of the given type and returns a hashmap 
    * associating each attribute with the entity it occurs in, e.g., if one
    * method has a "Code" attribute, then a hashmap containing {key:method, 
    * value:codeattr} will be returned for it.  Null will not otherwise 
    * be returned, so the hashmap will be empty if no attributes with
    * the specified name were found.
    * @param attributeName name of the attribute type to retrieve
    * @return hashmap of entities that attribute occurs in
    */
   public HashMap locateMethodsAttribute(String attributeName);
   
   /**
    * Locates an attribute of the given type. Note that the class attributes
    * listed may include those present in the class itself.  If you want
    * information about attributes in methods or fields, use the associated
    * field or attribute objects.
    * @param attributeName the name of the attribute to be found
    * @return the requested attribute, or null if not found
    */
   public IAttribute locateAttribute(String attributeName); 
      //returns the first attribute of type specified - there may be more than one
   /**
    * Returns an array of the fields associated with this class.  Changes
    * made to the fields in the array will effect changes to the fields
    * contained in the class.
    * @return an array of the fields associated with this class
    */
   public IField[] getFields();
   
   /**
    * Returns an array of the methods associated with this class.  Changes
    * made to the methods in the array will effect changes to the methods
    * contained in the class.
    * @return an array of the methods associated with this class
    */
   public IMethod[] getMethods();
   
   /**
    * Generates an array of bytes containing this class's data.
    * @return an array of bytes containing this class's data, suitable for
    * providing to a classloader
    */
   public byte[] writeClass();
   
   /**
    * Defines a new class or interface attribute with the given name and
    * byte array data
    * 
    * @param attributeName name of the new class or interface attribute
    * @param attributeData the byte data to be associated with this attribute
    * @return id for the newly defined attribute
    */
   public int defineNewClassAttribute(String attributeName, byte[] attributeData);

   
   /**
    * Gets all classes that have a descriptor or class name in the constant pool
    * @return all classes referenced in the constant pool
    */
   public String[] getReferencedClassNames();
   
   /**
    * Deletes a field, if present in the class.
    * 
    * @param fieldName name of field to delete
    * @param fieldDescriptor descriptor of field to delete
    * @return true if field was deleted
    */
   public boolean deleteField(String fieldName, String fieldDescriptor);
   
   /**
    * Deletes a method, if present in the class.
    * 
    * @param methodName name of method to delete
    * @param methodDescriptor descriptor of method to delete
    * @return true if method was deleted
    */
   public boolean deleteMethod(String methodName, String methodDescriptor);
   
   /**
    * Performs a set of verification checks to ensure that this class will
    * yield the correct byte array after it is written.
    * @throws ParsedClassValidationException if a problem is found with the parsed class,
    * such as a method referencing something in the constant pool that is invalid
    */
   public void validate() throws ParsedClassValidationException;
}
