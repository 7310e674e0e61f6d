/*
 * Defines the read-only view that handlers take of a web service message context. init binds an
 * implementation to a context object, and the getters then report the operation, port, namespace,
 * parameter, transport and fault details for that message.
 */
package com.ibm.tivoli.itcam.webservice;

public interface IContextHelper {
	public static String copyright =
		"(c) 2002 Welnomex Systems Corp.\n" + "All Rights Reserved\n";

	/**
	 * MessageContextHelper returns this placeholder from getOperationName and getPortName when the
	 * value cannot be read.
	 */
	public static final String UNKNOWN = "(unknown)";

	/**
	 * copy right string
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n"
			+ "\n"
			+ "\n"
			+ "(C) Copyright IBM Corp. 2005 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"
			+ "\n"
			+ "@(#)74   1.3   ppe.probe/src/java/com/welnomex/webservice/IContextHelper.java, am_ppe.probe, itcam6 6/14/06 05:31:23\n";

	public static final String ID =
		"@(#)34 1.2.1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/webservice/IContextHelper.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 10/31/09 11:20:04";

	public abstract String getFaultCode();

	public abstract String getFaultString();

	/**
	 * Must run before any getter; MessageContextHelper casts the argument and stores it for the
	 * getters to read.
	 */
	public abstract void init(Object wsmc);

	public abstract String getOperationNameSpace();

	public abstract String getTargetNameSpace();

	public abstract String getOperationName();

	public abstract String getPortName();

	public abstract String getPortNameSpace();

	/**
	 * May be null; MessageContextHelper returns null when the context reports no parameter list.
	 */
	public abstract String[] getParameters();

	public abstract String getTransport();

}
