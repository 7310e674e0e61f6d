package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * This interface is for receiving the notification that a JNDI call
 * is in the process of starting or stopping.
 */
public interface ITurboJNDIEventListener extends ITurboAspectEventListener {
	/**
	 * jndiStartEvent and jndiEndEvent are called as a pair around one JNDI call on the same thread
	 * context.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

    /**
     * Unlike the other end events, the JNDI end event passes the returned value or thrown
     * exception, with retOrExIsException saying which one it is.
     */
    final static String ID =  "@(#)28 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ITurboJNDIEventListener.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/10/06 19:04:26";

	/**
	 * JNDIName and contextName are given only at the start, so a listener must keep them itself if
	 * the end event needs them.
	 */
	static final String MAINT = "@(#) 165942";

	/**
	 * Indicates that we are entering a JNDI block.
	 * 
	 * @param startedByEdgeRequest indicates if this is an edge or nested request
	 * @param appid the application ID
	 * @param context the current thread context
	 * @param correlatorString the event string used for correlation
	 * @param JNDIName what is being looked up
	 * @param methodName the actual method we are calling (e.g. lookup())
	 * @param contextName the naming context name
	 * @param gotTranDef the transaction definition
	 * @param properties the properties
	 */
	public void jndiStartEvent(byte startedByEdgeRequest, short appid, IPerThreadContext context, String correlatorString, String JNDIName,
			                     String methodName, String contextName,
			                     String gotTranDef[],
			                     Object properties[]);

	/**
	 * Indicates that a JNDI block has terminated.
	 * 
	 * @param stopPropagation the stop propagation flag
	 * @param appid the application ID
	 * @param context the current thread context
	 * @param correlatorString the event string used for correlation
	 * @param methodName the actual method we are calling
	 * @param retOrEx the thing that the caller receives, or not
	 * @param retOrExIsException indicates whether retOrEx is an exception
	 * @param setTranDef the transaction definition
	 * @param properties the properties
	 */
	public void jndiEndEvent(byte stopPropagation, short appid, IPerThreadContext context, String correlatorString,
			                     String methodName,
			                     Object retOrEx, int retOrExIsException,
			                     String setTranDef[],
			                     Object properties[]);
}
