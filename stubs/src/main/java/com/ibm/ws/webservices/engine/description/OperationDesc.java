/*
 * Stand-in for WebSphere's web-services operation description
 * (com.ibm.ws.webservices.engine.description.OperationDesc): name, element QName and parameters.
 */
package com.ibm.ws.webservices.engine.description;

import java.util.ArrayList;

import javax.xml.namespace.QName;

public class OperationDesc {
	private String name;
	private QName elementQName;
	private final ArrayList parameters = new ArrayList();

	public OperationDesc(String name, QName elementQName) {
		this.name = name;
		this.elementQName = elementQName;
	}

	public String getName() {
		return name;
	}

	public QName getElementQName() {
		return elementQName;
	}

	public ArrayList getParameters() {
		return parameters;
	}

	public void addParameter(ParameterDesc parameter) {
		parameters.add(parameter);
	}
}
