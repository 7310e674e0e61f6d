/*
 * Constants for the MQ interface aspects: a family name, one transaction name per MQ call, a
 * matching short id per call, two label keys for queue manager and queue, and two dotted property
 * keys about a default queue manager name. Fields declared in an interface are implicitly public,
 * static and final, so any implementing class shares these same values.
 */
package com.ibm.tivoli.itcam.dc.mqi;

/**
 * 某些常量，例如事务名称
 * 
 */
public interface IMQAspectConstants {
	/**
	 * The text is joined from literals only, so the compiler folds it into one constant string.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n" + "\n"
			+ "5724-L62\n" + "\n"
			+ "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n" 
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";

    public static final String ID = "@(#)90 1.1.1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/mqi/IMQAspectConstants.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 5/11/10 11:50:07";

    public static final String MAINT = "@(#) F151948,PM13018";

	public static final String MQASPECT_CONSTANT_FAMILY_NAME="MQASPECTS";

	/**
	 * Each name below matches the MQ call it stands for and pairs with the id of the same prefix
	 * further down.
	 */
	public static final String MQASPECT_CONSTANT_MQCONN_TRANSACTION_NAME="MQCONN";
	public static final String MQASPECT_CONSTANT_MQCONNX_TRANSACTION_NAME="MQCONNX";
	public static final String MQASPECT_CONSTANT_MQDISC_TRANSACTION_NAME="MQDISC";
	public static final String MQASPECT_CONSTANT_MQBACK_TRANSACTION_NAME="MQBACK";
	public static final String MQASPECT_CONSTANT_MQBEGIN_TRANSACTION_NAME="MQBEGIN";
	public static final String MQASPECT_CONSTANT_MQCLOSE_TRANSACTION_NAME="MQCLOSE";
	public static final String MQASPECT_CONSTANT_MQCMIT_TRANSACTION_NAME="MQCMIT";
	public static final String MQASPECT_CONSTANT_MQINQ_TRANSACTION_NAME="MQINQ";
	public static final String MQASPECT_CONSTANT_MQOPEN_TRANSACTION_NAME="MQOPEN";
	public static final String MQASPECT_CONSTANT_MQSET_TRANSACTION_NAME="MQSET";
	public static final String MQASPECT_CONSTANT_MQGET_TRANSACTION_NAME="MQGET";
	public static final String MQASPECT_CONSTANT_MQPUT_TRANSACTION_NAME="MQPUT";
	public static final String MQASPECT_CONSTANT_MQPUT1_TRANSACTION_NAME="MQPUT1";

	/**
	 * The browse form of get has its own name, separate from MQGET.
	 */
	public static final String MQASPECT_CONSTANT_MQGETBROWSE_TRANSACTION_NAME="MQGETBROWSE";

	/**
	 * These are label strings rather than queue manager or queue names themselves.
	 */
	public static final String MQASPECT_CONSTANT_QUEUE_MANAGER_NAME="MQQueueManagerName";
	public static final String MQASPECT_CONSTANT_QUEUE_NAME="MQQueueName";	

	/**
	 * Ids count up by one from 1001 in the same order as the names above; all fourteen are
	 * distinct and well inside short range.
	 */
	public static final short MQASPECT_CONSTANT_MQCONN_TRANID = 1001;
	public static final short MQASPECT_CONSTANT_MQCONNX_TRANID = 1002;
	public static final short MQASPECT_CONSTANT_MQDISC_TRANID = 1003;
	public static final short MQASPECT_CONSTANT_MQBACK_TRANID = 1004;
	public static final short MQASPECT_CONSTANT_MQBEGIN_TRANID = 1005;
	public static final short MQASPECT_CONSTANT_MQCLOSE_TRANID = 1006;
	public static final short MQASPECT_CONSTANT_MQCMIT_TRANID = 1007;
	public static final short MQASPECT_CONSTANT_MQINQ_TRANID = 1008;
	public static final short MQASPECT_CONSTANT_MQOPEN_TRANID = 1009;
	public static final short MQASPECT_CONSTANT_MQSET_TRANID = 1010;
	public static final short MQASPECT_CONSTANT_MQGET_TRANID = 1011;
	public static final short MQASPECT_CONSTANT_MQPUT_TRANID = 1012;
	public static final short MQASPECT_CONSTANT_MQPUT1_TRANID = 1013;

	/**
	 * The browse id 1014 follows MQPUT1 rather than sitting beside MQGET's 1011.
	 */
	public static final short MQASPECT_CONSTANT_MQGETBROWSE_TRANID = 1014;

	/**
	 * These are property keys, not values; lookups pass the dotted string itself.
	 */
	public static final String MQASPECT_CONSTANT_DEFAULT_QMGR_NAME_PROP="am.dc.mqi.default.qmgr.name";
	public static final String MQASPECT_CONSTANT_CACHE_DEFAULT_QMGR_NAME="am.dc.mqi.cache.default.qmgr.name";
}
