package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * This interface is for receiving the notification that an HTTP session
 * has been created or invalidated.
 */
public interface ITurboHTTPSessionEventListener extends ITurboAspectEventListener {
	/**
	 * Unlike the other turbo listeners, these callbacks take no thread context or app ID; only the
	 * session and its property data are passed.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

    /**
     * properties and values are parallel arrays: the name at index i describes the value at the
     * same index.
     */
    final static String ID =  "@(#)12 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ITurboHTTPSessionEventListener.java, gpe, camkit61fp5if11, 2010611_FP5IF11 11/2/06 21:14:33";

	/**
	 * session is passed as Object so the interface has no compile-time dependency on a servlet API
	 * type.
	 */
	static final String MAINT = "@(#) 168138";

	/**
	 * Indicates that the HTTP session has been created.
	 * 
	 * @param session the session
	 * @param notification the notification
	 * @param properties the property names
	 * @param values the property values
	 */
	public void httpSessionCreated(Object session, String notification,
			                     String properties[],
			                     Object values[]);

	/**
	 * Indicates that the HTTP session has been invalidated.
	 * 
	 * @param session the session
	 * @param notification the notification
	 * @param properties the property names
	 * @param values the property values
	 */
	public void httpSessionInvalidated(Object session, String notification,
			                     String properties[],
			                     Object values[]);
}
