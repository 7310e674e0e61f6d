package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * This interface is for receiving the notification that a servlet method
 * is in the process of starting or stopping.
 */
public interface ITurboServletEventListener extends ITurboAspectEventListener {
	/**
	 * servletStartEvent and servletStopEvent are called as a pair around one servlet method on the
	 * same thread context.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

    /**
     * packaging may be null on both start and stop events, and session may be null on the start
     * event, so listeners must allow for null.
     */
    final static String ID =  "@(#)60 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ITurboServletEventListener.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/12/07 11:47:36";

	/**
	 * The stop event passes returnCode, the servlet's return code, rather than an ARM status
	 * value.
	 */
	static final String MAINT = "@(#) 162863,167413,170352";

	/**
	 * Indicates that we are about to enter a servlet method.
	 * 
	 * If packaging is missing, it is null
	 * If session is missing, it is null
	 *
	 * @param startedByEdgeRequest indicates if this is an edge or nested request
	 * @param appid the application ID
	 * @param context the current thread context
	 * @param correlatorString the event string used for downstream and upstream correlation
	 * @param servletPath the servlet path
	 * @param requestURL the request URL
	 * @param httpMethod the HTTP method
	 * @param packaging the EAR file this is associated with
	 * @param session the session, null if no session is present
	 * @param gotTranDef the transaction definition
	 * @param properties the properties
	 */
	public void servletStartEvent(byte startedByEdgeRequest, short appid, IPerThreadContext context, String correlatorString, String servletPath,
			String requestURL, String httpMethod, String packaging, Object session,
			                     String gotTranDef[],
			                     Object properties[]);
	
	/**
	 * Indicates that a servlet method has terminated.
	 * 
	 * If packaging is missing, it is null
	 *
	 * @param stopPropagation the stop propagation flag
	 * @param appid the application ID
	 * @param context the current thread context
	 * @param correlatorString the event string used for downstream and upstream correlation
	 * @param servletPath the servlet path
	 * @param requestURL the request URL
	 * @param httpMethod the HTTP method
	 * @param packaging the EAR file this is associated with
	 * @param returnCode the return code
	 * @param setTranDef the transaction definition
	 * @param properties the properties
	 */
	public void servletStopEvent(byte stopPropagation, short appid, IPerThreadContext context, String correlatorString, String servletPath,
			String requestURL, String httpMethod, String packaging, int returnCode,
			                     String setTranDef[],
			                     Object properties[]);
}
