/*
 * Parses the collector settings XML as a SAX handler driven by the inherited load, and records the
 * name of the MBean server component class plus two flags. startElement tracks the open element
 * through parentElementId and currentElementId, characters appends text of a jmxclass element to
 * jmxClass, and endElement leaves an appserver section. Any unknown or misplaced tag sets error,
 * after which startElement and characters ignore the rest of the document, so jmxClass keeps
 * whatever it held at that point. JMXEngine reads isItSettingsError and getjmxClass after the
 * constructor returns.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.common.XMLsaxDefaultHandler;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class JMXEngineSettings extends XMLsaxDefaultHandler implements Constants {
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme5724-N95 \n(C) Copyright Acme Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Acme Corp.@(#)10   1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/JMXEngineSettings.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 16:02:12";

	private static final String TRACE_LOGGER 
	= "CYN.trc.jmxe.itcam.toolkit.generic.JMXEngineSettings";

	private static final IExtendedLogger traceLogger 
		= LogUtil.getTraceLogger(TRACE_LOGGER);

	/**
	 * Once true it is never reset, so a single bad tag makes the whole file count as a settings
	 * error.
	 */
	private boolean error;
	private boolean appServer;
	// Element ids: 9 = inside <collector>, 1 = inside <appserver...>, 10 = <jmxclass>, -1 = invalid
	private int parentElementId;	
	private int currentElementId;
	
	private String jmxClass;
	
	/**
	 * Fields start cleared, then load reads the file; checkParms does nothing, and any exception
	 * from either step is logged and rethrown to the caller.
	 */
	public JMXEngineSettings(String configfilename) throws Exception  {
		String METHOD = "JMXEngineSettings(String configfilename)";
		try
		{
			parentElementId = 0;
			currentElementId = 0;
			
			jmxClass = null;
			
			error = false;
			appServer=false;
			load(configfilename);
			checkParms();
		}
		catch(Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR, this, METHOD, "Error while invoking(ReflectionException) - "+ e);
				traceLogger.exception(LogLevel.ERROR,this, METHOD, e);
			}
			throw e;
		}
	}

	public void startElement ( String uri, String elementName, String raw, Attributes attributes ) throws SAXException {
		
    	String METHOD = "startElement ";

    	
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD);

		// raw is the qualified name and is trimmed before matching; collector and jmxclass match
		// ignoring case, but appserver only as a case-sensitive prefix, so appserverX also counts.
		raw = raw.trim();
		
		// Everything inside an appserver element is ignored here
		if ( !error && parentElementId != 1 ) {

			if ( raw.equalsIgnoreCase("collector")) {
				currentElementId = 9;
                parentElementId = 9;
            } else if (raw.startsWith("appserver")){
	            // Example: collector then appserver sets the parent id to 1 and appServer to true,
	            // while appserver at top level sets error instead.
	            if (parentElementId == 9) {
	            	currentElementId = 1;
	                parentElementId = 1;
	                appServer=true;
	            } else {
					error = true;
					
					if (traceLogger.isLogging(LogLevel.INFO))
					traceLogger.entry(LogLevel.INFO,this,METHOD," tag must start within the collector tag");
	            }
            } else if ( raw.equalsIgnoreCase("jmxclass")) {
				if (parentElementId == 9) {
					currentElementId = 10;
					// Clears any earlier value, so with two jmxclass elements under collector the
					// last one wins.
					jmxClass = null;
	            } else {
					error = true;
					if (traceLogger.isLogging(LogLevel.INFO))
					traceLogger.entry(LogLevel.INFO,this,METHOD," tag must start within the collector tag");
	            }
            } else {
				error = true;
				currentElementId = -1;
				
				if (traceLogger.isLogging(LogLevel.INFO))
				traceLogger.entry(LogLevel.INFO,this,METHOD,"Invalid tag - " + raw);
			}
			
		}
	}

	/**
	 * SAX may split text into several calls. Non-blank pieces of one jmxclass element are joined
	 * into jmxClass.
	 */
	public void characters ( char[] buffer, int offset, int length ) throws SAXException {
		String METHOD = "characters(char buffer[], int offset, int length) ";
		String temp;
		
		if (length > 0) {
			if (!error && parentElementId != 1 ) {
				temp = new String(buffer, offset, length).trim();
				
				// Whitespace-only text between tags is dropped here, so indentation never reaches
				// jmxClass.
				if (!temp.equals("")) {
					switch ( currentElementId ) {
					case 9:
						break;
					case 10:
						// Each piece is trimmed before joining, so pieces "a.b." and "C" give
						// "a.b.C".
						jmxClass = (jmxClass == null) ? new String(temp) : jmxClass + temp;
						break;
					default :
						
						if (traceLogger.isLogging(LogLevel.INFO))
						traceLogger.entry(LogLevel.INFO,this,METHOD,"Invalid utility parm - " + temp);

						break;
					}
				}
			}
		}
		else {
			if (traceLogger.isLogging(LogLevel.INFO))
			traceLogger.entry(LogLevel.INFO,this,METHOD,"No Element Value--> ");

		}
	}

	public void endElement ( String uri, String elementName, String raw ) throws SAXException {
    	String METHOD = "endElement ";
		
		// Only an appserver end tag changes state: it moves the parent id back to collector so
		// later jmxclass tags are accepted again, while other end tags leave both ids as they are.
		if ( !error&& raw.trim().startsWith("appserver")){
			if (parentElementId == 1 ) {
			    parentElementId = 9;			
			}
		}
	}

    private void checkParms() throws Exception   {

    	String METHOD = "checkParms ";
    }


  public String getjmxClass(){
    String METHOD = "getjmxClass ";

    return jmxClass;
  }



	public boolean isItSettingsError()	{
		String METHOD = "isItSettingsError ";

		return error;
	}

	/**
	 * True once any appserver element opened directly inside collector, even if error was set
	 * later.
	 */
	public boolean isAppServerPresent() {
		String METHOD = "isAppServerPresent ";

		return appServer;
	}
}
