/*
 * Stand-in for WebSphere's RPC context of a web-services call
 * (com.ibm.wsspi.webservices.rpc.handler.RPCContext): the WSDL port type, port and target namespace.
 */
package com.ibm.wsspi.webservices.rpc.handler;

import javax.xml.namespace.QName;

public class RPCContext {
	private QName wsdlPortType;
	private QName wsdlPort;
	private String wsdlTargetNamespace;

	public QName getWSDLPortType() {
		return wsdlPortType;
	}

	public void setWSDLPortType(QName wsdlPortType) {
		this.wsdlPortType = wsdlPortType;
	}

	public QName getWSDLPort() {
		return wsdlPort;
	}

	public void setWSDLPort(QName wsdlPort) {
		this.wsdlPort = wsdlPort;
	}

	public String getWSDLTargetNamespace() {
		return wsdlTargetNamespace;
	}

	public void setWSDLTargetNamespace(String wsdlTargetNamespace) {
		this.wsdlTargetNamespace = wsdlTargetNamespace;
	}
}
