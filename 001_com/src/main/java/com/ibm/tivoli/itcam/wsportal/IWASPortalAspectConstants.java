/*
 * Defines the shared vocabulary of the portal instrumentation: transaction names, keys for
 * captured fields, numeric transaction IDs, slot indexes into per-transaction context data and
 * callback IDs. GatewayServletRATranHandler and WPSRememberedPage compare these IDs and indexes
 * against values recorded when a request was captured, so the numbers here must agree with
 * whatever the capturing side writes.
 */
package com.ibm.tivoli.itcam.wsportal;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

public interface IWASPortalAspectConstants {
	
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM" +
		"5724-L62 " +
		"\n" +
		"(C) Copyright IBM Corp. 2006" + " All Rights Reserved." +
		"US Government Users Restricted Rights - Use, duplication or" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
		"@(#)44   1.5.1.1   ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/IWASPortalAspectConstants.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 7/28/09 18:02:01";
	public static final String ID = "@(#)44 1.5.1.1 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/IWASPortalAspectConstants.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 7/28/09 18:02:01";
	public static final String MAINT="@(#) 155211,168114,183075,197481";
	public static final String TRACE_LOGGER = "CYN.trc.wasportal.IWASPortalAspectConstants";
	/**
	 * A field in an interface is implicitly static and final, so this logger is created once, when
	 * the interface is first initialized, and is shared by every implementer.
	 */
	public static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	/**
	 * Family name under which all the portal transactions below are grouped.
	 */
	public static final String WASPORTAL_ASPECT_CONSTANT_FAMILY_NAME = "WASPORTAL";
	/**
	 * Transaction names, one per capture point; each pairs with the _TRAN_ID constant of the same
	 * capture point, for example GATEWAYSERVLETDOGET with 24.
	 */
	public static final String WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRANSACTION_NAME = "PORTLETREQUEST";
	public static final String WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONLEGACY_TRANSACTION_NAME = "PORTLETACTIONLEGACY";
	public static final String WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONSTD_TRANSACTION_NAME = "PORTLETACTIONSTD";
	public static final String WASPORTAL_ASPECT_CONSTANT_CAPTUREPAGERENDERING_TRANSACTION_NAME = "PAGERENDERING";
	public static final String WASPORTAL_ASPECT_CONSTANT_CAPTUREPAGELOADING_TRANSACTION_NAME = "PAGELOADINGBEFORE";
	public static final String WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_LOADSUBTREEE_TRANSACTION_NAME = "MODELBUILDINGLOADSUBTREE";
	public static final String WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_MAKEVALID_TRANSACTION_NAME = "MODELBUILDINGMAKEVALID";
	public static final String WASPORTAL_ASPECT_CONSTANT_CAPTURELOGIN_TRANSACTION_NAME = "LOGIN";
	public static final String WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLETDOGET_TRANSACTION_NAME = "GATEWAYSERVLETDOGET";
	public static final String WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLETGETSELECTEDNODE_TRANSACTION_NAME  = "NAVIGATIONSELECTIONMODELTITLE";
	public static final String WASPORTAL_ASPECT_CONSTANT_CAPTUREAUTHORIZATION_TRANSACTION_NAME = "AUTHORIZATION";
	/**
	 * Keys naming individual fields recorded for a transaction: the intercepted class and method,
	 * the URL, title, application, user ID, a class/method byte value, the begin time and the page
	 * name.
	 */
	public static final String WASPORTAL_ASPECT_CONSTANT_CLASS_NAME = "CLASSNAME";
	public static final String WASPORTAL_ASPECT_CONSTANT_METHOD_NAME = "METHODNAME";
	public static final String WASPORTAL_ASPECT_CONSTANT_URL_NAME = "URL";
	public static final String WASPORTAL_ASPECT_CONSTANT_TITLE_NAME = "TITLE";
	public static final String WASPORTAL_ASPECT_CONSTANT_APPLICATION_NAME = "APPLICATION";
	public static final String WASPORTAL_ASPECT_CONSTANT_USERID = "USERID";
	public static final String WASPORTAL_ASPECT_CONSTANT_CLASSMETHOD_BYTEVALUE_NAME = "CLASSMETHODBYTEVALUE";
    public static final String WASPORTAL_ASPECT_CONSTANT_BEGINTIME_NAME  ="BEGINTIME";
    public static final String WASPORTAL_ASPECT_CONSTANT_PAGE_NAME  = "PAGENAME";


