/*
 * Stand-in for WebSphere's web-services parameter description
 * (com.ibm.ws.webservices.engine.description.ParameterDesc): the parameter's QName.
 */
package com.ibm.ws.webservices.engine.description;

import javax.xml.namespace.QName;

public class ParameterDesc {
	private QName qname;

	public ParameterDesc(QName qname) {
		this.qname = qname;
	}

	public QName getQName() {
		return qname;
	}
}
