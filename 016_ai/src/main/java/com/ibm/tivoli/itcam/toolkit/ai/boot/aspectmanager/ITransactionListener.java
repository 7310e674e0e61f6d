package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * This interface is for notifying transactions that data collection has failed
 * so that decisions can be made about what to do with the transaction
 */
public interface ITransactionListener {
    /**
     * Listeners receive corrupt and OK notices in pairs, so an implementation should expect a
     * corrupt notice to be followed later by an OK notice that clears it.
     */
    final static String ID =  "@(#)28 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ITransactionListener.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/21/06 14:23:04";

	/**
	 * Both callbacks take no arguments, so a listener must already hold whatever transaction state
	 * it needs to act on.
	 */
	static final String MAINT = "@(#) 169178";

	/**
	 * These constants are copied into every implementing class as inlined compile-time values.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

	/**
	 * Notification that recorded transaction data is now corrupt.
	 */
	public void notifyTransactionDataCorrupt();
	
	/**
	 * Notification that recorded transaction data is now OK.
	 */
	public void notifyTransactionDataOK();
}
