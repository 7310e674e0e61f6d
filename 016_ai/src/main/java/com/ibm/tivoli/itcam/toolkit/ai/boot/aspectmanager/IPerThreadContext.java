package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import java.util.Collection;

/**
 * The interface for the per-thread context. It provides the capabilities for
 * operating on the stored per-thread data: the stack level, the context data
 * of each stack frame and the transactions started on the stack.
 */
public interface IPerThreadContext {
    final static String ID =  "@(#)35 1.5.2.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IPerThreadContext.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/28/09 15:24:08";

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n" + //$NON-NLS-1$
                                           "(C) Copyright IBM Corp. 2004, 2008 All Rights Reserved.\n\n" + //$NON-NLS-1$
                                           "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
                                           "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

	/**
	 * Callers pair each push with a pop, so the stack level returned by push and pop stays
	 * balanced per thread; for example, two pushes then one pop leave level 1 above the starting
	 * level.
	 */
	static final String MAINT = "@(#) 160441,162863,165942,169178,169971,180473,192557,197481";

    /**
     * Increases the stack level counter by 1
     * 
     * @return the stack level number achieved
     */
    public int push();

    /**
     * Increases the stack level counter by 1, and also pushes the given
     * transaction ID onto the stack of such IDs.
     * 
     * @param transactionId
     *            the transaction ID to store
     * @return the stack level achieved
     */
    public int push(short transactionId);

    /**
     * Decreases the stack level counter by 1.
     * 
     * @param wasTransactionalThreadLocalSet
     *            true if this was a thread transaction and the stored state
     *            differed from the global state before this transaction started,
     *            false otherwise
     * @return the stack level achieved
     */
    public int pop(boolean wasTransactionalThreadLocalSet);

    /**
     * Starts a transaction and stores it in the context data of the current
     * stack frame.
     * 
     * @param tranName
     *            the transaction name
     * @param armType
     *            the ARM type of tranName
     * @param parameters
     *            an array of property names to pass to the tran definition
     * @param paramTypes
     *            an array of property value types to pass to the tran
     *            definition. Each entry in this array matches the entry in
     *            parameters at the same array index
     * @param contextIndex
     *            the index that the transaction object instance should be
     *            stored in the context data
     */
    public void startTransaction(String tranName, String armType, String[] parameters, int[] paramTypes, int contextIndex);

    /**
     * Sets context information at the current top-level position of the context
     * stack.
     * 
     * @param index
     *            the index in the context data that should be set
     * @param data
     *            the object to store in the context
     */
    public void setContextInfo(int index, Object data);
    
    /**
     * Sets an exception on the transaction currently at the top of the stack
     * 
     * @param e
     *            the exception 
     */
    public void setException(Throwable e);

    /**
     * Gets the stack level.
     * 
     * @return the stack level
     */
    public int getStackLevel();

    /**
     * Gets the stack level of the lowest ARM transaction.
     * 
     * @return the stack level of the lowest transaction
     */
    public int getTopTransactionStackLevel();
    
    /**
     * Gets any data cache stored in the context at the top-most level of the stack.
     * 
     * @param index 
     *            the index in the context data to get
     * @return the associated context data
     */
    public Object getContextInfo(int index);
    
    /**
     * Gets the bottom most transaction.
     * 
     * @return the transaction, or null if none is at the bottom
     */
    public IArmTranWrapper getLowestTransaction();
    
    /**
     * Gets the bottom most transaction ID.
     * 
     * @return the transaction ID
     */
    public short getLowestTransactionId();
    
    /**
     * Gets the per-transaction object remembrance cache
     * 
     * @return the cache
     */
    public Collection getRememberedObjectCache();
    
    /**
     * Starts a transaction with the given transaction definition.
     * 
     * @param tranDef the transaction definition
     * @param transactionData the transaction data
     * @param pushMode the push mode
     */
    public void startTransaction(IArmTranWrapper tranDef, int[] transactionData, int pushMode);

    /**
     * Indicates that a turbo transaction has started. Corresponding calls to
     * setStaticContextInfo() store the turbo transaction information
     * 
     * @param turboTransactionId the sub-ID value for the turbo transaction
     * @param generator the entity that is given a flush turbo transaction request
     * @return true if this request is at a suitable stack level for turbo transactions
     */
    public boolean startTurboTransaction(short turboTransactionId, ITurboTransactionGenerator generator);

    /**
     * Gets the transaction ID for the current turbo transaction.
     * 
     * @return the transaction ID
     */
    public short getTurboTransactionId();

    /**
     * Saves the start time when the turbo transaction starts. The start time is
     * returned later via getTurboTransactionStartTime()
     */
    public void saveTurboTransactionStartTime();

    /**
     * Gets the start time saved earlier in saveTurboTransactionStartTime(). 
     * 
     * @return the start time
     */
    public long getTurboTransactionStartTime();

	/**
	 * Indicates that a turbo transaction has started. Corresponding calls to
	 * setStaticContextInfo() store the turbo transaction information
	 * 
	 * The consumer mask is stored along to track the presence of other Turbo consumers interested in this
	 * request. It can be fetched with getTurboConsumerMask()
	 * 
	 * @param turboTransactionId the sub-ID value for the turbo transaction
	 * @param generator the entity that is given a flush turbo transaction request
	 * @param consumerMask the mask denoting what other turbo consumers are interested in this request
	 * @return true if this request is at a suitable stack level for turbo transactions
	 */
    public boolean startTurboTransaction(short turboTransactionId, ITurboTransactionGenerator generator, int consumerMask);
    
    /**
     * Gets the consumer mask set during startTurboTransaction, if one was provided.
     * 
     * @return the consumer mask
     */
    public int getTurboConsumerMask();
    
    /**
     * Gets the object in a particular field
     * 
     * @param fieldId the field number to get
     * @return the object in that field
     */
    public Object getStaticContextInfo(int fieldId);

    /**
     * Sets the object in a particular field
     * 
     * @param fieldId the field number to set
     * @param value the object in that field
     */
    public void setStaticContextInfo(int fieldId, Object value);
    
    /**
     * Flushes outstanding requests on the stack to the given tree level.
     * 
     * @param maximumTreeLevel the lowest level to go to
     * @return true if any requests were flushed
     */
    public boolean flushRequestsOnStackTo(short maximumTreeLevel);
    
    /**
     * Flushes outstanding requests on the stack to the given tree level.
     * 
     * If wantToFlushEdgeTransaction is false, an edge transaction will not be flushed.
     * 
     * If wantToFlushNestedTransaction is false, a nested transaction will not be flushed.
     * 
     * @param maximumTreeLevel the lowest level to go to
     * @param wantToFlushEdgeTransaction should the edge transaction be flushed?
     * @param wantToFlushNestedTransaction should the nested transaction be flushed?
     * @return true if any requests were flushed
     */
    public boolean flushRequestsOnStackTo(short maximumTreeLevel, boolean wantToFlushEdgeTransaction,
                                          boolean wantToFlushNestedTransaction);
}
