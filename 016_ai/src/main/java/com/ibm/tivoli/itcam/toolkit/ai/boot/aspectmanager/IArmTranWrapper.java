package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface IArmTranWrapper {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    public static final String ID = "@(#)99 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IArmTranWrapper.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/23/06 12:44:56";
    public static final String MAINT = "@(#) 151044";
    /**
	 * This interface represents a correlated entity that can be separated in 
	 * control flow from where the transaction is started and stopped in the
	 * code flow.
	 */
	void returnTran();
	
	/**
	 * Return a correlator for the transaction, which is essential for
	 * cases where you wish to defer the start of the transaction.  That is,
	 * the use case would be:
	 * 1) create transaction wrapper
	 * 2) get correlator
	 * 3) give correlator to some object (the correlator is guaranteed to
	 *    be unique to the originating transaction)
	 * 4) when object 3 is ready to start the transaction on a different
	 *    thread, such as on the invocation of a method, it would call
	 *    transactionWrapper.start(Object correlator), and pass in this
	 *    correlator.
	 *
	 */
	Object getCorrelator();
	
	/**
	 * Stop the transaction with the given return code.
	 * @param returnCode
	 */
	void stop(int returnCode);
	
	/**
	 * Use this method to start a transaction on the current thread.
	 */
	void start();
	
	/**
	 * Use this method to start the correlation on any thread, especially ones 
	 * where the "start" needs to be deferred until later, but you need to have 
	 * a correlating object that will be unique for this specific 
	 * IArmTranWrapper.
	 * @param correlator
	 */
	void start(Object correlator);
	
	/**
	 * Set the context data value on the transaction
	 * @param contextPropertyIndex
	 * @param contextPropertyValue
	 */
	void setContextValue(int contextPropertyIndex,String contextPropertyValue);
	
	/**
	 * Use this method to block a transaction from waiting on some set of 
	 * listeners that were registered for the AdtArmTranDefinition that this
	 * transaction implements for completion.
	 * @param listenerIds
	 */
	void blockForListeners(int[] listenerIds);

	short getTranId();

	/**
	 * This duration is meaningful only after start and stop have been called; the units are
	 * defined by the implementation.
	 */
	long getTranDuration();
	
}