	/**
	 * Transaction IDs run contiguously from 16 to 26, one per capture point; locateRememberedPage
	 * matches thread stack levels against 24 to find the gateway servlet doGet.
	 */
	public static final short WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_TRAN_ID = 16;
	public static final short WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONLEGACY_TRAN_ID = 17;
	public static final short WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTALACTIONSTD_TRAN_ID = 18;
	public static final short WASPORTAL_ASPECT_CONSTANT_CAPTUREPAGERENDERING_TRAN_ID = 19;
	public static final short WASPORTAL_ASPECT_CONSTANT_CAPTUREPAGELOADING_TRAN_ID = 20;
	public static final short WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_LOADSUBTREE_TRAN_ID = 21;
	public static final short WASPORTAL_ASPECT_CONSTANT_CAPTUREMODELBUILDING_MAKEVALID_TRAN_ID = 22;
	public static final short WASPORTAL_ASPECT_CONSTANT_CAPTURELOGIN_TRAN_ID = 23;
	public static final short WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETDOGET_TRAN_ID = 24;
	
	public static final short WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETGETSELECTEDNODE_TRAN_ID = 25;
    public static final short WASPORTAL_ASPECT_CONSTANT_CAPTURAUTHORIZATION_TRAN_ID = 26;
	
    /**
     * Upper bound of the ID range; it aliases the last ID, so any transaction ID added above 26
     * needs this constant moved as well.
     */
    public static final short WASPORTAL_ASPECT_CONSTANT_MAX_TRAN_ID = WASPORTAL_ASPECT_CONSTANT_CAPTURAUTHORIZATION_TRAN_ID;
	/**
	 * Slot indexes into a transaction's context data. They are positions within each capture
	 * point's own slot list, so numbers repeat across groups; for example, 2 is used both for the
	 * portlet application and for the gateway servlet's remembered page.
	 */
	public static final int WASPORTAL_ASPECT_CONSTANT_CLASS_NAME_INDEX = 0;
	public static final int WASPORTAL_ASPECT_CONSTANT_METHOD_NAME_INDEX = 1;
	public static final int WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_APPLICATION_INDEX = 2;
	public static final int WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_REMEMBEREDPORTLET_INDEX = 3;                
	public static final int WASPORTAL_ASPECT_CONSTANT_CAPTUREPORTAL_PORTLET_REQUEST_INDEX = 4;
	public static final int WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLET_MAP_INDEX = 2;
	public static final int WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLET_RUNTIMECONTEXT_INDEX = 0;
	public static final int WASPORTAL_ASPECT_CONSTANT_METHODCLASS_BYTEVALUE_INDEX = 1;
	/**
	 * Read by GatewayServletRATranHandler from a transaction's thread context objects and by
	 * locateRememberedPage from the doGet stack level.
	 */
	public static final int WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLET_REMEMBEREDPAGE_INDEX = 2;
	/**
	 * Page-loading captures keep their remembered page in the first slot instead.
	 */
	public static final int WASPORTAL_ASPECT_CONSTANT_PAGELOADING_REMEMBEREDPAGE_INDEX = 0;

	/**
	 * Callback IDs 201 to 211 follow the capture points in the same order as the transaction IDs.
	 * The two model-building transactions (21 and 22) share callback 206, so later callbacks are
	 * offset by one from their transactions, and authenticate (211) has no transaction ID of its
	 * own.
	 */
	public static final short CALLBACK_ID_CAPTUREPORTAL = 201;
	public static final short CALLBACK_ID_CAPTUREPORTALACTIONLEGACY = 202;
	public static final short CALLBACK_ID_CAPTUREPORTALACTIONSTD = 203;
	public static final short CALLBACK_ID_CAPTUREPAGERENDERING = 204;
	public static final short CALLBACK_ID_CAPTUREPAGELOADING = 205;
	public static final short CALLBACK_ID_CAPTUREMODELBUILDING = 206;
	public static final short CALLBACK_ID_CAPTURELOGIN = 207;
	public static final short CALLBACK_ID_CAPTURGATEWAYSERVLETDOGET = 208;
	
	public static final short CALLBACK_ID_CCAPTURGATEWAYSERVLETGETSELECTEDNODE = 209;
	public static final short CALLBACK_ID_CAPTURAUTHORIZATION = 210;
	public static final short CALLBACK_ID_CAPTUREAUTHENTICATE = 211;


}
