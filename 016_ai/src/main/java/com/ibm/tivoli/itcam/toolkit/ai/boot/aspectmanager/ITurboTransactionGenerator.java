package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * This interface is for notifying turbo transaction generators about
 * the state of their transactions.
 */
public interface ITurboTransactionGenerator {
    /**
     * A turbo transaction generator is notified only when a turbo transaction fails; no success
     * callback is declared.
     */
    final static String ID =  "@(#)29 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ITurboTransactionGenerator.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/21/06 14:23:05";

	/**
	 * The context argument lets the generator inspect or clean up the thread state of the failed
	 * transaction.
	 */
	static final String MAINT = "@(#) 169178";

	/**
	 * turboTransactionId is the same short ID that was given to startTurboTransaction when the
	 * transaction was registered.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

	/**
	 * Notification that a Turbo transaction has failed.
	 * 
	 * @param turboTransactionId the transaction ID indicating what this request wanted to do
	 * @param context a reference to the thread context associated with this transaction
	 */
	public void turboTransactionFailed(short turboTransactionId, IPerThreadContext context);

}
