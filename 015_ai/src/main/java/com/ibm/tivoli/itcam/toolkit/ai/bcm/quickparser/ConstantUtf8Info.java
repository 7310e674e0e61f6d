package com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class is used to describe the constant pool entry CONSTANT_Utf8_info
 * <p>
 * The serialized structure of this constant pool entry looks like:
 * 
 * CONSTANT_Utf8_info { 
 * u1 tag; 
 * u2 length; 
 * u1 bytes[length]; 
 * }
 */

public class ConstantUtf8Info extends ConstantPoolEntry
{
	public static final String ID = "@(#)50 1.3.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/quickparser/ConstantUtf8Info.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:05:07";

	public static final String MAINT = "@(#) 150689,165187,189922";

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

	// This is the log group name for this class
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bcm.quickparser.ConstantUtf8Info";

	private static final ITraceLogger traceLogger = ProxyLogger
			.getTraceLogger(TRACE_LOGGER);

	/**
	 * The actual string value.
	 */
	private String value;

	ConstantUtf8Info(DataInputStream dis) throws IOException
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
		   traceLogger.entry(LogLevel.DEBUG_MAX,this,"ConstantUtf8Info(DataInputStream dis)",dis);	
		}
		
		// readUTF consumes the u2 length and then that many bytes of modified UTF-8. This matches
		// the CONSTANT_Utf8_info layout after the tag.
		value = dis.readUTF();
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX,this,"ConstantUtf8Info(DataInputStream dis)");	
	    }
		
	}
	
	/**
	 * Creates an entry holding the given string value.
	 * 
	 * @param value
	 */
	ConstantUtf8Info(String value)
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
		    traceLogger.entry(LogLevel.DEBUG_MAX,this,"ConstantUtf8Info(String value)",value);	
		}
		 
		this.value = value;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
		    traceLogger.exit(LogLevel.DEBUG_MAX,this,"ConstantUtf8Info(String value)");	
		}
		
	}

	/**
	 * This method returns the tag used in the constant pool for this entry.
	 */
	public byte getType()
	{
		// 1 is the CONSTANT_Utf8 tag defined by the class file format.
		return 1;
	}

	/**
	 * This method provides access to the string value.
	 * 
	 * @return the actual string value as a string.
	 */
	public String getStringValue()
	{
		return value;
	}

	
	void write(DataOutputStream dos) throws IOException
	{
	   dos.writeByte(1);
	   // writeUTF writes the u2 length prefix followed by modified UTF-8. It throws
	   // UTFDataFormatException if the encoded form exceeds 65535 bytes.
	   dos.writeUTF(value);
	}
}
