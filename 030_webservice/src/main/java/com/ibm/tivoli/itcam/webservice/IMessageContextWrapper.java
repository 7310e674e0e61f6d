/*
 * Gives property access to a message context without tying callers to its concrete type. Callers
 * can still reach the underlying object through getWrappedObject.
 */
package com.ibm.tivoli.itcam.webservice;

public interface IMessageContextWrapper {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"
			+ "\n"
			+ "5724-L62\n"
			+ "\n"
			+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final String ID = "@(#)75 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/webservice/IMessageContextWrapper.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 7/17/08 16:49:51"; //$NON-NLS-1$

	public static final String MAINT = "186607"; //$NON-NLS-1$

	public abstract Object getProperty(String key);

	public abstract void setProperty(String key, Object value);
	/**
	 * Lets callers recover the adapted context when they need its own type.
	 */
	public abstract Object getWrappedObject();
}
