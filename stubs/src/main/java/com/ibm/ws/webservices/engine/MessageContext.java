/*
 * Stand-in for WebSphere's web-services engine message context
 * (com.ibm.ws.webservices.engine.MessageContext): the JAX-RPC SOAP message context of one call,
 * holding its properties, its current SOAP message and what the engine knows of the WSDL
 * operation and port (set by whoever drives the call).
 */
package com.ibm.ws.webservices.engine;

import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.wsspi.webservices.rpc.handler.RPCContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

public class MessageContext implements SOAPMessageContext {
	private final Map properties = new HashMap();
	private SOAPMessage message;
	private OperationDesc operation;
	private String targetPortName;
	private String transportName;
	private QName wsdlPort;
	private String[] roles = new String[0];
	private final RPCContext rpcContext = new RPCContext();

	public SOAPMessage getMessage() {
		return message;
	}

	public void setMessage(SOAPMessage message) {
		this.message = message;
	}

	public String[] getRoles() {
		return roles;
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void removeProperty(String name) {
		properties.remove(name);
	}

	public boolean containsProperty(String name) {
		return properties.containsKey(name);
	}

	public Iterator getPropertyNames() {
		return properties.keySet().iterator();
	}

	public OperationDesc getOperation() {
		return operation;
	}

	public void setOperation(OperationDesc operation) {
		this.operation = operation;
	}

	public String getTargetPortName() {
		return targetPortName;
	}

	public void setTargetPortName(String targetPortName) {
		this.targetPortName = targetPortName;
	}

	public String getTransportName() {
		return transportName;
	}

	public void setTransportName(String transportName) {
		this.transportName = transportName;
	}

	public RPCContext getRPCContext() {
		return rpcContext;
	}

	public String getWSDLOperation() {
		return operation == null ? null : operation.getName();
	}

	public QName getWSDLPort() {
		return wsdlPort;
	}

	public void setWSDLPort(QName wsdlPort) {
		this.wsdlPort = wsdlPort;
		rpcContext.setWSDLPort(wsdlPort);
	}

	public QName[] getWSDLParameters() {
		if (operation == null) {
			return new QName[0];
		}
		QName[] names = new QName[operation.getParameters().size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((com.ibm.ws.webservices.engine.description.ParameterDesc) operation.getParameters().get(i)).getQName();
		}
		return names;
	}

	public String getWSDLTargetNamespace() {
		return rpcContext.getWSDLTargetNamespace();
	}
}
