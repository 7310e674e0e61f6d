/*
 * Adapts a WebSphere web services engine MessageContext to IContextHelper, so callers can read the
 * operation, port, parameter names, namespace, transport and SOAP fault details of a call. init
 * must run first: it casts the given object and stores it in mc, and the getters read that field.
 * getOperationName and getPortName fall back to "(unknown)" when mc is null or a lookup throws.
 * The other getters use mc directly. The two fault getters walk from SOAP part to envelope to body
 * to fault, and return null once a SOAPException has been logged. Both namespace getters delegate
 * to getTargetNameSpace.
 */
package com.ibm.tivoli.itcam.webservice;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;

import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPPart;

/**
 * @see IContextHelper
 */
public class WAS50MessageContextHelper implements IContextHelper {
    public static final String COPYRIGHT =
          "Licensed Materials - Property of IBM\n\n" +
          "\n" +
          "(C) Copyright IBM Corp. 2005 All Rights Reserved.\n" +
          "\n" +
          "US Government Users Restricted Rights - Use, duplication or\n" +
          "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
          "\n" +
          "@(#)75   1.3   ppe.probe/src/java/com/welnomex/webservice/WAS50MessageContextHelper.java, am_ppe.probe, itcam6 6/14/06 05:31:30\n";
    private static final String copyright =
          "(c) 2002 Welnomex Systems Corp.\n" +
          "All Rights Reserved\n";

    public static final String ID ="@(#)37 1.5 ppe.probe/src/java/com/ibm/tivoli/itcam/webservice/WAS50MessageContextHelper.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 10/31/09 11:21:48";

    /**
     * Context being described; null until init is called, and replaced on each later init.
     */
    private MessageContext mc = null;
	public static final String TRACE_COMPONENT = "CYN.trc.ws.instrument";
	
	public static final ITraceLogger TRC_LOGGER = com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger.getTraceLogger(TRACE_COMPONENT);

    public WAS50MessageContextHelper() {
		final String method = "WAS50MessageContextHelper()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, method);
		}
	}

    /**
     * The argument must be a com.ibm.ws.webservices.engine.MessageContext, otherwise the cast
     * throws ClassCastException to the caller.
     */
    public void init(Object wsmc) {
		final String method = "init(SOAPMessageContext wsmc)";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			   TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, method);
		   }
		
        mc = (MessageContext)wsmc; 
		
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
		   TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, method);
		}
    }

    /**
     * Returns the operation descriptor's name. Throwable is caught, so a null OperationDesc or any
     * engine error also yields "(unknown)" after an ERROR trace.
     */
    public String getOperationName() {

		String result = "(unknown)";
		
		final String METHOD_NAME = "getOperationName()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			 TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD_NAME);
		}
        try {
   	    	if (mc != null) {
 		       OperationDesc desc = mc.getOperation();
	           result = desc.getName();
	           
   	    	}
   	    } catch (Throwable t) {
   	    	result = "(unknown)";
		    TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD_NAME,t);
   	    }
   	    
   	    // getName() can itself return null, which is folded into the same "(unknown)" marker.
   	    if (result == null)
   	    	result = "(unknown)";
		
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
		   TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD_NAME);
		 }  	    	       
        return result;
    }

    /**
     * A null mc or a thrown error gives "(unknown)", but a null returned by getTargetPortName is
     * passed back as is.
     */
    public String getPortName() {
		final String METHOD_NAME = "getPortName()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
		   TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD_NAME);
		}
   	   String result = "(unknown)";
   	    try {
   	    	if (mc != null) {
   	    		result = mc.getTargetPortName();
   	    	}
   	    } catch (Throwable t) {
		    TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD_NAME,t);
   	    	result = "(unknown)";
   	    }

		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
		   TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD_NAME);
		}
        return result;
    }
    
    /**
     * Maps each ParameterDesc of the current operation to the local part of its QName, keeping
     * list order. For example, parameters {ns}amount and {ns}currency give ["amount", "currency"].
     * An operation with no parameters gives a zero-length array.
     */
    public String[] getParameters() {
   	 	final String method = "getParameters()";

   	 	if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			   TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, method); 
		}

        OperationDesc desc = mc.getOperation();
        ArrayList names = desc.getParameters();
        String sNames[] = new String[names.size()];
        		
        for (int i=0; i<names.size(); i++) {
      	  ParameterDesc pDesc;
      	  pDesc = (ParameterDesc)names.get(i);
          sNames[i] = pDesc.getQName().getLocalPart();
           
        }

		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			   TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, method);
		}

        return sNames;
	}
    
    /**
     * Uses the namespace URI of the operation's element QName, not the namespace of the port or
     * service.
     */
    public String getTargetNameSpace() {
   	 	final String method = "getTargetNameSpace()";

   	 	if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			   TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, method);
		}

        OperationDesc operationdesc = mc.getOperation();
        QName qname = operationdesc.getElementQName();
        String result = qname.getNamespaceURI();

		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			   TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, method);
		}
		
        return result;
	}

    public String getTransport() {
		final String method = "getTransport()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			   TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, method);
		}
		return mc.getTransportName();
	 
    }
    
    /**
     * Only SOAPException is caught. In that case the trace records it and null is returned. Any
     * other exception thrown along the part, envelope, body, fault chain reaches the caller.
     */
    public String getFaultString() {
   	 	final String METHOD_NAME = "getFaultString()";
   	 if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
		 TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD_NAME);
	}

   	 	String falutString = null;
   	 
        try {
	       SOAPPart part = (SOAPPart) mc.getMessage().getSOAPPart();
	       SOAPEnvelope envelope = (SOAPEnvelope) part.getEnvelope();
	       SOAPBody body = (SOAPBody) envelope.getBody();
	       SOAPFault fault = (SOAPFault) body.getFault();
	       falutString = fault.getFaultString();
	       
        } catch (SOAPException e) {
		    TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD_NAME,e);
         }
        if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
        	 TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD_NAME);
        }

        return falutString;
	}
    
    /**
     * Same navigation as getFaultString, returning the fault code text instead. A SOAPException is
     * logged and gives null.
     */
    public String getFaultCode() {
   	 	final String METHOD_NAME = "getFaultCode()";
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			 TRC_LOGGER.entry(LogLevel.DEBUG_MIN, this, METHOD_NAME);
		}

   	 	String faultCode = null;
   	 
        try {
	       SOAPPart part = (SOAPPart) mc.getMessage().getSOAPPart();
	       SOAPEnvelope envelope = (SOAPEnvelope) part.getEnvelope();
	       SOAPBody body = (SOAPBody) envelope.getBody();
	       SOAPFault fault = (SOAPFault) body.getFault();
	       faultCode = fault.getFaultCode();
	       
        } catch (SOAPException e) {
		    TRC_LOGGER.exception(LogLevel.ERROR, this, METHOD_NAME,e);
         }
		if(TRC_LOGGER.isLogging(LogLevel.DEBUG_MIN)){
			   TRC_LOGGER.exit(LogLevel.DEBUG_MIN, this, METHOD_NAME);
		}

        return faultCode;	
	}

	/**
	 * Returns the same value as getOperationNameSpace, because both read the operation element's
	 * namespace.
	 */
	public String getPortNameSpace() {
		return getTargetNameSpace();
	}

	/**
	 * Identical to getPortNameSpace, since this helper has no separate port namespace.
	 */
	public String getOperationNameSpace() {
		return getTargetNameSpace();
	}
}
