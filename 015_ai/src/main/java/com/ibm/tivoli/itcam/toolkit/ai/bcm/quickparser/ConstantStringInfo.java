package com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.ParsedClassValidationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class encapsulates the information stored in a CONSTANT_String_info
 * constant pool entry.
 * 
 * CONSTANT_String_info { 
 *   u1 tag; 
 *   u2 string_index; 
 * }
 *
 */

public class ConstantStringInfo extends ConstantPoolEntry
{
   public static final String ID = "@(#)49 1.5.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/quickparser/ConstantStringInfo.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:03:37";

   public static final String MAINT = "@(#) 150689,165187,169134,180658,189922";

   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";
   
   // This is the log group name for this class
   public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bcm.quickparser.ConstantStringInfo";
   private static final ITraceLogger traceLogger = ProxyLogger
         .getTraceLogger(TRACE_LOGGER);

   /**
    * This is the string_index read from the class file
    */
   private int stringIndex;
   
   /**
    *  Once the constant pool has been resolved this is the actual UTF8 entry.
    */
   private ConstantUtf8Info utf8Entry;

   /**
    * The tag byte is not read here; only the u2 string_index is consumed.
    */
   ConstantStringInfo(DataInputStream dis) throws IOException
   {
	  if (traceLogger.isLogging(LogLevel.DEBUG_MAX)  ) {
		   traceLogger.entry(LogLevel.DEBUG_MAX,this,"ConstantStringInfo(DataInputStream dis)",dis);
	  }		     
      stringIndex = dis.readUnsignedShort();
      if(traceLogger.isLogging(LogLevel.DEBUG_MAX)  ) {
		   traceLogger.exit(LogLevel.DEBUG_MAX,this,"ConstantStringInfo(DataInputStream dis)");
				
      }		
   }

   /**
    * This method returns the tag used in the constant pool for this entry.
    */
   public byte getType()
   {
      // 8 is the CONSTANT_String tag defined by the class file format.
      return 8;
   }

   /**
    * Resolves the string_index against the constant pool.
	* 
    * @param cp
    * the constant pool for this class
    * @throws FastClassParser.InvalidClassFormat
    * if the entry cannot be resolved.
    * 
    */
   void resolve(ConstantPool cp) throws FastClassParser.InvalidClassFormat
   {
	  if (traceLogger.isLogging(LogLevel.DEBUG_MAX)  ) {
		   traceLogger.entry(LogLevel.DEBUG_MAX,this,"resolve(ConstantPool cp)",cp);
	  }		     	   
	  try{
		  // A string_index that names anything other than a Utf8 entry fails the cast and is
		  // rethrown as InvalidClassFormat.
		  utf8Entry = (ConstantUtf8Info) cp.getEntry(stringIndex);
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
    * returns the string value as a Java string.
    * 
    * @return the actual string value as a string, or null if not resolved.
    */
   public String getStringValue(){
	   // Returns null until resolve has succeeded.
	   if (utf8Entry != null){
		   return utf8Entry.getStringValue();
       }else{
    	   return null;
       }
   }
   

   void write(DataOutputStream dos) throws IOException
   {
   // This literal must stay equal to getType(), or a written pool will not read back as the same
   // entry kind.
   dos.writeByte(8);  
   dos.writeShort(stringIndex);     
   }

	/**
	 * Checks only that string_index is accepted by validateIndex, not that it names a Utf8 entry.
	 */
	void validate(ConstantPool cp) throws ParsedClassValidationException {
		super.validate(cp);
		// Check the string_index points to a valid pool entry
		if (cp.validateIndex(stringIndex) == false) {
			throw new ParsedClassValidationException(this, "stringIndex "
					+ stringIndex + " is invalid");
		}
	}
}
