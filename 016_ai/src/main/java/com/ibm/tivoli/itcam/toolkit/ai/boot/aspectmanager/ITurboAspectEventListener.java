package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * The base interface for any "turbo" event listener. Turbo transactions are
 * transactions that are local to a request and have a short lifetime.
 */
public interface ITurboAspectEventListener {
	/**
	 * Every turbo listener sub-interface inherits these constants, including the edge and nested
	 * request codes and the ARM status codes.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

    /**
     * The edge and nested request bytes below are the values passed as startedByEdgeRequest to the
     * start events of sub-interfaces.
     */
    final static String ID =  "@(#)58 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ITurboAspectEventListener.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/8/06 15:56:55";

	static final String MAINT = "@(#) 162863";

	/**
	 * Passed as the byte flag for a request that begins at the edge; it must differ from
	 * NESTED_REQUEST so the two can be told apart.
	 */
	public static final byte EDGE_REQUEST = 1;
	/**
	 * Passed for a request started inside another request.
	 */
	public static final byte NESTED_REQUEST = 2;
	
	/**
	 * Indicates whether edge requests are being collected.
	 * 
	 * @param app_id the application ID
	 * @param correlatorString the event string used for downstream and upstream correlation
	 * 
	 * @return true if edge requests are visible
	 */
	public boolean edgeRequestsVisible(short app_id, String correlatorString);	

	/**
	 * Indicates whether nested requests are being collected.
	 * 
	 * @param app_id the application ID
	 * @param correlatorString the event string used for downstream and upstream correlation
	 * 
	 * @return true if nested requests are visible
	 */
	public boolean nestedRequestsVisible(short app_id, String correlatorString);
	
	/**
	 * These repeat IThreadContextStore's status codes with the same values, so a change in one
	 * place must be made in the other.
	 */
	public static final int ARM_STATUS_GOOD = 0;
	/**
	 * Status code reported for a failed call.
	 */
	public static final int ARM_STATUS_FAILED = 2;
}
