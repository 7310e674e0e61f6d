/*
 * SAX ErrorHandler that logs each warning, error and fatal error at ERROR level with the parser's
 * line number and rethrows the same exception, so every one of the three, warnings included, ends
 * the parse that reported it.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.common;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class is an ErrorHandler that can be plugged into the parse of the XML doc
 * 
 */
public class XMLErrorHandler implements ErrorHandler {
	public static final String COPYRIGHT = "<copyright notice>";
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.common.XMLErrorHandler";
	private static final IExtendedLogger traceLogger =  LogUtil.getTraceLogger(TRACE_LOGGER);


	public void fatalError( SAXParseException e) throws SAXException
	{
		 String method = "fatalError(SAXParseException e)";
		 // The log call is skipped when ERROR tracing is off, but the exception is rethrown either
		 // way.
		 if ( traceLogger.isLogging(LogLevel.ERROR) )
			 traceLogger.log( LogLevel.ERROR, this, method, " Fatal Error while setting up the DOM environment Line Number <"+e.getLineNumber()+">"+" - "+e);
		 throw e;
	} 
		
	public void error( SAXParseException e) throws SAXException
	{
		 String method = "error(SAXParseException e)";
		 if ( traceLogger.isLogging(LogLevel.ERROR) )
			 traceLogger.log( LogLevel.ERROR, this, method, " Error while setting up the DOM environment - Line Number <"+e.getLineNumber()+">"+" - "+e);
		 throw e;
	}
		
	public void warning( SAXParseException e) throws SAXException
	{
		String method = "warning(SAXParseException e)";
	 	// Warnings are logged at ERROR level too, and rethrown just like errors.
	 	if ( traceLogger.isLogging(LogLevel.ERROR) )
			traceLogger.log( LogLevel.ERROR, this, method, " Warning Error while setting up the DOM environment Line Number <"+e.getLineNumber()+">"+" - "+e); 
		throw e;
	}
		
}
