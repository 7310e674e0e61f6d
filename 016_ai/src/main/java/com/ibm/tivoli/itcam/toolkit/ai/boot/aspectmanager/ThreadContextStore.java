/*
 * Keeps, for each thread, a stack of frames pushed on entry and popped on exit, each frame holding
 * an optional transaction wrapper or turbo transaction id, an exception and indexed context
 * objects, plus a per-thread static context array outside the stack. The singleton reaches the
 * calling thread's ThreadContext through a ThreadLocal, creating it lazily, and also lists every
 * context by weak reference. Reconfiguration and the memory monitor use that list only to set
 * volatile flush and clear flags, which the owning thread acts on at its next push, pop or lookup.
 * The outermost transaction's stack level is recorded so nested transactions start with its
 * correlator.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryData;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryModule;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryMonitor;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.WeakHashMap;

/**
Supports storage of arbitrary data and thread context on a per-thread basis.
*/
public class ThreadContextStore implements IThreadContextStore, 
									WeakReferenceMonitor.IDeletedNotificationTarget, IMemoryModule {
	public static final String COPYRIGHT = 
		      "Licensed Materials - Property of ExampleCo\n\n" + 
		      "5697-J18\n\n" +
		      "(C) Copyright ExampleCo Corp. 2004, 2008 All Rights Reserved.\n\n" + 
		      "US Government Users Restricted Rights - Use, duplication or\n" +
		      "disclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp." +
		      "\n\n";	
	public static final String ID = 
		"@(#)15 " +
		"1.15.3.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ThreadContextStore.java, gpe, camkit61fp5if11, 2010611_FP5IF11 1/15/10 13:13:44";
	public static final String MAINT =
		"@(#) " + 
		"151044,155215,155425,159654,160441,162863,165942,165187,169178,169971,176411,176471,176585,180473,180800,184117,184556,185610,188304,F188613,190491,190673,190669,190832,191225,192557,197470,197481";
	/**
	 * Name under which the trace logger is obtained in the static initializer.
	 */
	public static final String TRACE_LOGGER = 
		"CYN.trc.toolkit.ai.boot.aspectmanager.ThreadContextStore";	

	/**
	 * Shared by every nested class; assigned once in the static initializer.
	 */
	static ITraceLogger traceLogger;
	/**
	 * Cached result of isLogging(DEBUG_MAX), refreshed when the logger finishes initializing, so
	 * hot paths can skip entry and exit tracing with a plain boolean test.
	 */
	static boolean traceEnabled = false;
	/**
	 * Starting length of each frame's contextData array and of the static context array; both grow
	 * on demand when a larger index is set.
	 */
	private static final short DEFAULT_CONTEXT_ARRAY_SIZE = 5;
	
	/**
	 * Volatile so the unlocked null check in getInstance sees a fully constructed store; frames
	 * also read it to pick their memory traversal depth.
	 */
	private static volatile ThreadContextStore instance;
	/**
	 * Holds the calling thread's ThreadContext; empty until createThreadContext runs on that
	 * thread.
	 */
	private ThreadLocal threadContext;
	private IAspectManagerBoot aspectManagerBoot;
	
	private static final String SYNCHRONIZE_THREAD_ACCESS_PROP_NAME
		= "am.camtoolkit.gpe.synchronizethreadcontext";
	private static final String VALIDATE_STACK_INTEGRITY_PROP_NAME
		= "am.camtoolkit.gpe.validate.stack.integrity";
	
	/**
	 * When true, push reads reconfigureInProcessCount under the shared lock instead of reading it
	 * directly; set from a boolean system property.
	 */
	static boolean synchronizeAccess;
	/**
	 * Levels for validateStackIntegrity: FALSE skips callback id checks unless forced, TRUE
	 * enables them, MAX also captures a call stack on every push for later diagnostics.
	 */
	private static final byte VALIDATE_STACK_INTEGRITY_FALSE = 0;
	private static final byte VALIDATE_STACK_INTEGRITY_TRUE = 1;
	private static final byte VALIDATE_STACK_INTEGRITY_MAX = 2;
	/**
	 * Global default; each ThreadContext copies it when its stack goes from empty to one frame, so
	 * a change reaches a thread only at that point.
	 */
	static byte validateStackIntegrity;		// = FALSE

	/**
	 * Number of reconfigurations started and not yet finished; while it is nonzero, push refuses
	 * new frames and flushes the stack instead.
	 */
	volatile int reconfigureInProcessCount;
	/**
	 * Guards reconfigureInProcessCount: held exclusively when the count changes, shared when push
	 * reads it with synchronizeAccess on.
	 */
	Lock lock;
	
	/**
	 * One frame of a thread's stack. Frames are reused: pop calls clear rather than dropping the
	 * object, so the array keeps allocated frames above the current level until a clear request
	 * nulls them.
	 */
	private static class ThreadContextStackElement {
		short callbackId;				// initially zero
		short turboTranId;				// initially zero
		int consumerMask;				// initially zero
		int interestedConsumerBitString;	// initially zero
		
		// This is long size field
		long turboTransactionStartTime;							// initially zero

		// Object fields
		IArmTranWrapper currentTran;
		/**
		 * Told through turboTransactionFailed when a frame holding a turbo transaction is flushed
		 * or force-popped instead of popped normally.
		 */
		ITurboTransactionGenerator tranGenerator;
		Throwable exception;
		/**
		 * Per-frame indexed data, allocated on the first set; clear nulls its entries but keeps
		 * the array and its length.
		 */
		Object[] contextData;
		/**
		 * Call stack captured at push time, only when integrity checking is MAX; printed when the
		 * frame is later force-popped.
		 */
		String stackContents;
		
		// boolean fields
		boolean success;						// false;

		ThreadContextStackElement()
		{
			
		}
		
		/**
		 * Stores value at index, allocating five slots on first use and growing the array to
		 * index*2 when the index is out of range. For example, setting index 7 on a five-slot
		 * array fails once, grows to 14 slots copying the old five, then succeeds.
		 */
		void setContextInfo(int index, Object value)
		{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, 
									"setContextInfo(int index, Object value)", 
									new Integer(index), value);
			
			if (contextData == null)
			{
				contextData = new Object[DEFAULT_CONTEXT_ARRAY_SIZE];
			}

			// Retries the store after each growth; for an index at or past the current length,
			// index*2 exceeds the index, so one growth is enough.
			while (true)
			{
				try
				{
					contextData[index] = value;
					break;
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					Object[] newContextData = new Object[index * 2];
					System.arraycopy(contextData, 0, newContextData, 0, contextData.length);
					contextData = newContextData;
				}
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
								"setContextInfo(int index, Object value)");	
		}
		
		/**
		 * Returns null instead of throwing when no array was allocated or the index is past its
		 * end.
		 */
		Object getContextInfo(int index)
		{
 			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,
								"getContextInfo(int index)", new Integer(index));
			
			Object returnObject = null;
			
			if (contextData != null)
			{
				try
				{
					returnObject = contextData[index];
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
				}
			}
			
 			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
								"getContextInfo(int index)", returnObject);
			
			return returnObject;
		}
		
		/**
		 * Resets the frame for reuse by the next push at this level. The transaction is handed
		 * back through returnTran before its reference is dropped; contextData keeps its length
		 * but loses its entries.
		 */
		void clear()
		{
			if (currentTran != null)
			{
				// Let the ARM code know that it can reclaim the tran def.
				currentTran.returnTran();				
				currentTran = null;
			}
			
			if (contextData != null)
			{
				Arrays.fill(contextData, null);
			}
			
			// Clear exception as well
			tranGenerator = null;
			stackContents = null;
			exception = null;

			// Zero out the primitive data elements
			interestedConsumerBitString = 0;
			consumerMask = 0;
			callbackId = 0;
			turboTranId = 0;
			turboTransactionStartTime = 0;
		}
		
		/**
		 * Counts objects reachable from this frame with the shared filter; traversal depth is 5,
		 * or 2 when the store's monitoring level is below 2.
		 */
		int getNumberOfObjects() {
			int iReturn = 0;
			int maxDepth = 5;
			if (instance.memoryMonitoringLevel < 2)
				maxDepth = 2;

			iReturn = MemoryCounter.countObjectsFrom(this, objectFilter, maxDepth);
			return iReturn;
		}
		
		/**
		 * Same depth rule as getNumberOfObjects, but returns the byte total that MemoryCounter
		 * computes.
		 */
		int getSize() {
			int iReturn = 0;
			int maxDepth = 5;
			if (instance.memoryMonitoringLevel < 2)
				maxDepth = 2;

			iReturn = MemoryCounter.countBytesFrom(this, objectFilter, maxDepth);
			return iReturn;
		}
		
		/**
		 * Summary used in warnings and flush traces; leaves out contextData, exception and
		 * stackContents.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer("TheadContextStackElement: ");
			if (currentTran != null) {
				sb.append("  currentTran=").append(currentTran.toString());
			}
			sb.append("  success=").append(Boolean.toString(success));
			sb.append("  interestedConsumerBitString=").append(Integer.toString(interestedConsumerBitString));
			sb.append("  turboTranId=").append(Short.toString(turboTranId));
			sb.append("  turboTransactionStartTime=").append(Long.toString(turboTransactionStartTime));
			sb.append("  consumerMask=").append(Integer.toString(consumerMask));
			sb.append("  callbackId=").append(Short.toString(callbackId));
			return sb.toString();
		}
	}
	
	/**
	 * Limits memory counting of frames: tranGenerator and exception are neither counted nor
	 * followed, while contextData is counted as an array but its contents are not traversed.
	 */
	private static class StackElementMemoryCounterFilter implements MemoryCounter.IObjectFilter {
		StackElementMemoryCounterFilter() {
			
		}
		
		public boolean shouldObjectBeCounted(Object o, String fieldName, int depth) {
			// Strip out the thread data fields
			if (fieldName != null && (
					fieldName.equals("tranGenerator") ||
					fieldName.equals("exception")
					)) return false;

			return true;
		}
		
		public boolean shouldObjectBeTraversed(Object o, String fieldName, int depth) {
			// Strip out the thread data fields
			if (fieldName != null && (
					fieldName.equals("contextData") ||
					fieldName.equals("tranGenerator") ||
					fieldName.equals("exception")
					)) return false;

			return true;
		}
	}
	
	/**
	 * Holds the information needed on a per thread basis.
	 */
	private class ThreadContext implements IPerThreadContext {
		/**
		 * Index of the top frame; -1 means the stack is empty. push increments before using the
		 * slot and pop decrements after clearing it.
		 */
		int currentStackLevel;
		/**
		 * Level of the outermost frame holding a transaction, or -1 if none; reset when that frame
		 * is popped or the stack is flushed.
		 */
		int stackLevelOfParentTransaction;
		/**
		 * Frame array, starting at 10 slots and doubling as needed; slots above currentStackLevel
		 * may still hold cleared frames kept for reuse.
		 */
		ThreadContextStackElement[] contextData;
		/**
		 * Cache for getLowestTransactionId; -1 marks it stale and forces a rescan of the stack on
		 * the next call.
		 */
		private short lowestTranId;
		/**
		 * Remembered objects for the current parent transaction, held as weak keys; dropped when
		 * the parent frame is popped or the stack is flushed.
		 */
		private WeakHashMap rememberedObjectCache;
		private static final int INITIAL_CONTEXT_STACK_SIZE = 10;
		/**
		 * Set by other threads (reconfiguration, memory monitor) or by push itself; the owning
		 * thread performs the flush at its next push, pop or getContextForCurrentThread.
		 */
		volatile boolean stackFlushRequired;
		/**
		 * Set by the memory monitor; asks the owning thread to null frame slots above its top
		 * level at its next push, pop or flush.
		 */
		volatile boolean stackClearRequired;
		/**
		 * True after listeners were told the transaction is corrupt; the next successful push
		 * sends the matching OK notification and resets it.
		 */
		boolean stackCorruptNotificationSent;
		/**
		 * Keeps stackFlush from running again while a flush is already under way on this thread.
		 */
		private boolean stackFlushInProgress;
		/**
		 * Weak so the context does not keep its thread reachable; used only by toString.
		 */
		private WeakReference refToThread;
		/**
		 * Thread-wide indexed data that survives pushes, pops and flushes.
		 */
		private Object[] staticContext;
		/**
		 * This thread's copy of the integrity setting, refreshed from the global value when the
		 * stack becomes non-empty.
		 */
		private byte validateStackIntegrityForThread;
		
		/**
		 * Runs on the owning thread, since it records Thread.currentThread(); both levels start at
		 * -1 for an empty stack with no transaction.
		 */
		ThreadContext()
		{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "ThreadContext()");
			
			stackLevelOfParentTransaction = -1;
			currentStackLevel = -1;
			contextData = new ThreadContextStackElement[INITIAL_CONTEXT_STACK_SIZE];
			refToThread = new WeakReference(Thread.currentThread());
			validateStackIntegrityForThread = validateStackIntegrity;
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "ThreadContext()");
		}
		
		/**
		 * Appends the thread, if still reachable, and then every frame from level 0 up to the
		 * current level.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer(super.toString());
			Thread theThread = null;
			
			if (refToThread != null) {
				theThread = (Thread) refToThread.get();				
			}
			if (theThread != null) {
				sb.append("  Thread = ").append(theThread.toString());
			}
			for (int i=0; i<=currentStackLevel; i++) {
				String stackElement = contextData[i].toString();
				sb.append("\n  contextData[").append(Integer.toString(i)).append("] = ").append(stackElement);
			}
			return sb.toString();
		}
		
		/**
		 * Pushes a frame whose callback id is zero.
		 */
		public int push() {
			return push((short)0);
		}
		
		/**
		 * Adds a frame and returns its level, or -1 when a reconfiguration is in progress. In that
		 * case the stack is flagged and flushed instead, so frames pushed earlier end as failed.
		 * Frame objects are created only on the first use of a level and reused after pops.
		 */
		public int push(short callbackId)
		{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, 
						"push(short callbackId)", new Short(callbackId));
			int iReturnValue = -1;
			boolean safeToPush = true;
			
			// Reading the counter under the shared lock orders it against startReconfiguration; if
			// taking the lock fails, the push is treated as unsafe.
			if (synchronizeAccess) {
				try {
					lock.obtainShared();
					try {
						safeToPush = reconfigureInProcessCount == 0;
					}	
					finally {
						lock.release();
					}
				}
				catch (Throwable t) {
					if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, 
														"push(short callbackId)", t);			
					safeToPush = false;
				}
			}
			else {
				safeToPush = reconfigureInProcessCount == 0;
			}
			
			if (!safeToPush) {
				stackFlushRequired = true;
			}
			// Runs whether or not the push is allowed, so a pending flush from reconfiguration or
			// memory pressure happens before any new frame goes on.
			testForStackFlush();
			
			if (safeToPush) {
				// A successful push after a flush tells listeners that this thread's transactions
				// are consistent again.
				if (stackCorruptNotificationSent) {
					aspectManagerBoot.notifyListenersTransactionOK();
					stackCorruptNotificationSent = false;
				}
				// Post-increment: the test sees the old level, so -1 means this is the first frame
				// on an empty stack; level -1 becomes 0 here and the thread's integrity setting is
				// refreshed.
				if (currentStackLevel++ == -1) {
					// First time on stack, pick up the stack integrity setting
					validateStackIntegrityForThread = validateStackIntegrity;
				}
				
				try
				{
					// One increment can reach at most the array length, so a single doubling
					// always makes room.
					if (currentStackLevel >= contextData.length)
					{
						expandContextInfo();
					}
					
					if (contextData[currentStackLevel] == null) {
						// If the memory monitor refuses the allocation, the whole stack is flushed
						// instead, which also brings the level back to -1, so push returns -1 and
						// no frame is created.
						if (memoryMonitor != null && memoryMonitoringActive && !memoryMonitor.okToSave(3, 70L, ThreadContextStore.this)) {
							// Memory monitor thinks we're too low on storage to handle another context frame
							// Cleanest way to reclaim memory will be to flush the whole thread stack rather
							// then try to do a selective cleanup
							stackFlushRequired = true;
							stackFlush();
						} else {
						
							try {
								contextData[currentStackLevel] = new ThreadContextStackElement();
							} catch (OutOfMemoryError oome) {
								if (memoryMonitor != null) {
									memoryMonitor.notifyMemoryShortage();
								}
								stackFlushRequired = true;
								stackFlush();
								throw oome;
							}
						}
					}
						
					if (contextData[currentStackLevel] != null) {
						// Records the callback id for later matching by flushRequestsOnStackTo; at
						// MAX integrity the call stack is kept too, for warnings if this frame is
						// later force-popped.
						contextData[currentStackLevel].callbackId = callbackId;
						if (validateStackIntegrityForThread == VALIDATE_STACK_INTEGRITY_MAX) {
							contextData[currentStackLevel].stackContents = traceLogger.getStackTrace(1000, 4);
						}
					}
				}

				catch (Throwable t)
				{
					// Failures are reported but not rethrown, so callers always get a level back.
					BcmBootstrap.exceptionOccurred(getClass(), "push(short callbackId)", t);
					if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, 
											"push(short callbackId)", t);			
					
				}
				
				iReturnValue = currentStackLevel;
				// A pending clear request is honored after the new level is set, so only slots
				// above the live frames are nulled.
				if (stackClearRequired) {
					clearUnusedStackElements();
				}
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "push(short callbackId)", iReturnValue);
			return iReturnValue;
		}
		
		/**
		 * Stops the top frame's transaction with status 2 when success is false and 0 otherwise,
		 * clears the frame for reuse and returns the new level. A pop on an empty stack changes
		 * nothing and returns -1.
		 */
		public int pop(boolean success)
		{
 			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "pop()", new Boolean(success));

 			// A pending flush runs first; it empties the stack, so the test below then skips the
 			// pop.
 			testForStackFlush();
 			
			if (currentStackLevel >= 0)
			{
				try
				{
					if (currentStackLevel < contextData.length && 
						contextData[currentStackLevel] != null)
					{
							if (contextData[currentStackLevel].currentTran != null)
							{
								int armStatus = 0;
								if (success == false)
								{
									armStatus = 2;
								}
								contextData[currentStackLevel].currentTran.stop(armStatus);
								// The frame that may own the cached lowest id is going away, so
								// the cache is marked stale.
								lowestTranId = -1;
							}
							else if (contextData[currentStackLevel].turboTranId > 0)
							{
								lowestTranId = -1;
							}
						
						// Popping the parent frame ends the outer transaction, so its level and
						// remembered objects are discarded.
						if (stackLevelOfParentTransaction == currentStackLevel)
						{
							stackLevelOfParentTransaction = -1;
							rememberedObjectCache = null;
						}
						contextData[currentStackLevel].clear();
					}
				}
				catch (Throwable t)
				{
					BcmBootstrap.exceptionOccurred(getClass(), "pop()", t);
					if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, 
							"pop()", t);			
				}
				// Decrements even if stopping or clearing failed above, so pushes and pops stay
				// balanced.
				currentStackLevel--;
				if (stackClearRequired) {
					clearUnusedStackElements();
				}
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "pop()", currentStackLevel);
			return currentStackLevel;
		}
		
		/**
		 * Returns the id of the nearest transaction at or below the top frame, preferring the
		 * turbo id when a frame has both, and caches it until a pop, start or flush marks it
		 * stale. Yields 0 when no frame holds one.
		 */
		public short getLowestTransactionId()
		{
			if (lowestTranId == -1)
			{
				try
				{
					lowestTranId = 0;
					for (int i = currentStackLevel; i >= 0; i--)
					{	
						ThreadContextStackElement nextStackElement = contextData[i];
						if (nextStackElement.turboTranId > 0)
						{
							lowestTranId = nextStackElement.turboTranId;
							break;
						}
						else if (nextStackElement.currentTran != null)
						{
							lowestTranId = nextStackElement.currentTran.getTranId();
							break;
						}
					}
				}
				catch (Throwable t)
				{
					BcmBootstrap.exceptionOccurred(getClass(), "getLowestTransactionId()", t);
					if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, 
							"getLowestTransactionId()", t);			
					return 0;
				}
			}
			return lowestTranId;			
		}
		
		public boolean startTurboTransaction(short tranId, ITurboTransactionGenerator tranGenerator)
		{
			return startTurboTransaction(tranId, tranGenerator, 0);
		}
		
		/**
		 * Tags the top frame with a turbo transaction id, its generator and consumer mask; that
		 * frame becomes the parent level if no outer transaction exists yet. Returns false only
		 * when the stack is empty.
		 */
		public boolean startTurboTransaction(short tranId, ITurboTransactionGenerator tranGenerator, int consumerMask)
		{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, 
							"startTurboTransaction(short tranId, " + 
							"interestedConsumerBitString, int consumerMask)", 
							new Object[] {new Short(tranId), tranGenerator,
												new Integer(consumerMask)});
			boolean bSuccess = true;
			if (currentStackLevel >= 0)
			{
				try
				{
					ThreadContextStackElement tcse = contextData[currentStackLevel];
					
					tcse.turboTranId = tranId;
					tcse.tranGenerator = tranGenerator;
					tcse.consumerMask = consumerMask;
					
					if (stackLevelOfParentTransaction < 0)
					{
						stackLevelOfParentTransaction = currentStackLevel;
					}
					// The tagged frame is the top one, so its id is now the nearest transaction
					// id.
					lowestTranId = tranId;
					
				}
				catch (Throwable t)
				{
					BcmBootstrap.exceptionOccurred(getClass(), "startTurboTransaction(short tranId, " + 
							"interestedConsumerBitString, int consumerMask)", t);
					if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(
							LogLevel.ERROR, this, "startTurboTransaction(short tranId, " + 
							"interestedConsumerBitString, int consumerMask)", t);			
				}
			}
			else
			{
				bSuccess = false;
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
					"startTurboTransaction(short tranId, interestedConsumerBitString, int consumerMask)",
					bSuccess);
			
			return bSuccess;
		}
		
		/**
		 * Attaches a transaction to the top frame and starts it. The first transaction on the
		 * stack becomes the parent and starts without a correlator; a nested one starts with the
		 * parent wrapper's correlator, after any consumer blocking is applied.
		 */
		public void startTransaction(IArmTranWrapper transaction, 
									int[] blockedConsumers, 
									int interestedConsumerBitString)
		{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, 
					"startTransaction(IArmTranWrapper transaction, int[] " +
					"blockedConsumers, int interestedConsumerBitString)", 
					new Object[] {transaction, blockedConsumers, new Integer(interestedConsumerBitString)});
			
			if (currentStackLevel >= 0)
			{
				try
				{
					ThreadContextStackElement currentStackElement = 
						contextData[currentStackLevel];
					
					currentStackElement.currentTran = transaction;
					
						currentStackElement.interestedConsumerBitString = interestedConsumerBitString;
					
					// Pass the parent transaction's correlator if present.
					if (currentStackElement.currentTran != null)
					{
						if (stackLevelOfParentTransaction >= 0) 
						{
							// A turbo parent supplies no correlator here, so the child is started
							// on its own and blocked consumers are not applied.
							if (contextData[stackLevelOfParentTransaction].turboTranId > 0)
							{
								currentStackElement.currentTran.start();
							}
							else
							{
								Object parentCorrelator = contextData[stackLevelOfParentTransaction].currentTran.getCorrelator();
								// If this transaction should be only be processed by a
								// subset of the interested consumers, let them know
								// now.
								if (blockedConsumers != null && 
								 	blockedConsumers.length > 0)
								{
									currentStackElement.currentTran.blockForListeners(blockedConsumers);
								}
								currentStackElement.currentTran.start(parentCorrelator);
							}
						}
						else
						{
							// No parent yet: this frame becomes the parent level.
							stackLevelOfParentTransaction = currentStackLevel;
							currentStackElement.currentTran.start();
						}
					}
					
					lowestTranId = transaction.getTranId();
				}
				catch (Throwable t)
				{
					BcmBootstrap.exceptionOccurred(getClass(), "startTransaction(IArmTranWrapper transaction, " +
							"int[] blockedConsumers, int interestedConsumerBitString)", t);
					if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, 
							"startTransaction(IArmTranWrapper transaction, int[] " +
							"blockedConsumers, int interestedConsumerBitString)", t);					
				}
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
					"startTransaction(IArmTranWrapper transaction, int[] " +
					"blockedConsumers, int interestedConsumerBitString)");
		}
		
		/**
		 * Looks up the wrapper by family, transaction name and context values through the boot
		 * aspect manager, then delegates; nothing happens on an empty stack.
		 */
		public void startTransaction(String family, String tran, String[] contextValues, 
									int[] blockedConsumers, int interestedConsumerBitString)
		{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, 
					"startTransaction(String family, String tran, String[] " +
					"contextValues, int[] blockedConsumers, int interestedConsumerBitString)", 
					new Object[]{family, tran, contextValues, blockedConsumers});
			
			if (currentStackLevel >= 0)
			{
				try
				{
					IArmTranWrapper tranWrapper = 
						AspectManagerBoot.getInstance().getTransaction(family, tran, contextValues);
					
					startTransaction(tranWrapper, blockedConsumers, interestedConsumerBitString);
				}
				catch (Throwable t)
				{
					BcmBootstrap.exceptionOccurred(getClass(), "startTransaction(String family, " +
							"String tran, String[] contextValues, int[] blockedConsumers, int " +
							"interestedConsumerBitString)", t);
					if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, 
							"startTransaction(String family, String tran, String[] " +
							"contextValues, int[] blockedConsumers, int interestedConsumerBitString)", t);							
				}
			}

			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
					"startTransaction(String family, String tran, String[] " +
					"contextValues, int[] blockedConsumers, int interestedConsumerBitString)");
		}
		
		/**
		 * Does nothing when the stack is empty; otherwise writes into the top frame's own context
		 * array, which pop clears.
		 */
		public void setContextInfo(int index, Object value)
		{
			if (currentStackLevel >= 0)
			{
				contextData[currentStackLevel].setContextInfo(index, value);
			}
		}
		
		/**
		 * Returns null on an empty stack or when the top slot has no frame yet.
		 */
		public Object getContextInfo(int index)
		{
			Object returnObject = null;
			
			if (currentStackLevel >= 0 &&
				currentStackLevel < contextData.length && 
				contextData[currentStackLevel] != null)
			{
				returnObject = contextData[currentStackLevel].getContextInfo(index);	
			}
			
			return returnObject;
		}

		Throwable getException()
		{
			if (currentStackLevel >= 0)
			{
				return contextData[currentStackLevel].exception;
			}
			else
			{
				return null;
			}
		}
		
		/**
		 * Dropped when the stack is empty; otherwise kept until the frame is popped or flushed.
		 */
		public void setException(Throwable exception)
		{
			if (currentStackLevel >= 0)
			{
				contextData[currentStackLevel].exception = exception;
			}
		}
		
		/**
		 * Doubles the frame array, keeping existing frames at their levels; new slots stay null
		 * until push fills them.
		 */
		private void expandContextInfo()
		{
 			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, 
 							"expandContextInfo()");
 			
			ThreadContextStackElement[] newContextData = 
				new ThreadContextStackElement[contextData.length * 2];
			System.arraycopy(contextData, 0, newContextData, 0, contextData.length);
			contextData = newContextData;
			
 			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
 										"expandContextInfo()");
		}
		
		public int getStackLevel()
		{
			return currentStackLevel;
		}

		public int getTopTransactionStackLevel()
		{
			return stackLevelOfParentTransaction;
		}

		/**
		 * True when the top frame's interested-consumer bits share a bit with the caller's mask;
		 * for example, bits 6 and mask 2 give 6 & 2 = 2, which is greater than 0.
		 */
		boolean isThisMyTransaction(int interestedConsumer)
		{
			if (currentStackLevel >= 0)
			{
				// If there's a transaction here, check if the current bit
				// for the caller is turned on in interestedConsumers.
				if ((contextData[currentStackLevel].interestedConsumerBitString & interestedConsumer) > 0) {
					return true;
				}
				else
					return false;
			}
			return false;
		}
		
		/**
		 * Returns the wrapper held at the parent level, or null when no parent level is recorded
		 * or that frame holds no wrapper.
		 */
		IArmTranWrapper getEdgeTransaction()
		{
			IArmTranWrapper transaction = null;
			
			if (stackLevelOfParentTransaction >= 0)
			{
				transaction = contextData[stackLevelOfParentTransaction].currentTran;
			}
			
			return transaction;
		}
		
		/**
		 * Searches from the top frame down to the parent level and returns the first wrapper
		 * found, so a nested transaction hides its parent. For example, with the parent at level
		 * 1, a wrapper at level 3 and the top at level 4, level 3's wrapper is returned.
		 */
		public IArmTranWrapper getLowestTransaction()
		{
			IArmTranWrapper transaction = null;
			
			if (stackLevelOfParentTransaction >= 0)
			{
				// Start at the current stack level and work down the stack level
				// where the parent transaction is entered until a transaction is found.
				for (int i = currentStackLevel; i >= stackLevelOfParentTransaction; i--)
				{
					transaction = contextData[i].currentTran;
					if (transaction != null)
					{
						break;
					}
				}
			}
			
			return transaction;
		}
		
		/**
		 * Objects are remembered only while a parent transaction exists; WeakHashMap keys let them
		 * be collected, and the null values are unused.
		 */
		void addToRememberedObjectCache(IRememberedObject ro)
		{
 			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, 
					"addToRememberedObjectCache(IRememberedObject ro)", ro);
			
			if (stackLevelOfParentTransaction != -1)
			{
				if (rememberedObjectCache == null)
				{
					rememberedObjectCache = new WeakHashMap();
				}
				
				rememberedObjectCache.put(ro, null);
			}
			
 			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
					"addToRememberedObjectCache(IRememberedObject ro)");
		}
		
		/**
		 * Returns the map's live key-set view, or null when nothing has been remembered since the
		 * parent transaction began.
		 */
		public Collection getRememberedObjectCache()
		{
			if (rememberedObjectCache != null)
			{
				return rememberedObjectCache.keySet();
			}
			else
			{
				return null;
			}
		}
		
		/**
		 * Zero when the stack is empty or the top frame holds no turbo transaction.
		 */
		public short getTurboTransactionId()
		{
			short iReturnValue = 0;
			
			if (currentStackLevel >= 0 &&
				currentStackLevel < contextData.length &&
				contextData[currentStackLevel] != null) {
				
				iReturnValue = contextData[currentStackLevel].turboTranId;	
			}
			
			return iReturnValue;
		}

		/**
		 * Unwinds every frame on this thread: listeners hear of the corruption once, wrappers are
		 * stopped with status 2, turbo transactions are reported failed to their generator, and
		 * each frame is cleared. All transaction bookkeeping is then reset and the flush flag
		 * dropped, so the next push starts from an empty stack.
		 */
		void stackFlush() {
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, 
											"stackFlush()");
			
			if (!stackFlushInProgress) {
				stackFlushInProgress = true;
				if (currentStackLevel >= 0) {
					// Sent once per corruption; push sends the matching OK later and resets the
					// flag.
					if (!stackCorruptNotificationSent) {
						aspectManagerBoot.notifyListenersTransactionCorrupt();
						stackCorruptNotificationSent = true;
					}
					while (currentStackLevel >= 0) {
						ThreadContextStackElement tcse = contextData[currentStackLevel];
						if (tcse != null) {
							if (tcse.currentTran != null) {
								tcse.currentTran.stop(2);
							} else if (tcse.turboTranId > 0 && tcse.tranGenerator != null) {
								tcse.tranGenerator.turboTransactionFailed(tcse.turboTranId, this);
							}
							tcse.clear();
						}
						currentStackLevel--;
					}
				}
				lowestTranId = -1;
				stackLevelOfParentTransaction = -1;
				rememberedObjectCache = null;
				stackFlushInProgress = false;
				stackFlushRequired = false;
				if (stackClearRequired) {
					clearUnusedStackElements();
				}
				if (traceEnabled) 
					traceLogger.log(LogLevel.DEBUG_MAX, this, "stackFlush()", 
						"Stack flush completed for ThreadContext " + toString());
			}
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
					"stackFlush()");
		}
		
		/**
		 * Cheap test of the volatile flag, called at the start of push, pop and
		 * getContextForCurrentThread.
		 */
		void testForStackFlush() {
			if (stackFlushRequired) {
				stackFlush();
			}
		}
		
		/**
		 * Stamps the top frame with the wall-clock time in milliseconds; ignored on an empty
		 * stack.
		 */
		public void saveTurboTransactionStartTime()
		{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, 
					"saveTurboTransactionStartTime()");
			
			if (currentStackLevel >= 0 &&
				currentStackLevel < contextData.length && 
				contextData[currentStackLevel] != null) {
				
				contextData[currentStackLevel].turboTransactionStartTime
					= System.currentTimeMillis();
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
							"saveTurboTransactionStartTime()");
			
		}
		
		public long getTurboTransactionStartTime()
		{
			if (currentStackLevel >= 0 &&
				currentStackLevel < contextData.length && 
				contextData[currentStackLevel] != null) {
				
				return contextData[currentStackLevel].turboTransactionStartTime;
			}
			
			return 0;
		}
		
		/**
		 * Reads from the thread-wide array; returns null when nothing was set or the index is past
		 * its end.
		 */
		public Object getStaticContextInfo(int index)
		{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,
					"getStaticContextInfo(int index)", new Integer(index));
			
			Object returnObject = null;
			
			if (staticContext != null)
			{
				try
				{
					returnObject = staticContext[index];
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
				}
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
									"getStaticContextInfo(int index)",
									returnObject);
			
			return returnObject;
		}
		
		/**
		 * Same growth rule as the frame-level setter: five slots at first, then index*2 slots when
		 * an index does not fit.
		 */
		public void setStaticContextInfo(int index, Object value)
		{
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,
						"setStaticContextInfo(int index, Object value)", 
						new Integer(index), value);
			
			if (staticContext == null)
			{
				staticContext = new Object[DEFAULT_CONTEXT_ARRAY_SIZE];
			}
			
			while (true)
			{
				try
				{
					staticContext[index] = value;
					break;
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					Object[] newContextData = new Object[index * 2];
					System.arraycopy(staticContext, 0, newContextData, 0, 
														staticContext.length);
					staticContext = newContextData;
				}
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
						"setStaticContextInfo(int index, Object value)");
		}
		
		public int getTurboConsumerMask()
		{
			int iReturnValue = 0;
			
			if (currentStackLevel >= 0 &&
				currentStackLevel < contextData.length && 
				contextData[currentStackLevel] != null) {
				
				iReturnValue = contextData[currentStackLevel].consumerMask;
			}
			
			return iReturnValue;
		}
		
		/**
		 * Sums object counts over frames chosen by severity: 0 takes every allocated frame, 1
		 * takes the top frame and the slots above it, 3 takes the frames below the top; any other
		 * severity gives 0. For example, with the top at level 2 in a 10-slot array, severity 1
		 * counts non-null slots 2 to 9 and severity 3 counts slots 0 and 1.
		 */
		int getNumberOfObjects(int severity) {
			int iReturn = 0;
			if ((severity == 0 ||
					severity == 1 ||
					severity == 3) &&
					contextData != null) {
				for (int i=0; i<contextData.length; i++) {
					ThreadContextStackElement tcse = contextData[i];
					if (tcse != null && 
							(severity == 0 ||
								(severity == 1 && i >= currentStackLevel) ||
								(severity == 3 && i < currentStackLevel))) {
						iReturn += tcse.getNumberOfObjects();
					}
				}
			}
			return iReturn;
		}

		/**
		 * Byte counterpart of getNumberOfObjects(int), with the same frame selection by severity.
		 */
		long getSize(int severity) {
			long lReturn = 0;
			if ((severity == 0 ||
					severity == 1 ||
					severity == 3) &&
					contextData != null) {
				for (int i=0; i<contextData.length; i++) {
					ThreadContextStackElement tcse = contextData[i];
					if (tcse != null && 
							(severity == 0 ||
								(severity == 1 && i >= currentStackLevel) ||
								(severity == 3 && i < currentStackLevel))) {
						lReturn += tcse.getSize();
					}
				}
			}
			return lReturn;
		}

		/**
		 * Nulls every slot above the top frame so cleared frames can be collected, then resets the
		 * request; later pushes at those levels allocate fresh frames.
		 */
		private void clearUnusedStackElements() {
			if (stackClearRequired) {
				for (int i=currentStackLevel + 1; i < contextData.length; i++) {
					contextData[i] = null;
				}
				stackClearRequired = false;
			}
		}
		
		/**
		 * Uses the defaults: warn when the callback id is not found, and follow the thread's
		 * integrity setting.
		 */
		public boolean flushRequestsOnStackTo(short callbackId) {
			return flushRequestsOnStackTo(callbackId, true, false);
		}
		
		/**
		 * Pops frames pushed above the one carrying callbackId, treating them as missed pops. With
		 * integrity checking off and forceCheck false it does nothing and returns true. A
		 * callbackId of 0 flushes the whole stack. A nonzero id that is not on the stack is
		 * logged, nothing is popped, and false is returned.
		 */
		public boolean flushRequestsOnStackTo(short callbackId, boolean warnIfNotFound, boolean forceCheck) {
			if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, 
						"flushRequestsOnStackTo(short callbackId)", 
						new Object[] { new Short(callbackId), new Boolean(warnIfNotFound), new Boolean(forceCheck) });
			
			boolean bReturn = false;

			if (validateStackIntegrityForThread == VALIDATE_STACK_INTEGRITY_FALSE && !forceCheck) {
				bReturn = true;
			} else {
				try {
					// Searches from the top down, so the nearest matching frame wins when an id
					// repeats; ids 5, 9, 5 at levels 0 to 2 with the top at 2 match level 2, and
					// nothing is popped.
					int stackLevelMatchingSearchId = currentStackLevel;
					if (callbackId != 0) {
						for (int i=currentStackLevel; i >= 0; i--) {
							ThreadContextStackElement tcse = contextData[i];
							if (tcse.callbackId == callbackId) {
								stackLevelMatchingSearchId = i;
								bReturn = true;
								break;
							}
						}
					} else {
						stackLevelMatchingSearchId = -1;
						bReturn = true;
					}
					if (!bReturn) {
						// Log level for a missing id: WARN when warnIfNotFound is set, otherwise
						// DEBUG_MIN.
						LogLevel ll = LogLevel.DEBUG_MIN;
						if (warnIfNotFound) {
							ll = LogLevel.WARN;
						}
						if (traceLogger.isLogging(ll)) {
							traceLogger.log(ll, this, "flushRequestsOnStackTo(short callbackId)", 
								"Unable to locate ThreadContextStackElement for callbackId " + Short.toString(callbackId) +
								" in thread " + this.toString());
							if (validateStackIntegrityForThread == VALIDATE_STACK_INTEGRITY_MAX) {
								traceLogger.log(ll, this, "flushRequestsOnStackTo(short callbackId)", 
										"Current stack contents:\n" + traceLogger.getStackTrace(1000, 4));
								traceLogger.log(ll, this, "flushRequestsOnStackTo(short callbackId)", 
										"Current ThreadContext: " + this.toString());
							}
						}
					} else {
						flushTo(stackLevelMatchingSearchId);
					}
				} catch (Throwable t) {
					if (traceLogger.isLogging(LogLevel.ERROR)) 
						traceLogger.exception(LogLevel.ERROR, this,
									"flushRequestsOnStackTo(short callbackId)", t);
				}
			}
			
			if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
						"flushRequestsOnStackTo(short callbackId)",
						bReturn);
			return bReturn;
		}
		
		/**
		 * Pops frames as failed until the top level equals index; nothing happens when the top is
		 * already at or below index. Turbo transactions are reported failed to their generator
		 * before each pop, since pop itself only stops wrappers. For example, top 4 and index 1
		 * pop levels 4, 3 and 2.
		 */
		private void flushTo(int index) {
			if (currentStackLevel > index) {
				if (traceLogger.isLogging(LogLevel.WARN)) {
					traceLogger.log(LogLevel.WARN, this, "flushTo(int index)", 
										"Entries must be flushed from stack");
					if (validateStackIntegrityForThread == VALIDATE_STACK_INTEGRITY_MAX) {
						traceLogger.log(LogLevel.WARN, this, "flushTo(int index)", 
								"Current stack contents:\n" +
								traceLogger.getStackTrace(1000, 4));
					}
					traceLogger.log(LogLevel.WARN, this, "flushTo(int index)", 
							"Current ThreadContext: " + this.toString());
				}
				do {
					ThreadContextStackElement tcse = contextData[currentStackLevel];
					if (traceLogger.isLogging(LogLevel.WARN)) {
						traceLogger.log(LogLevel.WARN, this, "flushTo(int index)", 
								"Popping ThreadContextStackElement " + tcse.toString() +
								" off the ThreadContext stack for thread " +
								Thread.currentThread().getName() +
								" at stack depth " + 
								Integer.toString(currentStackLevel) +
								" because of prior missing pop()");
						if (tcse.stackContents != null) {
							traceLogger.log(LogLevel.WARN, this, "flushTo(int index)", 
									"Stack contents at time of push:\n" + tcse.stackContents);
						}
					}
					if (tcse.turboTranId != 0 && tcse.tranGenerator != null) {
						tcse.tranGenerator.turboTransactionFailed(tcse.turboTranId, this);
					}
					pop(false);
				} while (currentStackLevel > index);
			}
		}
		
	}
	
	/**
	 * View of one frame for the stack iterator; the frame object is captured at construction, so a
	 * later pop and reuse of that level changes what this view reports.
	 */
	private static class StackLevelImpl implements IThreadContextStore.IThreadStackLevel {
		private int stackLevel;
		private ThreadContextStackElement stackElement;
		private ThreadContext tc;
		
		StackLevelImpl(int stackLevel, ThreadContext tc)
		{
			this.stackLevel = stackLevel;
			this.tc = tc;
			stackElement = tc.contextData[stackLevel];
		}
		
		public boolean isTranDefined() {
			if (stackElement.currentTran != null) {
				return true;
			} else {
				return false;
			}
		}
		
		public IArmTranWrapper getTranDef() {
			return stackElement.currentTran;
		}
		
		/**
		 * Compares against the context's current parent level, not a value captured at
		 * construction.
		 */
		public boolean isEdgeTransaction() {
			if (stackLevel == tc.stackLevelOfParentTransaction)
				return true;
			else return false;
		}
		
		public int getStackLevel() {
			return stackLevel;
		}
		
		public Object getContextInfo(int index) {
			return stackElement.getContextInfo(index);
		}
		
		public short getTurboTranId() {
			return stackElement.turboTranId;
		}
	
	}
	
	/**
	 * Walks frames from the top down to level 0 without copying; the starting level is read once
	 * at construction. next returns null instead of throwing once exhausted, and remove is
	 * unsupported.
	 */
	private static class ThreadStackIterator implements Iterator {
		private ThreadContext tc;
		int currentStackLevel;
		
		ThreadStackIterator(ThreadContext tc)
		{
			this.tc = tc;
			currentStackLevel = tc.currentStackLevel;
		}

		public boolean hasNext() {
			if (currentStackLevel >= 0) {
				return true;
			} else {
				return false;
			}
		}

		public Object next() {
			Object returnObject = null;
			if (currentStackLevel >= 0) {
				// Post-decrement: the view gets the current level and the cursor moves down one.
				returnObject = new StackLevelImpl(currentStackLevel--, tc);
			} else {
				returnObject = null;
			}
			return returnObject;
		}

		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException();			
		}
	}
	
	/**
	 * Report handed to the memory monitor; each call recomputes totals across all threads instead
	 * of returning a stored snapshot.
	 */
	private class MemoryData implements IMemoryData {
		MemoryData() {}
		
		public int getNumberOfObjects() {
			return ThreadContextStore.this.getTotalNumberOfObjects();
		}
		
		public int getNumberOfObjects(int severity) {
			int iReturn = 0;
			iReturn = ThreadContextStore.this.getNumberOfObjects(severity);
			return iReturn;
		}
		
		public long getTotalBytesConsumed() {
			return ThreadContextStore.this.getTotalBytesConsumed();
		}
		
		public long getTotalBytesConsumed(int severity) {
			long lReturn = 0;
			lReturn = ThreadContextStore.this.getTotalBytesConsumed(severity);
			return lReturn;
		}

		/**
		 * No extra properties are reported.
		 */
		public Properties getAdditionalData() {
			return null;
		}
	}
	
	/**
	 * Shared by every frame's memory counting.
	 */
	static MemoryCounter.IObjectFilter objectFilter = new StackElementMemoryCounterFilter();
	
	// Cached class lookups
	static Class threadContextStoreClass;
	/**
	 * Cached Class.forName results, filled on first lookup so later lookups skip the reflection
	 * call.
	 */
	static Class memoryMonitorClass;
	
	/**
	 * Service found at construction; null when none is provided, in which case push skips its
	 * allocation check.
	 */
	IMemoryMonitor memoryMonitor;
	/**
	 * Set by startCollection and stopCollection; while false, push skips the okToSave check,
	 * getMemoryData returns null and both reduceMemoryUsed methods do nothing.
	 */
	boolean memoryMonitoringActive;
	/**
	 * Set by setCollectionLevel; below 2 it limits frame memory traversal to depth 2 instead of 5.
	 */
	int memoryMonitoringLevel;
	/**
	 * Weak references from WeakReferenceMonitor to every ThreadContext created, so cross-thread
	 * scans do not keep contexts of ended threads alive; entries are removed in objectDeleted.
	 */
	private ArrayList allThreadContexts;
	/**
	 * Held shared while allThreadContexts is scanned and exclusively while entries are added or
	 * removed.
	 */
	private Lock allThreadContextsLock;

	/**
	 * Obtains the trace logger with a callback that refreshes traceEnabled once the logger is
	 * ready, waits briefly for it, registers the class, and reads the two system properties.
	 */
	static
	{
		traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, 
			new ITraceLoggerInitNotifyRecipient()
			{
				public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
					Class c = threadContextStoreClass;
					if (c == null) {
						try {
							c = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore");
						}
						catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						threadContextStoreClass = c;
					}
					// Writes traceEnabled under the class monitor, the same monitor the
					// synchronized static getInstanceSync holds.
					synchronized (c)
					{
						traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
					}
				}
			});
		// Waits a bounded time for the logger to finish initializing before the rest of the class
		// setup continues.
		traceLogger.waitForLogToInitialize(100);

		Class c = threadContextStoreClass;
		if (c == null) {
			try {
				c = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			threadContextStoreClass = c;
		}
		BcmBootstrap.registerProductClass(c);
		
		// Boolean.getBoolean is true only when the property equals "true", ignoring case.
		synchronizeAccess = Boolean.getBoolean(SYNCHRONIZE_THREAD_ACCESS_PROP_NAME);
		String sValidateStackIntegrity =
			System.getProperty(VALIDATE_STACK_INTEGRITY_PROP_NAME);
		// Any value other than true or max in any case, or no property at all, leaves checking
		// off.
		validateStackIntegrity = VALIDATE_STACK_INTEGRITY_FALSE;
		if (sValidateStackIntegrity != null) {
			if (sValidateStackIntegrity.equalsIgnoreCase("true")) {
				validateStackIntegrity = VALIDATE_STACK_INTEGRITY_TRUE;
			} else if (sValidateStackIntegrity.equalsIgnoreCase("max")) {
				validateStackIntegrity = VALIDATE_STACK_INTEGRITY_MAX;
			}
		}
	}
	
	/**
	 * Package-private and normally reached through getInstance. Registers the store with the
	 * memory monitor service when one is provided, which lets the monitor call the IMemoryModule
	 * methods below.
	 */
	ThreadContextStore()
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.entry(LogLevel.DEBUG_MID, this, 
												"ThreadContextStore()");
		
		lock = new Lock("ThreadContextStore");
		threadContext = new ThreadLocal();
		aspectManagerBoot = AspectManagerBoot.getInstance();
		allThreadContexts = new ArrayList();
		allThreadContextsLock = new Lock("ThreadContextStore allThreadContexts");

		BcmBootstrap bcmBootstrap = BcmBootstrap.getBcmBootstrap();
		Class c = memoryMonitorClass;
		if (c == null) {
			try {
				c = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryMonitor");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			memoryMonitorClass = c;
		}
		memoryMonitor = (IMemoryMonitor)bcmBootstrap.obtainServiceProvider(c.getName());		
		if (memoryMonitor != null) {
			memoryMonitor.registerModule(this);
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) traceLogger.log(
				LogLevel.DEBUG_MIN, this, "ThreadContextStore()", 
				"ThreadContextStore is registered with Memory Monitor");
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.exit(LogLevel.DEBUG_MID, this, 
											"ThreadContextStore()");
	}

	/**
	 * Lazy singleton with double checking: the volatile field is read without a lock, and only a
	 * null result enters the synchronized method, which checks again before constructing.
	 */
	public static ThreadContextStore getInstance()
	{
		if (instance == null)
		{
			instance = getInstanceSync();
		}
		return instance;
	}
	
	private synchronized static ThreadContextStore getInstanceSync()
	{
		if (instance == null)
		{
			instance = new ThreadContextStore();
		}
		return instance;
	}
	
	/**
	 * Delegates to the calling thread's context and does nothing for a thread that has never
	 * pushed. The trace path joins context values with ';', printing null entries as null.
	 */
	public void startTransaction(String family, String tran, String[] contextValues, 
							int[] blockedConsumers, int interestedConsumerBitString)
	{
		if (traceEnabled) {
			StringBuffer sbContextValues = new StringBuffer();
			for (int i=0; i<contextValues.length; i++) {
				if (i>0) sbContextValues.append(';');
				if (contextValues[i] != null) {
					sbContextValues.append(contextValues[i]);
				} else {
					sbContextValues.append("null");
				}
			}
			traceLogger.entry(LogLevel.DEBUG_MAX, this, 
				"startTransaction(String family, String tran, String[] contextValues, "
				+ "int[] blockedConsumers, int interestedConsumerBitString)",
				new Object[] {family, tran, 
					sbContextValues.toString(), blockedConsumers, 
					new Integer(interestedConsumerBitString)});
		}
		
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			tc.startTransaction(family, tran, contextValues, blockedConsumers, interestedConsumerBitString);
		}
		if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
			"startTransaction(String family, String tran, String[] contextValues, "
			+ "int[] blockedConsumers, int interestedConsumerBitString)");		
	}
	
	public void setContextInfo(int index, Object value)
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			tc.setContextInfo(index, value);
		}		
	}
	
	public Object getContextInfo(int index)
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			return tc.getContextInfo(index);	
		}
		
		return null;
	}

	public Throwable getException()
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			return tc.getException();	
		}
		
		return null;
	}
	
	public void setException(Throwable exception)
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			tc.setException(exception);
		}
	}
	
	/**
	 * Creates the thread's context on its first push, then delegates; the level returned by
	 * ThreadContext.push is discarded.
	 */
	public void push()
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc == null)
		{
			tc = createThreadContext();
		}
			
		tc.push();		
	}
	
	public void push(short callbackId)
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc == null)
		{
			tc = createThreadContext();
		}
			
		tc.push(callbackId);		
	}
	
	/**
	 * Like push, but hands back the context so callers can keep using it without another
	 * ThreadLocal lookup.
	 */
	public IPerThreadContext pushReturningCurrentThread()
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc == null)
		{
			tc = createThreadContext();
		}
			
		tc.push();	
		
		return tc;
	}
	
	public IPerThreadContext pushReturningCurrentThread(short callbackId)
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc == null)
		{
			tc = createThreadContext();
		}
			
		tc.push(callbackId);	
		
		return tc;
	}
	
	/**
	 * Pops as a success; does nothing on a thread with no context.
	 */
	public void pop()
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			tc.pop(true);
		}
	}
	
	public void pop(boolean success)
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			tc.pop(success);
		}	
	}
	
	/**
	 * Gives -1 both for a thread with no context and for an empty stack.
	 */
	public int getCurrentStackDepth()
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			return tc.getStackLevel();
		}
		
		return -1;
	}
	
	public int getTopTransactionStackDepth()
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			return tc.getTopTransactionStackLevel();
		}
		
		return -1;		
	}
	
	public boolean isThisMyTransaction(int interestedConsumer)
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			return tc.isThisMyTransaction(interestedConsumer);
		}
		return false;
	}
	
	public IArmTranWrapper getLowestTransaction()
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			return tc.getLowestTransaction();
		}
		
		return null;
	}
	
	public IArmTranWrapper getEdgeTransaction()
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			return tc.getEdgeTransaction();
		}
		
		return null;		
	}
	
	/**
	 * Id of the wrapper found by getLowestTransaction, so turbo ids are not considered here,
	 * unlike ThreadContext.getLowestTransactionId; -1 when no wrapper is found.
	 */
	public short getLowestTransactionId()
	{
		IArmTranWrapper tran = getLowestTransaction();
		
		if (tran != null)
		{
			return tran.getTranId();
		}
		
		return -1;
	}
	
	/**
	 * Duration from the same wrapper lookup; -1 when no wrapper is found.
	 */
	public long getCurrentTransactionDuration()
	{
		IArmTranWrapper tran = getLowestTransaction();
		
		if (tran != null)
		{
			return tran.getTranDuration();
		}
		
		return -1;		
	}
	
	public void addToRememberedObjectCache(IRememberedObject ro)
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			tc.addToRememberedObjectCache(ro);
		}
	}
	
	public Collection getRememberedObjectCache()
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			return tc.getRememberedObjectCache();
		}
		
		return null;		
	}
	
	/**
	 * Null for a thread with no context; otherwise an iterator over the thread's stack as it
	 * stands.
	 */
	public Iterator getStackIterator()
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			return new ThreadStackIterator(tc);
		}
		
		return null;		
	}
	
	/**
	 * Creates the context if needed and applies any pending flush before returning it, so callers
	 * start from a consistent stack.
	 */
	public IPerThreadContext getContextForCurrentThread()
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		if (tc == null) {
			tc = createThreadContext();
		}
		if (tc != null) tc.testForStackFlush();
		return tc;
	}
	
	public void startTransaction(IArmTranWrapper transaction, 
			int[] blockedConsumers, int interestedConsumerBitString)
	{		
		if (traceEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, 
				"startTransaction(IArmTranWrapper transaction, " +
				"int[] blockedConsumers, int interestedConsumerBitString)",
				new Object[] {transaction, blockedConsumers, new Integer(interestedConsumerBitString)});
		
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			tc.startTransaction(transaction, blockedConsumers, interestedConsumerBitString);
		}
		
		if (traceEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, 
				"startTransaction(IArmTranWrapper transaction, " +
				"int[] blockedConsumers, int interestedConsumerBitString)");			
	}
	
	/**
	 * Uses a consumer mask of 0; returns false for a thread with no context.
	 */
	public boolean startTurboTransaction(short tranId, ITurboTransactionGenerator tranGenerator)
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			return tc.startTurboTransaction(tranId, tranGenerator);
		}
		
		return false;
	}

	/**
	 * Increments the in-progress count under the exclusive lock; the first of overlapping
	 * reconfigurations flags every live context for a stack flush. Until the count returns to
	 * zero, pushes on every thread are refused and flush instead.
	 */
	public void startReconfiguration() {
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) traceLogger.entry(
				LogLevel.DEBUG_MIN, this, "startReconfiguration()");

		try {
			lock.obtainExclusive();
			try {
				reconfigureInProcessCount++;
				// Nested calls only raise the count; the contexts were already flagged by the
				// first one.
				if (reconfigureInProcessCount == 1) {
					allThreadContextsLock.obtainShared();
					try {
						Iterator iter = allThreadContexts.iterator();
						while (iter.hasNext()) {
							WeakReference wr = (WeakReference) iter.next();
							ThreadContext tc = (ThreadContext) wr.get();
							if (tc != null) {
								tc.stackFlushRequired = true;
								if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) 
									traceLogger.log(
											LogLevel.DEBUG_MIN, 
											this, 
											"startReconfiguration()", 
											"ThreadContext " + 
											tc.toString() +
											" will require stack flush");
							}
						}

					}
					finally {
						allThreadContextsLock.release();
					}
				}
			}
			finally {
				lock.release();
			}
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.DEBUG_MIN, this,
						"startReconfiguration()", t);
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) traceLogger.exit(
				LogLevel.DEBUG_MIN, this, "startReconfiguration()");

	}
	
	/**
	 * Decrements the count; each call must pair with one startReconfiguration, because pushes stay
	 * refused while the count is above zero.
	 */
	public synchronized void reconfigurationFinished() {
		
		try {
			lock.obtainExclusive();
			try {
				reconfigureInProcessCount--;
			}
			finally {
				lock.release();
			}
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.DEBUG_MIN, this,
						"reconfigurationFinished()", t);
			}
		}
	}
	
	/**
	 * Binds a new context to the calling thread, then registers it with the weak reference monitor
	 * so objectDeleted is called once it is collected. If registration fails, the failure is
	 * logged and the context is still returned, but reconfiguration and memory scans will not see
	 * it.
	 */
	private ThreadContext createThreadContext() {
		ThreadContext tc = new ThreadContext();
		
		threadContext.set(tc);
		
		try {
			allThreadContextsLock.obtainExclusive();
			try {
				WeakReferenceMonitor refMon = WeakReferenceMonitor.getInstance();
				WeakReferenceMonitor.Ref ref = refMon.monitor(tc, this);
				allThreadContexts.add(ref);
			}
			finally {
				allThreadContextsLock.release();
			}
		}
		catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.DEBUG_MIN, this, 
						"createThreadContext()", t);
			}
		}
		
		return tc;
	}
	
	/**
	 * Callback from the weak reference monitor after a context is collected; removes the matching
	 * Ref that createThreadContext added to the list.
	 */
	public void objectDeleted(WeakReferenceMonitor.Ref ref, Object associatedObject) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) 
			traceLogger.entry(LogLevel.DEBUG_MIN, this,
				"objectDeleted(WeakReferenceMonitor.Ref ref, Object associatedObject)", ref, associatedObject);
		
		try {
			allThreadContextsLock.obtainExclusive();
			try {
				allThreadContexts.remove(ref);
			}
			finally {
				allThreadContextsLock.release();
			}
		}
		catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this, "objectDeleted(WeakReferenceMonitor.Ref ref, Object associatedObject)", t);
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) 
			traceLogger.exit(LogLevel.DEBUG_MIN, this,
				"objectDeleted(WeakReferenceMonitor.Ref ref, Object associatedObject)");
		
	}

	public String getName() {
		return "ThreadContextStore";
	}

	public boolean initialize() {
		return true;
	}

	/**
	 * Turns collection on; see memoryMonitoringActive for what depends on it.
	 */
	public boolean startCollection() {
		memoryMonitoringActive = true;
		return true;
	}

	public boolean isActive() {
		return memoryMonitoringActive;
	}

	public boolean stopCollection() {
		memoryMonitoringActive = false;
		return true;
	}

	public boolean setCollectionLevel(int level) {
		memoryMonitoringLevel = level;
		return true;
	}

	public int getCollectionLevel() {
		return memoryMonitoringLevel;
	}

	/**
	 * Builds a new MemoryData on each call; null while collection is off.
	 */
	public IMemoryData getMemoryData() {
		if (memoryMonitoringActive)
			return new MemoryData();
		else return null;
	}

	/**
	 * Handles severities 1 and 3 only, and only while collection is active. It frees nothing
	 * itself: severity 1 asks each thread to null unused frames above its top, severity 3 also
	 * asks for a full stack flush, each done by the owning thread at its next push or pop. Returns
	 * true once every context was flagged.
	 */
	public boolean reduceMemoryUsed(int severityLevel) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.entry(
									LogLevel.DEBUG_MID, this, "reduceMemoryUsed(int severityLevel)", new Integer(severityLevel));
		boolean bReturn = false;
		if (memoryMonitoringActive && (severityLevel == 1 || severityLevel == 3)) {
			try {
				allThreadContextsLock.obtainShared();
				try {
					Iterator iter = allThreadContexts.iterator();
					while (iter.hasNext()) {
						WeakReference wr = (WeakReference) iter.next();
						ThreadContext tc = (ThreadContext) wr.get();
						if (tc != null) {
							if (severityLevel == 1) {
								// Unused stack elements only; set flag requiring
								// stack purge at next safe point
								tc.stackClearRequired = true;
							} else {
								if (severityLevel == 3) {
									// Flush entire stack
									tc.stackClearRequired = true;
									tc.stackFlushRequired = true;
								}
							}
						}
					}
					bReturn = true;
				}
				finally {
					allThreadContextsLock.release();
				}
			}
			catch (Throwable t) {
				if (traceLogger.isLogging(LogLevel.ERROR)) 
					traceLogger.exception(LogLevel.ERROR, this, "reduceMemoryUsed(int severityLevel)", t);				
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.exit(
									LogLevel.DEBUG_MID, this, "reduceMemoryUsed(int severityLevel)", bReturn);

		return bReturn;
	}
	
	/**
	 * Flags threads one by one until the estimated use for the severity drops to the retained
	 * share. For example, 1000 bytes at percent 30 give a target of 1000*70/100 = 700, and threads
	 * are flagged, subtracting each one's size, until the running total is 700 or less. Percent 0
	 * does nothing, and percent 100 flags every thread.
	 */
	public boolean reduceMemoryUsed(int severityLevel, int percent) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.entry(
									LogLevel.DEBUG_MID, this, "reduceMemoryUsed(int severityLevel, int percent)", 
									new Integer(severityLevel), new Integer(percent));
		boolean bReturn = false;
		if (memoryMonitoringActive && (severityLevel == 1 || severityLevel == 3)) {
			int percentToRetain = 100 - percent;
			if (percentToRetain != 100) {
				if (percentToRetain == 0) {
					// Special case
					bReturn = reduceMemoryUsed(severityLevel);
				} else {
					try {
						allThreadContextsLock.obtainShared();
						try {
							// The total is measured before any flag is set; the flagged work
							// happens later on each thread, so the logged reduced figure is a
							// projection, not measured use.
							long currentUse = getTotalBytesConsumed(severityLevel);
							long originalUse = currentUse;
							long target = currentUse * percentToRetain / 100;
							Iterator iter = allThreadContexts.iterator();
							while (iter.hasNext() && currentUse > target) {
								WeakReference wr = (WeakReference) iter.next();
								ThreadContext tc = (ThreadContext) wr.get();
								if (tc != null) {
									currentUse -= tc.getSize(severityLevel);
									if (severityLevel == 1) {
										// Unused stack elements only; set flag requiring
										// stack purge at next safe point
										tc.stackClearRequired = true;
									} else {
										if (severityLevel == 3) {
											// Flush entire stack
											tc.stackClearRequired = true;
											tc.stackFlushRequired = true;
										}
									}
								}
							}
							if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) 
								traceLogger.log(LogLevel.DEBUG_MIN, this, 
									"reduceMemoryUsed(int severityLevel, int percent)", 
									"reduceMemoryUsed(int severityLevel, int percent) method has reduced usage for severity "
									 + Integer.toString(severityLevel) + " memory from " + Long.toString(originalUse) + " bytes to "
									 + Long.toString(currentUse) + " bytes");
							bReturn = true;
						}
						finally {
							allThreadContextsLock.release();
						}
					}
					catch (Throwable t) {
						if (traceLogger.isLogging(LogLevel.ERROR)) 
							traceLogger.exception(LogLevel.ERROR, this, "reduceMemoryUsed(int severityLevel, int percent)", t);				
					}
				}
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.exit(
									LogLevel.DEBUG_MID, this, "reduceMemoryUsed(int severityLevel, int percent)", 
									bReturn);
		return bReturn;
	}

	/**
	 * Sums severity 0 counts, that is every allocated frame, across all live contexts; an error is
	 * logged and the partial total returned.
	 */
	int getTotalNumberOfObjects() {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.entry(
									LogLevel.DEBUG_MID, this, "getTotalNumberOfObjects()");

		int iReturn = 0;
		try {
			allThreadContextsLock.obtainShared();
			try {
				Iterator iter = allThreadContexts.iterator();
				while (iter.hasNext()) {
					WeakReference wr = (WeakReference) iter.next();
					ThreadContext tc = (ThreadContext) wr.get();
					if (tc != null) {
						iReturn += tc.getNumberOfObjects(0);
					}
				}
			}
			finally {
				allThreadContextsLock.release();
			}
		}
		catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) 
				traceLogger.exception(LogLevel.ERROR, this, "getTotalNumberOfObjects()", t);				
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.exit(
				LogLevel.DEBUG_MID, this, "getTotalNumberOfObjects()", iReturn);
		return iReturn;
	}

	/**
	 * Only severities 1 and 3 are summed; any other severity returns 0.
	 */
	int getNumberOfObjects(int severity) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.entry(
									LogLevel.DEBUG_MID, this, "getNumberOfObjects(int severity)", new Integer(severity));
		int iReturn = 0;
		if (severity == 1 ||
				severity == 3) {
			try {
				allThreadContextsLock.obtainShared();
				try {
					Iterator iter = allThreadContexts.iterator();
					while (iter.hasNext()) {
						WeakReference wr = (WeakReference) iter.next();
						ThreadContext tc = (ThreadContext) wr.get();
						if (tc != null) {
							iReturn += tc.getNumberOfObjects(severity);
						}
					}
				}
				finally {
					allThreadContextsLock.release();
				}
			}
			catch (Throwable t) {
				if (traceLogger.isLogging(LogLevel.ERROR)) 
					traceLogger.exception(LogLevel.ERROR, this, "getNumberOfObjects(int severity)", t);				
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.exit(
				LogLevel.DEBUG_MID, this, "getNumberOfObjects(int severity)", iReturn);
		return iReturn;
	}

	/**
	 * Byte total over all allocated frames of all live contexts.
	 */
	long getTotalBytesConsumed() {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.entry(
									LogLevel.DEBUG_MID, this, "getTotalNumberOfObjects()");

		long lReturn = 0;
		try {
			allThreadContextsLock.obtainShared();
			try {
				Iterator iter = allThreadContexts.iterator();
				while (iter.hasNext()) {
					WeakReference wr = (WeakReference) iter.next();
					ThreadContext tc = (ThreadContext) wr.get();
					if (tc != null) {
						lReturn += tc.getSize(0);
					}
				}
			}
			finally {
				allThreadContextsLock.release();
			}
		}
		catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) 
				traceLogger.exception(LogLevel.ERROR, this, "getTotalNumberOfObjects()", t);				
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.exit(
				LogLevel.DEBUG_MID, this, "getTotalNumberOfObjects()", lReturn);
		return lReturn;
	}
	
	/**
	 * Byte total for severity 1 or 3 across contexts, 0 for any other severity; serves as the
	 * starting estimate in reduceMemoryUsed(int, int).
	 */
	long getTotalBytesConsumed(int severity) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.entry(
									LogLevel.DEBUG_MID, this, "getTotalBytesConsumed(int severity)", new Integer(severity));
		
		long lReturn = 0;
		if (severity == 1 || severity == 3) {
			try {
				allThreadContextsLock.obtainShared();
				try {
					Iterator iter = allThreadContexts.iterator();
					while (iter.hasNext()) {
						WeakReference wr = (WeakReference) iter.next();
						ThreadContext tc = (ThreadContext) wr.get();
						if (tc != null) {
							lReturn += tc.getSize(severity);
						}
					}
				}
				finally {
					allThreadContextsLock.release();
				}
			}
			catch (Throwable t) {
				if (traceLogger.isLogging(LogLevel.ERROR)) 
					traceLogger.exception(LogLevel.ERROR, this, "getTotalBytesConsumed(int severity)", t);				
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) traceLogger.exit(
									LogLevel.DEBUG_MID, this, "getTotalBytesConsumed(int severity)", lReturn);
		return lReturn;
	}
	
	public Object getStaticContextInfo(int index)
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			return tc.getStaticContextInfo(index);	
		}
		
		return null;
	}
	
	/**
	 * Unlike the frame-level setters, this creates the context when it is missing, logging a
	 * warning with a short call stack; static data lives outside the stack, so no push is needed
	 * first.
	 */
	public void setStaticContextInfo(int index, Object value)
	{
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc == null)
		{
			tc = createThreadContext();
			
			if (traceLogger.isLogging(LogLevel.WARN))
			{
				traceLogger.log(LogLevel.WARN, this, 
						"setStaticContextInfo(int index, Object value)",
						"setStaticContextInfo() has to create ThreadContext");
				traceLogger.log(LogLevel.WARN, this, 
						"setStaticContextInfo(int index, Object value)",
						traceLogger.getStackTrace(20, 4));
			}
		}
		if (tc != null)
		{
			tc.setStaticContextInfo(index, value);
		}		
	}
	
	public boolean flushRequestsOnStackTo(short callbackId) {
		boolean bReturn = false;
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			bReturn = tc.flushRequestsOnStackTo(callbackId, true, false);	
		}
		return bReturn;
	}

	public boolean flushRequestsOnStackTo(short callbackId, boolean warnIfNotFound, boolean forceCheck) {
		boolean bReturn = false;
		ThreadContext tc = (ThreadContext)threadContext.get();
		
		if (tc != null)
		{
			bReturn = tc.flushRequestsOnStackTo(callbackId, warnIfNotFound, forceCheck);	
		}
		return bReturn;
	}
	
	/**
	 * Reports the global setting as the same strings the system property accepts.
	 */
	public String getStackIntegrityCheck() {
		String returnValue = "false";
		if (validateStackIntegrity == VALIDATE_STACK_INTEGRITY_TRUE) {
			returnValue = "true";
		} else if (validateStackIntegrity == VALIDATE_STACK_INTEGRITY_MAX) {
			returnValue = "max";
		}
		return returnValue;
	}
	
	/**
	 * Other strings leave the setting unchanged, and a null argument throws. Running threads pick
	 * up a new value only when their stack next goes from empty to one frame.
	 */
	public void setStackIntegrityCheck(String checkValue) {
		if (checkValue.equalsIgnoreCase("true")) {
			validateStackIntegrity = VALIDATE_STACK_INTEGRITY_TRUE;
		} else if (checkValue.equalsIgnoreCase("max")) {
			validateStackIntegrity = VALIDATE_STACK_INTEGRITY_MAX;
		} else if (checkValue.equalsIgnoreCase("false")) {
			validateStackIntegrity = VALIDATE_STACK_INTEGRITY_FALSE;
		}
	}
}
