package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import java.util.Collection;
import java.util.Iterator;

/**
 * The factory for data that must be stored on a per-thread basis. In addition to
 * allocating a context if one does not exist this includes facilities such as
 * pushing transaction stack frames.
 */
public interface IThreadContextStore {
	/**
	 * The status codes below are repeated with the same values in ITurboAspectEventListener, so
	 * the two sets must be kept equal if either changes.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5697-J18\n\n(C) Copyright IBM Corp. 2004, 2008 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

	/**
	 * The store is per thread, so methods such as push, pop and getContextInfo act on the calling
	 * thread's stack only.
	 */
	final static String ID =  "@(#)11 1.9.1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IThreadContextStore.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/28/09 15:24:06";

	/**
	 * Stack frames pushed here must be popped in reverse order, because getContextInfo and
	 * setContextInfo always address the top frame.
	 */
	static final String MAINT = "@(#) 151044,155215,160441,162863,169178,176411,176471,192557,197481";

	/**
	 * Status value passed for a transaction that completed normally; it matches
	 * ITurboAspectEventListener.ARM_STATUS_GOOD.
	 */
	public static final int ARM_STATUS_GOOD = 0;
	/**
	 * Status value passed for a failed transaction; it differs from GOOD, so a non-zero check
	 * alone cannot tell other codes apart.
	 */
	public static final int ARM_STATUS_FAILED = 2;
	
	/**
	 * An interface for the thread stack data for this thread at a particular
	 * level
	 */
	public interface IThreadStackLevel {
		/**
		 * Gets whether or not a transaction is defined
		 */
		public boolean isTranDefined();

		/**
		 * Is the transaction at this stack level an "edge" transaction?
		 */
		public boolean isEdgeTransaction();
		
		/**
		 * Gets the stack level that we correspond to.
		 */
		public int getStackLevel();

		/**
		 * Gets the transaction definition object for an entry, or null if one is not defined for
		 * that level
		 */
		public IArmTranWrapper getTranDef();

		/**
		 * Gets the context data at the given index
		 * 
		 * @param objectIndex the index in the context data
		 * @return the object stored at that index
		 */
		public Object getContextInfo(int objectIndex);
		
		/**
		 * Gets the turbo transaction ID for this frame
		 */
		public short getTurboTranId();
	}

	/**
	 * Creates an arm tran wrapper and starts it. The tran wrapper is put onto
	 * the stack and stored in the context data at the specified index
	 * 
	 * @param tranName the transaction name
	 * @param tranTypeId the transaction type
	 * @param elementNames the property names
	 * @param elementTypes the property value types
	 * @param dataStoreIndex the index in the context data to store the wrapper at
	 */
	public void startTransaction(String tranName, String tranTypeId,
			String[] elementNames, int[] elementTypes, int dataStoreIndex);

	/**
	 * Stores context data in the top stack frame
	 * 
	 * @param objectIndex
	 *            the index in the context data that should be set
	 * @param contextData
	 *            the object to store
	 */
	public void setContextInfo(int objectIndex, Object contextData);

	/**
	 * Gets context data in the top stack frame
	 * 
	 * @param objectIndex
	 *            the index in the context data that should be get
	 * 
	 * @return the object at the given index
	 */
	public Object getContextInfo(int objectIndex);

	/**
	 * Pushes a stack frame and returns the thread context that was used
	 * 
	 * @return the thread context
	 */
	public IPerThreadContext pushReturningCurrentThread();
	
	/**
	 * Pushes a stack frame and returns the thread context that was used
	 * 
	 * @param transactionId the transaction ID used for this transaction
	 * @return the thread context
	 */
	public IPerThreadContext pushReturningCurrentThread(short transactionId);
	
	/**
	 * Pushes a stack frame
	 */
	public void push();
	
	/**
	 * Pushes a stack frame
	 */
	public void push(short transactionId);

	/**
	 * Gets the context for the current thread.
	 * 
	 * @return the IPerThreadContext for the current stack
	 */
	public IPerThreadContext getContextForCurrentThread();

	/**
	 * Pops a stack frame.
	 */
	public void pop();
	
	/**
	 * Pops a stack frame, and sets the previous transactional state for the
	 * current thread if restoreTransactionalState is true.
	 * 
	 * @param restoreTransactionalState
	 *            set this to true if the transactional state context is to be
	 *            restored when the stack is unwound
	 */
	public void pop(boolean restoreTransactionalState);

