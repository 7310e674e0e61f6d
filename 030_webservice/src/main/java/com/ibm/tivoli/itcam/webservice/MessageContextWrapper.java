/*
 * Adapts a JAX-RPC handler MessageContext to IMessageContextWrapper by forwarding property reads
 * and writes to the wrapped context and exposing that context itself. The class and its
 * constructor are package-private, so only code in this package can create one.
 */
package com.ibm.tivoli.itcam.webservice;

import javax.xml.rpc.handler.MessageContext;

class MessageContextWrapper implements IMessageContextWrapper {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"
			+ "\n"
			+ "5724-L62\n"
			+ "\n"
			+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final String ID = "@(#)76 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/webservice/MessageContextWrapper.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 7/17/08 16:49:52"; //$NON-NLS-1$

	public static final String MAINT = "186607"; //$NON-NLS-1$

	/**
	 * Assigned once in the constructor and stored as given; every method delegates to it.
	 */
	private MessageContext wrappedObject;

	MessageContextWrapper(MessageContext wrappedObject) {
		this.wrappedObject = wrappedObject;
	}

	public Object getProperty(String key) {
		return wrappedObject.getProperty(key);
	}

	public void setProperty(String key, Object value) {
		wrappedObject.setProperty(key, value);
	}

	public Object getWrappedObject() {
		return wrappedObject;	
	}
}
