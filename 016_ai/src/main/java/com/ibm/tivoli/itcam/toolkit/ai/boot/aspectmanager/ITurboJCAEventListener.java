package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * This interface is for receiving the notification that a JCA call
 * is in the process of starting or stopping.
 */
public interface ITurboJCAEventListener extends ITurboAspectEventListener {
	/**
	 * jcaStartEvent and jcaEndEvent are called as a pair around one JCA block on the same thread
	 * context.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

    /**
     * The start event takes userName and connectionName, which the end event does not, so a
     * listener needing them at the end must keep them itself.
     */
    final static String ID =  "@(#)25 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ITurboJCAEventListener.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/10/06 19:04:23";

	/**
	 * The startedByEdgeRequest value is one of the EDGE_REQUEST or NESTED_REQUEST bytes inherited
	 * from ITurboAspectEventListener.
	 */
	static final String MAINT = "@(#) 165942";

	/**
	 * Indicates that we are entering a JCA block.
	 * 
	 * @param startedByEdgeRequest indicates if this is an edge or nested request
	 * @param appid the application ID
	 * @param context the current thread context
	 * @param correlatorString the event string used for correlation
	 * @param managedConnectionFactory the managed connection factory
	 * @param userName the user name
	 * @param methodName the actual method we are calling
	 * @param connectionName the connection name
	 * @param gotTranDef the transaction definition
	 * @param properties the properties
	 */
	public void jcaStartEvent(byte startedByEdgeRequest, short appid, IPerThreadContext context, String correlatorString, String managedConnectionFactory, String userName,
			                     String methodName, String connectionName,
			                     String gotTranDef[],
			                     Object properties[]);

	/**
	 * Indicates that a JCA block has terminated.
	 * 
	 * @param stopPropagation the stop propagation flag
	 * @param appid the application ID
	 * @param context the current thread context
	 * @param correlatorString the event string used for correlation
	 * @param managedConnectionFactory the managed connection factory
	 * @param methodName the actual method we are calling
	 * @param returnStatus the return status
	 * @param setTranDef the transaction definition
	 * @param properties the properties
	 */
	public void jcaEndEvent(byte stopPropagation, short appid, IPerThreadContext context, String correlatorString, String managedConnectionFactory,
			                     String methodName, int returnStatus,
			                     String setTranDef[],
			                     Object properties[]);
}
