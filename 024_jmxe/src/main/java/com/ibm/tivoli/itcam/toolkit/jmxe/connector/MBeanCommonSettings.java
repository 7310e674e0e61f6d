/*
 * Reads an application server's connection settings from an XML configuration file through SAX
 * callbacks: host, port, user name and password inside an appserver element. The constructor sets
 * defaults, calls the inherited load with the file name, and then calls checkParms. startElement
 * records which element is open as a numeric id, characters gathers its text and stores it in the
 * matching field, and endElement leaves the appserver block. Subclasses extend the handler through
 * processElement, checkProcessing and checkParms, which here accept nothing and check nothing.
 * getUserName and getPassword fall back to system properties when the file gave no value.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.connector;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.common.XMLsaxDefaultHandler;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MBeanCommonSettings extends XMLsaxDefaultHandler implements Constants {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM" + 
			"5724-N95 " +
			"\n(C) Copyright IBM Corp. 2006 All Rights Reserved." +
			"US Government Users Restricted Rights - Use, duplication or" +
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
			"@(#)94   1.4.1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/connector/MBeanCommonSettings.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 10/22/08 06:26:59"; //$NON-NLS-1$
//trace parms
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.connector.MBeanCommonSettings"; //$NON-NLS-1$
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	
	private String applName;
	private String className;
	private String hostName;
	private String portNumber;
	private String userName;
	private String password;
	private String sourceName;
	private boolean error;
	private boolean skip;
	private boolean application;
	/**
	 * 1 while inside an appserver element, 0 outside; characters stores text only when it is 1.
	 */
	private int parentElementId;
	/**
	 * Id of the open element: 1 appserver, 2 host, 3 port, 6 username, 7 password, any other value
	 * from processElement, or -1 for an unknown tag.
	 */
	private int currentElementId;
	/**
	 * Text of the current element, cleared at each start tag so that chunks from one element build
	 * one value.
	 */
	private StringBuffer text = new StringBuffer();

	
	/**
	 * Host defaults to "localhost", and port, user and password default to null. On any exception
	 * error is set, the failure is traced and the exception rethrown, so no object is returned.
	 */
	public MBeanCommonSettings(String applicationName,String configurationfileName) throws Exception {
		final String method = "MBeanCommonSettings"; //$NON-NLS-1$
		try {
			parentElementId = 0;
			currentElementId = 0;
			hostName = "localhost"; //$NON-NLS-1$
			portNumber = null;
			className = "MBeanCommonSettings "; //$NON-NLS-1$
			userName = null;
			password = null;
			sourceName = null;
			error = false;
			skip = false;
			application = false;
			applName=applicationName;
			
			load(configurationfileName);
			checkParms();
		} catch (Exception e) {
			error = true;
			if (traceLogger.isLogging(LogLevel.ERROR)){
			  traceLogger.log(LogLevel.ERROR,this,method,"  Error occurred in common settings - "+e);
			  traceLogger.exception(LogLevel.ERROR,this,method,e);
			}
			throw e;
		}		
	}
	
	public void startElement(String namespaceURI, String localName, String elementName, Attributes attr) throws SAXException {
		final String method = "startElement "; //$NON-NLS-1$
		elementName = elementName.trim();
		skip = false;
		text.setLength(0);
		
		// An appserver start tag always opens the block, even after an error; tags outside an
		// appserver block are ignored.
		if (elementName.equalsIgnoreCase("appserver")) {
			currentElementId = 1;
			parentElementId = 1;
			application = true;
		}
		else if (error) {
		}
		else if (parentElementId == 1) {
			if (elementName.equalsIgnoreCase("host")) {
				currentElementId = 2;
			}
			else if (elementName.equalsIgnoreCase("port")) {
				currentElementId = 3;
			}
			else if (elementName.equalsIgnoreCase("username")) {
				currentElementId = 6;
			}
			else if (elementName.equalsIgnoreCase("password")) {
				currentElementId = 7;
			}
			else { 
				// Tags not known here go to processElement; -1 sets skip, so the text of that
				// tag is ignored until the next element starts.
				currentElementId = processElement(namespaceURI,localName,elementName,attr);
				if (currentElementId == -1) {
					skip = true;
					traceLogger.log(LogLevel.ALL, this, method, "Invalid tag - "+elementName); //$NON-NLS-1$
				}
			}
		}
	}

	public void characters(char [] buffer, int start, int length) throws SAXException {
		final String method = "characters "; //$NON-NLS-1$
		// SAX may deliver one element's text in several chunks; the chunks are collected so
		// that a split value is kept whole.
		if (length > 0) {
			if (skip) {
			}
			else if (parentElementId == 1) {
				text.append(buffer, start, length);
				String temp = new String(buffer, start, length).trim();
				if (!temp.equals("")) { //$NON-NLS-1$
				  if (traceLogger.isLogging(LogLevel.DEBUG_MID))
	                traceLogger.entry(LogLevel.DEBUG_MID,this,method,"Element Value-->"+(currentElementId == 7 ? "********" : temp.trim())+"  current element: "+currentElementId); //$NON-NLS-1$ //$NON-NLS-2$
				  // A subclass id of 1, 2, 3, 6 or 7 falls into the built-in cases below, so
				  // processElement should return other values for its own tags.
				  switch (currentElementId) {
					case 1: // appserver element
						break;
					// Each non-blank chunk reassigns the field from all text gathered so far:
					// chunks "my" and "host" set hostName first to "my" and then to "myhost".
					case 2:
						hostName = text.toString().trim();
						if (traceLogger.isLogging(LogLevel.INFO))
						  traceLogger.entry(LogLevel.INFO, this, method, "Parm host for "+applName+" = "+hostName); //$NON-NLS-1$ //$NON-NLS-2$
					    break;
					case 3:
					    portNumber =  text.toString().trim();
					    if (traceLogger.isLogging(LogLevel.INFO))
						  traceLogger.entry(LogLevel.INFO, this, method, "Parm port for "+applName+" = "+portNumber); //$NON-NLS-1$ //$NON-NLS-2$
					    break;
					case 6:
						userName =  text.toString().trim();
						if (traceLogger.isLogging(LogLevel.INFO))
						 traceLogger.entry(LogLevel.INFO, this, method, "Parm username for "+applName+" = "+userName); //$NON-NLS-1$ //$NON-NLS-2$
					    break;
					case 7:
					    password = text.toString().trim();
					    if (traceLogger.isLogging(LogLevel.INFO))
						  traceLogger.entry(LogLevel.INFO, this, method, "Parm password for "+applName+" = ********"); //$NON-NLS-1$ //$NON-NLS-2$
					    break;
					// Ids from processElement arrive here with the trimmed gathered text; a false
					// return from checkProcessing is only traced.
					default:
						boolean chrOK = checkProcessing(currentElementId, text.toString().trim());
					    if (!chrOK) {
						   if (traceLogger.isLogging(LogLevel.INFO))
						    traceLogger.entry(LogLevel.INFO, this, method, "Invalid utility parm - "+temp); //$NON-NLS-1$
						}
				  }
				}
			}
		}
		else {        
          if (traceLogger.isLogging(LogLevel.INFO))
            traceLogger.entry(LogLevel.INFO, this, method, "No Element Value--> "); //$NON-NLS-1$
		}
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		final String methodName = "endElement "; //$NON-NLS-1$
		if (error) {
		}
		else if (parentElementId == 1) {
			// Uses the raw qName with a prefix match, so any closing tag whose name begins with
			// "appserver" ends the block; like startElement, it ignores case.
			if (qName.trim().regionMatches(true, 0, "appserver", 0, "appserver".length())) //$NON-NLS-1$ //$NON-NLS-2$
			  parentElementId = 0;
		}
	}
	
	/**
	 * Hook run after load; a subclass can throw here to reject missing or bad values, and the
	 * constructor then marks the settings as an error.
	 */
	public void checkParms() throws Exception {
		final String methodName = "checkParms "; //$NON-NLS-1$
	}
	 	
	/**
	 * Hook for tags inside appserver other than host, port, username and password; returning -1
	 * makes the tag's text ignored.
	 */
	public int processElement(String namespaceURI, String localName, String elementName, Attributes attr) throws SAXException {
		final String methodName = "processElement "; //$NON-NLS-1$
		return -1;
	}

	public boolean checkProcessing(int elementId, String value) {
		return false;
	}

	public String getHostName() {
		return hostName;
	}
	
	public String getPortNumber() {
		return portNumber;
	}
	
	/**
	 * Only a null field triggers the lookup, so a value from the file wins over the system
	 * property. The values "", "@{APPSERVER_UID}" and "null" count as unset, so
	 * -Dappserver.userid=null yields null. A null result leaves userName null, so the property is
	 * read again on the next call.
	 */
	public String getUserName() {
		final String method = "getUserName()"; //$NON-NLS-1$
		String uid = null;
		// already have uid
        if (userName != null)
            return userName;
        
		uid = System.getProperty("appserver.userid"); //$NON-NLS-1$
		if (uid != null && (uid.equals("") || uid.equals("@{APPSERVER_UID}") || uid.equals("null"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			uid = null;
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.log(LogLevel.DEBUG_MID, this, method, "Userid id is: "+uid); //$NON-NLS-1$
		}
		
		userName = uid;
		return userName;
	}

	/**
	 * Same fallback as getUserName, using appserver.password and "@{APPSERVER_PWD}"; the trace
	 * shows only whether a password was found.
	 */
	public String getPassword() {
		final String method = "getPassword()"; //$NON-NLS-1$
		if (password != null)
            return password;
		String pwd = null;
		pwd = System.getProperty("appserver.password"); //$NON-NLS-1$
		if (pwd != null &&(pwd.equals("") || pwd.equals("@{APPSERVER_PWD}") || pwd.equals("null"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			pwd = null;
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.log(LogLevel.DEBUG_MID, this, method, "Password is: "+(pwd == null ? null : "********")); //$NON-NLS-1$
		}
		password=pwd;
		return password;
	}
	
	public String getApplName() {
		return applName;
	}

	public boolean isItSettingsError() {
		return error;
		
	}
	
	/**
	 * True once any appserver start tag has been seen, whether or not the block held values.
	 */
	public boolean isApplicationPresent() {
		return application;
	}
	
}
