package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * This interface is for receiving the notification that an EJB method
 * is in the process of starting or stopping.
 */
public interface ITurboEJBEventListener extends ITurboAspectEventListener {
	/**
	 * The start and stop events are called as a pair around one EJB method call on the same thread
	 * context.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

    /**
     * The start event takes the byte edge or nested flag from ITurboAspectEventListener, while the
     * stop event takes a stop propagation byte instead.
     */
    final static String ID =  "@(#)59 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ITurboEJBEventListener.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/25/06 12:14:06";

	/**
	 * gotTranDef and setTranDef are arrays, so a listener can read or fill entries in place during
	 * the call.
	 */
	static final String MAINT = "@(#) 162863,165779,167413";

	/**
	 * Indicates that we are entering an EJB method.
	 * 
	 * @param startedByEdgeRequest indicates if this is an edge or nested request
	 * @param appid the application ID
	 * @param context the current thread context
	 * @param correlatorString the event string used for correlation
	 * @param methodName the method name
	 * @param packaging the JAR or EAR file
	 * @param gotTranDef the transaction definition
	 * @param properties the properties
	 */
	public void ejbMethodStartEvent(byte startedByEdgeRequest, short appid, IPerThreadContext context, String correlatorString, String methodName, 
			                     String packaging, String gotTranDef[],
			                     Object properties[]);
	
	/**
	 * Indicates that an EJB method has terminated.
	 * 
	 * @param stopPropagation the stop propagation flag
	 * @param appid the application ID
	 * @param context the current thread context
	 * @param correlatorString the event string used for correlation
	 * @param methodName the method name
	 * @param packaging the JAR or EAR file
	 * @param returnStatus the return status
	 * @param setTranDef the transaction definition
	 * @param properties the properties
	 */
	public void ejbMethodStopEvent(byte stopPropagation, short appid, IPerThreadContext context, String correlatorString, String methodName, 
			                    String packaging, int returnStatus,
			                    String setTranDef[],
			                    Object properties[]);
}
