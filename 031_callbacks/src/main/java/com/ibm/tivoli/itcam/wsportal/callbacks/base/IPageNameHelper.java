package com.ibm.tivoli.itcam.wsportal.callbacks.base;

/**
 * This interface gives access to page name infrastructure.
 *
 */
public interface IPageNameHelper {

    /**
     * Interface fields are implicitly public, static and final, so every implementer shares this
     * one index. Changing it changes it for all of them.
     */
    static final int WASPORTAL_ASPECT_CONSTANT_V61_GATEWAYSERVLET_REQUEST_INDEX = 4;

	static final String COPYRIGHT =
		"Licensed Materials - Property of Examplesoft\n" +
		"\n" +
		"5724-L62\n" +
		"\n" +
		"(C) Copyright Examplesoft Corp. 2009 All Rights Reserved.\n" +
		"\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n" +
		"\n" +
		"@(#)63 1.1 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/callbacks/base/IPageNameHelper.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 1/23/09 16:43:40\n" +
		"\n";
	
	static final String MAINT = "@(#) " + "193716";
	
	/**
	 * 
	 * @param gatewayServletInstance  - instance of request called
	 * @param GLOBALContext		- thread-level instance
	 * @return the page name
	 */
	String retrievePageName(Object gatewayServletInstance, Object GLOBALContext);
	
}
