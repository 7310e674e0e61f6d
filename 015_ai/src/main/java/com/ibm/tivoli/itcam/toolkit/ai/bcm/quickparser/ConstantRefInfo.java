package com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.ParsedClassValidationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class encapsulates the constant pool entry types
 * CONSTANT_Fieldref_info, CONSTANT_Methodref_info and
 * CONSTANT_InterfaceMethodref_info, which all have the same structure.
 * These are shown below.
 * 
 * CONSTANT_Methodref_info { 
 * u1 tag; 
 *   u2 class_index; 
 *   u2 name_and_type_index; 
 * }
 * CONSTANT_Fieldref_info { 
 * u1 tag; 
 *   u2 class_index; 
 *   u2 name_and_type_index; 
 * }
 * CONSTANT_InterfaceMethodref_info { 
 * u1 tag; 
 *   u2 class_index; 
 *   u2 name_and_type_index; 
 * }
 */

public abstract class ConstantRefInfo extends ConstantPoolEntry {
   public static final String ID = "@(#)48 1.5.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/quickparser/ConstantRefInfo.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:03:35";

   public static final String MAINT = "@(#) 150689,165187,169134,180658,189922";

   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

   // This is the trace logger name for this class
   public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bcm.quickparser.ConstantRefInfo";

   private static final ITraceLogger traceLogger = ProxyLogger
         .getTraceLogger(TRACE_LOGGER);

   /**
    * The constant pool index for the class_index constant pool entry.
    */
   private int classIndex; 

   /**
    * The constant pool index for the name_and_type_index constant pool entry.
    */
   private int nameAndTypeIndex; 
   
   /**
    * The actual resolved entry associated with the class_index above
    */
   ConstantClassInfo classInfo;
   
   /**
    * The actual resolved entry associated with the nameAndType_index above
    */
   ConstantNameAndTypeInfo nameAndTypeInfo;

   /**
    * The tag byte is not read here, so the stream must already be positioned just past it. Only
    * the two u2 indexes are consumed.
    */
   ConstantRefInfo(DataInputStream dis) throws IOException {
	   if (traceLogger.isLogging(LogLevel.DEBUG_MAX)  ) {
		   traceLogger.entry(LogLevel.DEBUG_MAX,this,"ConstantRefInfo(DataInputStream dis)",dis);
	   }		
      
      	// The read order must follow the class file layout, with class_index before
      	// name_and_type_index. readUnsignedShort yields 0 to 65535.
      	classIndex = dis.readUnsignedShort();    
      	nameAndTypeIndex = dis.readUnsignedShort();
     
      	if( traceLogger.isLogging(LogLevel.DEBUG_MAX)  ) {
    	  traceLogger.exit(LogLevel.DEBUG_MAX,this,"ConstantRefInfo(DataInputStream dis)");
      	}
   }
   
   /**
    * Looks entries up by index, so every entry these indexes name must already be in the pool.
    */
   void resolve(ConstantPool cp) throws FastClassParser.InvalidClassFormat
   {
	   if (traceLogger.isLogging(LogLevel.DEBUG_MAX)  ) {
		   traceLogger.entry(LogLevel.DEBUG_MAX,this,"resolve(ConstantPool cp)",cp);				
	   }		
	   try{
		   // An index naming an entry of the wrong kind fails the cast. That failure, like any
		   // from getEntry, becomes InvalidClassFormat. If the second lookup fails, classInfo
		   // stays set.
		   classInfo = (ConstantClassInfo) cp.getEntry(classIndex);
		   nameAndTypeInfo = (ConstantNameAndTypeInfo) cp.getEntry(nameAndTypeIndex);
	   } catch (Throwable e){
		   if (traceLogger.isLogging(LogLevel.ERROR)) {
		  	   traceLogger.exception(LogLevel.ERROR,this,"resolve(ConstantPool cp)",e);
		   }
           throw new FastClassParser.InvalidClassFormat(e.toString());
      
       }
	   if( traceLogger.isLogging(LogLevel.DEBUG_MAX)  ) {
		   traceLogger.exit(LogLevel.DEBUG_MAX,this,"resolve(ConstantPool cp)");	
	   }       
   }

   
   /**
    * This and the two getters below return null until resolve has succeeded.
    */
   public String getClassName(){
	  if(classInfo != null){ 
		  return classInfo.getClassName();
	  }else{
		  return null;
	  }
   }
   
   public String getName()
   {
	   if (nameAndTypeInfo != null){
		   return nameAndTypeInfo.getName();   
	   }else{
		   return null;
	   }
   }
   
   public String getDescriptor()
   {
	   if (nameAndTypeInfo != null){
		   return nameAndTypeInfo.getDescriptor();
	   }else{
		   return null;
	   }
   }
   
   /**
    * Must mirror the constructor: the tag from getType, then both indexes. writeShort keeps the
    * low 16 bits, so any value read back by readUnsignedShort round-trips.
    */
   void write(DataOutputStream dos) throws IOException
   {
      dos.writeByte(getType());
      dos.writeShort(classIndex);
      dos.writeShort(nameAndTypeIndex);
   }

    /**
     * Checks only that each index is accepted by validateIndex, not what kind of entry it names.
     */
    void validate(ConstantPool cp) throws ParsedClassValidationException
    {
        super.validate(cp);
        
        // Check the class_index points to a valid pool entry
        if ( !cp.validateIndex(classIndex) )
        {
	    throw new ParsedClassValidationException(this,"classIndex "+classIndex+" is invalid");	       
        }
        
        // Check the nameAndTypeIndex points to a valid pool entry
        if ( !cp.validateIndex(nameAndTypeIndex) )
        {
	    throw new ParsedClassValidationException(this,"nameAndTypeIndex "+nameAndTypeIndex+" is invalid");	       
        }        
    }

}
