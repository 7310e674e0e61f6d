package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * This interface is for receiving the notification that a JDBC call
 * is in the process of starting or stopping.
 */
public interface ITurboJDBCEventListener extends ITurboAspectEventListener {
	/**
	 * jdbcStartEvent and jdbcEndEvent are called as a pair around one JDBC call on the same thread
	 * context.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

    /**
     * statementText and userName are given only at the start, so a listener must keep them itself
     * if the end event needs them.
     */
    final static String ID =  "@(#)26 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ITurboJDBCEventListener.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/10/06 19:04:24";

	/**
	 * returnStatus on the end event uses the inherited ARM_STATUS codes, 0 for good and 2 for
	 * failed.
	 */
	static final String MAINT = "@(#) 165942";

	/**
	 * Indicates that we are entering a JDBC block.
	 * 
	 * @param startedByEdgeRequest indicates if this is an edge or nested request
	 * @param appid the application ID
	 * @param context the current thread context
	 * @param correlatorString the event string used for correlation
	 * @param userName the user name
	 * @param methodName the actual method we are calling
	 * @param statementText the statement text
	 * @param gotTranDef the transaction definition
	 * @param properties the properties
	 */
	public void jdbcStartEvent(byte startedByEdgeRequest, short appid, IPerThreadContext context, String correlatorString, String userName,
			                     String methodName, String statementText,
			                     String gotTranDef[],
			                     Object properties[]);

	/**
	 * Indicates that a JDBC block has terminated.
	 * 
	 * @param stopPropagation the stop propagation flag
	 * @param appid the application ID
	 * @param context the current thread context
	 * @param correlatorString the event string used for correlation
	 * @param methodName the actual method we are calling
	 * @param returnStatus the return status
	 * @param setTranDef the transaction definition
	 * @param properties the properties
	 */
	public void jdbcEndEvent(byte stopPropagation, short appid, IPerThreadContext context, String correlatorString,
			                     String methodName, int returnStatus,
			                     String setTranDef[],
			                     Object properties[]);
}