	/**
	 * Gets the stored exception
	 */
	public Throwable getException();

	/**
	 * Sets the stored exception
	 * 
	 * @param t the exception to store
	 */
	public void setException(Throwable t);

	/**
	 * Gets the stack depth.
	 * 
	 * @return the stack depth including both data-only and transaction frames
	 */
	public int getCurrentStackDepth();

	/**
	 * Gets the stack depth for the ARM transaction objects that exist on the
	 * current stack.
	 * 
	 * @return the stack depth for ARM transaction objects
	 */
	public int getTopTransactionStackDepth();

	/**
	 * Are we the transaction corresponding to this unique ID?
	 * 
	 * @param transactionUniqueId
	 *            the transaction unique ID
	 * @return true if we are
	 */
	public boolean isThisMyTransaction(int transactionUniqueId);

	/**
	 * Gets the bottom-most transaction definition wrapper
	 * 
	 * @return the wrapper
	 */
	public IArmTranWrapper getLowestTransaction();

	/**
	 * Gets the bottom-most transaction definition wrapper but only if it is an
	 * edge request
	 * 
	 * @return the wrapper, or null if we don't have an edge request
	 */
	public IArmTranWrapper getEdgeTransaction();
	
	/**
	 * Gets the bottom most transaction ID.
	 * 
	 * @return the transaction ID
	 */
	public short getLowestTransactionId();

	/**
	 * Gets the elapsed time for the transaction at the current stack level
	 * 
	 * @return elapsed time
	 */
	public long getCurrentTransactionDuration();
	
	/**
	 * Associates a remembered object with the current transaction context.
	 * 
	 * @param remembered the remembered object
	 */
	public void addToRememberedObjectCache(IRememberedObject remembered);
	
	/**
	 * Gets the collection of remembered objects.
	 * 
	 * @return a collection of IRememberedObject objects
	 */
	public Collection getRememberedObjectCache();
	
	/**
	 * Gets the thread local data at all levels using an IThreadStackLevel object
	 * 
	 * @return the iterator
	 */
	public Iterator getStackIterator();
	
	/**
	 * Start a transaction with context data.
	 * 
	 * @param tranDef the transaction definition
	 * @param transactionData the transaction data
	 * @param pushMode the push mode
	 */
	public void startTransaction(IArmTranWrapper tranDef, int[] transactionData, int pushMode);
	
	/**
	 * Start a "turbo" transaction
	 * 
	 * @param turboTransactionId the turbo event type (e.g. JMS, JNDI, JDBC...)
	 * @param generator the entity that is asked to flush this transaction on request
	 * @return true if this request is valid
	 */
	public boolean startTurboTransaction(short turboTransactionId, ITurboTransactionGenerator generator);
	
	/**
	 * Notify the thread context store of a pending change in reconfiguration state
	 */
	public void startReconfiguration();
	
	/**
	 * Notify the thread context store that it is permitted to resume normal monitoring
	 */
	public void reconfigurationFinished();
	
	/* These work on top level entries */
	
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
	 * @param treeLevel the transaction tree level to flush to
	 * 
	 * @return true if there are cached requests below
	 */
	public boolean flushRequestsOnStackTo(short treeLevel);
	
	/**
	 * Flushes outstanding requests on the stack to the given tree level.
	 * 
	 * @param treeLevel the transaction tree level to flush to
	 * @param checkEdgeTransaction enables or disables checking an edge transaction for flushing
	 * @param checkNestedTransaction enables or disables checking a nested transaction for flushing
	 * 
	 * @return true if there are cached requests below
	 */
	public boolean flushRequestsOnStackTo(short treeLevel, boolean checkEdgeTransaction, boolean checkNestedTransaction);
	
	/**
	 * For debugging stack contents
	 * 
	 * NOTE: no assumptions should be made about the format of the output.
	 *       
	 * @return an integrity check string for the stack
	 */
	public String getStackIntegrityCheck();

	/**
	 * For debugging stack contents
	 * 
	 * The integrity check for this thread is set to the given parameter.
	 * 
	 * @param input the integrity check string
	 */
	public void setStackIntegrityCheck(String input);
}
