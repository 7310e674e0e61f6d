package com.ibm.tivoli.itcam.toolkit.ai.lockmanagement;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.Utilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
* <p> 
* A Lock can be acquired in an exclusive, or, shared fashion.
* When a lock is held in an exclusive fashion, no other lock
* acquisition requests are granted.  When a lock is held in
* a shared fashion, other shared acquisition requests can be granted;
* however, any subsequent request to acquire a lock in an
* exclusive fashion will wait until all the locks held in a
* shared fashion are released.
* </p>
* <p>  
* Locks maintain lists of waiting requests.  These lists can
* be searched by threads wanting to acquire a lock (typically,
* the lock was not acquired on the first attempt). If a potential
* deadlock is detected, a DeadlockDetected exception is thrown.
* </p>
* <p>
* A thread holding a lock exclusively can acquire it again
* without waiting; each acquisition needs a matching release.
* A lock held shared by a single thread can be converted to
* exclusive access by that thread, and goes back to shared
* access when the exclusive request is released.
* </p>
* <p>
* A single lock can be used to hold multiple Threads up waiting
* for notification via the waitForNotify() method.  The first
* waiting thread can be re-started via the notifyWaiter() method,
* and all waiting threads via the notifyAllWaiters() method.
* </p>
*/

public class Lock 
{
	public static final String COPYRIGHT =
			"Licensed Materials - Property of Example Corp"
		+ "\n\n"
		+ "5724-L62"
		+ "\n\n"
		+ "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved."
		+ "\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or"
		+ "\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp."
		+ "\n";
		
	public static final String ID = 
		"@(#)81 1.2.1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/lockmanagement/Lock.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/19/08 18:21:40";
		
	public static final String MAINT = "@(#) 179751.180231,183075,189061,190669,190832";	

	public static final String TRACE_COMPONENT = 
		"CYN.trc.toolkit.ai.lockmanagement.Lock";
		
	
	static ITraceLogger traceLogger = null;
	static boolean debugMidEnabled = false;
	static boolean debugMaxEnabled = false;
	
	// Private class for storing locks held for a given thread
	private static class LocksHeldByThreadList extends LinkedList {
		Lock lockWaitingFor;
		byte waitForAccessType;
		
		LocksHeldByThreadList() {
			if (debugMaxEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX,this,"LocksHeldByThreadList()");
			}

			if (debugMaxEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX,this,"LocksHeldByThreadList()");
			}
		}
		
		// Returns a lock in this list that the given thread is
		// waiting for, or null if the given thread is not held up
		Lock isHoldingUpThread(Thread threadToTest) {
			if (debugMaxEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX,this,"isHoldingUpThread(Thread threadToTest)",threadToTest);
			}

			Lock returnObject = null;
			
			// Obtain the locks held by this thread
			LocksHeldByThreadList locksHeldByThreadToTest = 
				getLocksHeldForThread(threadToTest);
			
			// If the thread isn't waiting for anything, just return
			if (locksHeldByThreadToTest.lockWaitingFor != null) {
				Iterator iter = this.iterator();
				while (iter.hasNext()) {
					LockHolder heldLock = (LockHolder) iter.next();

					if (heldLock.lockHeld == locksHeldByThreadToTest.lockWaitingFor) {
						
						// We now have a match - check the acquisition of the lock
						if (locksHeldByThreadToTest.waitForAccessType == Lock.ACQUISITION_EXCLUSIVE || heldLock.heldType == Lock.ACQUISITION_EXCLUSIVE) {
							returnObject = heldLock.lockHeld;
							break;
						}
					}
				}
			}
			
			if (debugMaxEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX,this,"isHoldingUpThread(Thread threadToTest)",returnObject);
			}
			return returnObject;
		}
		
	}
	
	/**
	 * Displays locks held for all threads.
	 */
	private static class LockDiagTask extends TimerTask {

		/**
		 * Runs on the bootstrap timer every 2000 ms when the background-scan property is set;
		 * output is only built if INFO logging is on.
		 */
		public void run() {
			if (traceLogger.isLogging(LogLevel.INFO)) {

				String logMessage = getDiagString();

				if ((logMessage != null) && (logMessage.length() > 0)) {
					traceLogger.log(LogLevel.INFO, this, "LockDiagTask.run()", logMessage);
				}
			}
		}
		
		/**
		 * Groups per-thread holds into one entry per lock. Errors are logged and whatever text was
		 * built so far is returned, so a diagnostic failure never reaches the caller.
		 */
		static String getDiagString() {
			StringBuffer sb = new StringBuffer();
			
			try {
				// Locks are compared by identity
				Set setOfAllLocks = new HashSet();
				
				// Loop through locksHeldByThread building a list of all the locks held in a
				// private Set.  This will produce a list of each lock held by each thread.  
				// However, we want to produce a list for each lock held by all threads.
				synchronized(SyncObject) {
					Iterator threadIter = locksHeldByThread.values().iterator();
					while (threadIter.hasNext()) {
						List listOfLocksHeldForThread = (List) threadIter.next();
						Iterator lockIter = listOfLocksHeldForThread.iterator();
						while (lockIter.hasNext()) {
							LockHolder lockHolder = (LockHolder) lockIter.next();
							setOfAllLocks.add(lockHolder.lockHeld);
						}
					}
					
					// We now have a set with each lock held.  Print out totals for each.
					Iterator lockIter = setOfAllLocks.iterator();
					while (lockIter.hasNext()) {
						Lock nextLock = (Lock) lockIter.next();
						
						sb.append("  Lock: ").append(nextLock.toString()).append("\n");
						
						if (nextLock.exclusiveLockHolder == null) {
							sb.append("     owned shared by\n");
							
							Iterator iter = nextLock.sharedLockHolders.values().iterator();
							while (iter.hasNext()) {
								LockHolder holder = (LockHolder) iter.next();
								
								sb.append("         ");
								sb.append(holder.threadHoldingLock.toString()).append("\n");
							}
						} else {
							sb.append("     owned exclusively by ");
							sb.append(nextLock.exclusiveLockHolder.threadHoldingLock.toString()).append("\n");
						}
						
						if (nextLock.waitingRequestors != null && nextLock.waitingRequestors.size() > 0) {
							sb.append("     threads waiting to acquire:\n");
							
							Iterator iter = nextLock.waitingRequestors.iterator();
							while (iter.hasNext()) {
								LockAcquisitionRequest nextRequest = (LockAcquisitionRequest) iter.next();
								
								sb.append("        ");
								sb.append(nextRequest.requestingThread.toString()).append("  Type=");
								sb.append(nextRequest.requestType).append("  If Unavailable=");
								sb.append(nextRequest.ifUnavailableAction);
								if (nextRequest.timeoutTOD != 0) {
									sb.append("  timeoutTOD=").append(Long.toString(nextRequest.timeoutTOD));
								}
								sb.append("\n");
							}
						}
						
						if (nextLock.listOfNotifyWaiters != null && nextLock.listOfNotifyWaiters.size() > 0) {
							sb.append("     threads waiting for notification:\n");
							
							Iterator iter = nextLock.listOfNotifyWaiters.iterator();
							while (iter.hasNext()) {
								NotifyWaiter waitObject = (NotifyWaiter) iter.next();
								
								sb.append("        ");
								sb.append(waitObject.waitingThread.toString()).append("\n");
							}
						}
					}
				}
			
			} catch (Throwable t) {
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, LockDiagTask.class, "getDiagString()", t);
				}
			}
			
			return sb.toString();
		}
		
	}
	
	// property key to display current locks held if we 
	// can't get a lock (defaults false)
	private static final String DIAGNOSE_IF_LOCK_UNAVAILABLE_PROP_KEY =  
		"am.camtoolkit.gpe.lock.manager.diagnose";
	
	// property key to periodically log the current locks
	// held (defaults false)
	private static final String SCAN_LOCKS_IN_BACKGROUND_PROP_KEY =
		"am.camtoolkit.gpe.lock.background.scan";
		
	/**
	 * Both flags come from system properties read once at class load; Boolean.getBoolean is false
	 * when the property is absent.
	 */
	private static boolean bLockDiagnose= 
		Boolean.getBoolean(DIAGNOSE_IF_LOCK_UNAVAILABLE_PROP_KEY);
	private static boolean bBackgroundScan=
		Boolean.getBoolean(SCAN_LOCKS_IN_BACKGROUND_PROP_KEY);
		
	// Values for the type of lock acquisition
	static final byte ACQUISITION_EXCLUSIVE = 1;
	static final byte ACQUISITION_SHARED = 2;

	// SyncObject for synchronizing internal methods
	private static Object SyncObject = new Object();
	
	// Lock structures
	private LockHolder exclusiveLockHolder;
	private Map sharedLockHolders;
	private List waitingRequestors;
	
	// Map that keeps track of the locks held for all threads
	// The Map is of type WeakHashMap, since if a thread dies without
	// released any locks, the Map will automatically be cleaned up.
	private static WeakHashMap locksHeldByThread = new WeakHashMap();
	
	// Optional name of the lock
	private String lockName;
	
	// Objects waiting for notification on this lock
	private LinkedList listOfNotifyWaiters;
	
	static {
		// Debug flags stay false until the trace logger reports it is ready, so no entry/exit
		// tracing happens before then.
		traceLogger = ProxyLogger.getTraceLogger(
			TRACE_COMPONENT, new ITraceLoggerInitNotifyRecipient()
			{
				public void notifyTraceLoggerInitialized(ITraceLogger traceLogger)
				{
					// Get flags in a thread safe manner
					synchronized (Lock.class) {
						debugMidEnabled = traceLogger.isLogging(LogLevel.DEBUG_MID);
						debugMaxEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
					}
	
					if (bBackgroundScan) {
						Timer t =
							BcmBootstrap.getBcmBootstrap().
								getBcmAnchor().getBcmAnchorTimer();
						if (t != null) {
							// First run 2000 ms after the logger is ready, then every 2000 ms;
							// skipped if the bootstrap has no timer.
							t.scheduleAtFixedRate(new LockDiagTask(), 2000, 2000);
						}
					}			
				}
			}
		);
	}
	
	/**
	* Creates an initially unowned lock
	*/
	public Lock() {
		if (debugMidEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MID,this,"Lock()");
		}
	
		waitingRequestors = new LinkedList();
		sharedLockHolders = new HashMap();
	
		if (debugMidEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MID,this,"Lock()");
		}
	}
	
	public Lock(String lockName) {
		this();
		if (debugMidEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MID,this,"Lock(String lockName)",lockName);
		}
		
		this.lockName = lockName;
		
		if (debugMidEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MID,this,"Lock(String lockName)");
		}
	}
	
	/**
	* Attempts to obtain a lock for exclusive access
	* Locks are automatically created in an unowned state
	*/
	public void obtainExclusive() throws LockException {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,this,"obtainExclusive()");
		}

		// Wait if the lock is unavailable
		lockAcquire(new LockAcquisitionRequest(
			this, ACQUISITION_EXCLUSIVE, 
			(byte) 1, false,0));
		
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,this,"obtainExclusive()");
		}
	}
	
	/**
	* Attempts to obtain lock for shared access
	*/
	public void obtainShared() throws LockException {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,this,"obtainShared()");
		}

		// Wait if the lock is unavailable
		lockAcquire(new LockAcquisitionRequest(
			this, ACQUISITION_SHARED,
			(byte) 1, false,0));
		
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,this,"obtainShared()");
		}
	}
	
	/**
	* Attempts to obtain a lock for exclusive access.  If the lock is
	* currently owned, the request will suspend for at most the amount
	* of time specified in the timeout parameter.
	* Locks are automatically created in an unowned state
	*/
	public boolean obtainExclusive(long timeout) throws LockException {
		return obtainExclusive(timeout,false);
	}

	/**
	* Attempts to obtain a lock for exclusive access.  If the lock is
	* currently owned, the request will suspend for at most the amount
	* of time specified in the timeout parameter.
	* If throwExceptionIfUnavailable is specified as true, then a 
	* LockIsNotAvailable exception will be thrown if the requested lock
	* is not available.
	* Locks are automatically created in an unowned state
	*/
	public boolean obtainExclusive
		(long timeout, 
		 boolean throwExceptionIfUnavailable) throws LockException 
	{
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,this,"obtainExclusive(long timeout, boolean throwExceptionIfUnavailable)",
						new Long(timeout),new Boolean(throwExceptionIfUnavailable));
		}

		boolean bReturn = lockAcquire(new LockAcquisitionRequest(
			this, ACQUISITION_EXCLUSIVE, 
			(byte) 1, 
			throwExceptionIfUnavailable,timeout));
		
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,this,"obtainExclusive(long timeout, boolean throwExceptionIfUnavailable)",bReturn);
		}
		return bReturn;
	}
	
	/**
	* Attempts to obtain lock for shared access.  If the lock is 
	* currently owned, the request will suspend for at most the 
	* amount of time specified in the timeout parameter.
	*/
	public boolean obtainShared(long timeout) throws LockException {
		return obtainShared(timeout,false);
	}
	
	/**
	* Attempts to obtain lock for shared access.  If the lock is 
	* currently owned, the request will suspend for at most the 
	* amount of time specified in the timeout parameter.
	* If throwExceptionIfUnavailable is specified as true, then a 
	* LockIsNotAvailable exception will be thrown if the requested 
	* lock is not available.
	*/
	public boolean obtainShared
		(long timeout,
		 boolean throwExceptionIfUnavailable) throws LockException 
	{
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,this,"obtainShared(long timeout, boolean throwExceptionIfUnavailable)",
						new Long(timeout),new Boolean(throwExceptionIfUnavailable));
		}

		boolean bReturn = lockAcquire(new LockAcquisitionRequest(
			this,ACQUISITION_SHARED,
			(byte) 1, 
			throwExceptionIfUnavailable,timeout));
		
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,this,"obtainShared(long timeout, boolean throwExceptionIfUnavailable)",bReturn);
		}
		return bReturn;
	}
	
	/**
	* Attempts to obtain lock for exclusive access. 
	* If the lock is immediately available, returns true. Otherwise,
	* returns false.
	*/
	public boolean obtainExclusiveConditionally() throws LockException {
		return obtainExclusiveConditionally(false);
	}
	
	/**
	* Attempts to obtain lock for exclusive access. 
	* If the lock is immediately available, returns true. Otherwise,
	* returns false.
	* If throwExceptionIfUnavailable is specified as true, then a
	* LockIsNotAvailable exception will be thrown if the requested 
	* lock is not available.
	*/
	public boolean obtainExclusiveConditionally(boolean throwExceptionIfUnavailable) throws LockException {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,this,"obtainExclusiveConditionally(boolean throwExceptionIfUnavailable)",
						new Boolean(throwExceptionIfUnavailable));
		}

		// Do not wait if the lock is unavailable
		boolean bReturn =  lockAcquire(new LockAcquisitionRequest(
			this, ACQUISITION_EXCLUSIVE,
			(byte) 2, 
			throwExceptionIfUnavailable,0));
		
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,this,"obtainExclusiveConditionally(boolean throwExceptionIfUnavailable)",bReturn);
		}
		return bReturn;
	}
	
	/**
	* Attempts to obtain lock for shared access. 
	* If the lock is immediately available, returns true. Otherwise,
	* returns false.
	*/
	public boolean obtainSharedConditionally() throws LockException {
		return obtainSharedConditionally(false);
	}		
	
	/**
	* Attempts to obtain lock for shared access. 
	* If the lock is immediately available, returns true. Otherwise,
	* returns false.
	* If throwExceptionIfUnavailable is specified as true, then a
	* LockIsNotAvailable exception will be thrown if the requested
	* lock is not available.
	*/
	public boolean obtainSharedConditionally(boolean throwExceptionIfUnavailable) throws LockException {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,this,"obtainSharedConditionally(boolean throwExceptionIfUnavailable)",
						new Boolean(throwExceptionIfUnavailable));
		}

		// Do not wait if the lock is unavailable
		boolean bReturn =  lockAcquire(new LockAcquisitionRequest(
			this, ACQUISITION_SHARED,
			(byte) 2, 
			throwExceptionIfUnavailable,0));
		
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,this,"obtainSharedConditionally(boolean throwExceptionIfUnavailable)",bReturn);
		}
		return bReturn;
	}		
	/**
	* Releases a currently owned lock
	*/
	public void release() throws LockException {
		if (debugMidEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MID,this,"release()");
		}

		Thread currentThread = Thread.currentThread();
		boolean lockStateChanged = false;
		
		// A nested release by the thread that holds the exclusive
		// lock does not need to synchronize, since only one thread
		// can hold the exclusive lock at a given time
		LockHolder tempExclusiveLockHolder = exclusiveLockHolder;
		if (tempExclusiveLockHolder != null 
			&& tempExclusiveLockHolder.threadHoldingLock == currentThread
			&& tempExclusiveLockHolder.numRequests > 1) 
		{
			tempExclusiveLockHolder.numRequests--;						
		} else {
			synchronized(SyncObject) {
				if (exclusiveLockHolder != null) {
					if (exclusiveLockHolder.threadHoldingLock != currentThread) {
						throw new LockIsNotOwnedByRequestor(this);
					}
					
					// Decrement the nesting count.  If 0, we must release the exclusive lock
					if (--exclusiveLockHolder.numRequests == 0) {
						lockStateChanged = true; // Notify threads waiting to get lock
							
						// If the lock was previously shared, undo the state change, and go back
						// to being shared
						if (exclusiveLockHolder.savedSharedNumRequests > 0) {
							sharedLockHolders.put(exclusiveLockHolder,exclusiveLockHolder);
							exclusiveLockHolder.heldType = ACQUISITION_SHARED;
							exclusiveLockHolder.numRequests = exclusiveLockHolder.savedSharedNumRequests;
							exclusiveLockHolder.savedSharedNumRequests = 0;

							if (debugMaxEnabled) {
								traceLogger.log(LogLevel.DEBUG_MAX,this,"release()",
									new StringBuffer("Lock ").append(toString()).append(" has been converted from exclusive to shared access by Thread ").append(currentThread.toString()).toString());
							}
						} else {
							// Remove the lock from list held by the thread
							lockReleasedForThread(currentThread,exclusiveLockHolder);
							
							if (debugMaxEnabled) {
								traceLogger.log(LogLevel.DEBUG_MAX,this,"release()",
									new StringBuffer("Lock ").append(toString()).append(" has been released for exclusive access by Thread ").append(currentThread.toString()).toString());
							}
						}

						// Cleared in both branches, so after the last exclusive release the lock
						// is either unowned or shared by the converting thread alone.
						exclusiveLockHolder = null;
					}
				} else {
					// The current thread may not be the owner of the exclusive lock; check the
					// shared list (An exclusive lock can be converted to shared)
					LockHolder foundLockHolder = 
						(LockHolder) sharedLockHolders.get(new LockHolder(currentThread,ACQUISITION_SHARED,this));
						
					if (foundLockHolder == null) {
						throw new LockIsNotOwnedByRequestor(this);
					}
					
					// Decrement use of the lock
					if (--foundLockHolder.numRequests == 0) {
						sharedLockHolders.remove(foundLockHolder);
						lockStateChanged = true; // Notify threads waiting to get lock
						// Remove the lock from list held by the thread
						lockReleasedForThread(currentThread,foundLockHolder);
						
						if (debugMaxEnabled) {
							traceLogger.log(LogLevel.DEBUG_MAX,this,"release()",
								new StringBuffer("Lock ").append(toString()).append(" has been released for shared access by Thread ").append(currentThread.toString()).toString());
						}
					}
				}
				
				// Waiters are woken only when ownership really changes; a nested release that
				// leaves the count above zero changes nothing another thread could use.
				if (lockStateChanged) {
					notifyLockNowAvailable();
				}
			}
		}
		
		if (debugMidEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MID,this,"release()");
		}
	}
	
	/*
	 * Method notifyLockNowAvailable 
	 *
	 * Notify any waiting requestors that the lock is now available
	 * This is called after ownership of the lock has 
	 * changed; threads waiting to acquire the lock will then retry
	 */
	private void notifyLockNowAvailable() {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,this,"notifyLockNowAvailable()");
		}

		// All waiting requestors are woken up, since the lock is not
		// necessarily available to each of them (for example, a shared
		// lock with other shared holders remaining).
		// Each requestor then retries acquiring the lock.
		synchronized(SyncObject) {
			Iterator waitingRequestIterator = waitingRequestors.iterator();
			while (waitingRequestIterator.hasNext()) {
				LockAcquisitionRequest nextRequest = (LockAcquisitionRequest) waitingRequestIterator.next();
				nextRequest.lockNowAvailable();
			}
			waitingRequestors.clear();
		}

		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,this,"notifyLockNowAvailable()");
		}
	}
	
	/*
	 * Method lockAcquire
	 * 
	 * Parameters
	 *  LockAcquisitionRequest request request to obtain lock
	 * 
	 * Helper method used by the obtain methods
	 */
	private boolean lockAcquire(LockAcquisitionRequest request) throws LockException {
		if (debugMidEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MID,this,"lockAcquire(LockAcquisitionRequest request)",request);
		}

		boolean lockAcquired = false;
		
		// Whether the request must wait for this lock
		boolean requestMustWait = false;

		// Lock is automatically granted if this thread already owns it exclusively
		LockHolder tempExclusiveLockHolder = exclusiveLockHolder;
		if (tempExclusiveLockHolder != null 
			&& tempExclusiveLockHolder.threadHoldingLock == request.requestingThread) 
		{
			tempExclusiveLockHolder.numRequests++;
			lockAcquired = true;

			if (debugMaxEnabled) {
				traceLogger.log(LogLevel.DEBUG_MAX,this,"lockAcquire(LockAcquisitionRequest request)",
					new StringBuffer("Lock ").append(toString()).append("   is already owned exclusively by thread making request ").append(request.toString()).toString());
			}
		} else {
			// Each pass re-reads the lock state from scratch, since another thread may have taken
			// the lock between being woken and getting SyncObject again.
			while (true) {
				// Synchronizing is done within the loop, so that the sync object
				// is not held while this thread waits for the lock
				synchronized(SyncObject) {
					// Reset on each pass so a request woken by notifyLockNowAvailable is not
					// treated as still queued.
					requestMustWait = false;
					
					if (exclusiveLockHolder != null) {
						// Lock request can be granted if the request is from the 
						// thread that already holds the lock exclusively
						if (request.requestingThread == exclusiveLockHolder.threadHoldingLock) {
							exclusiveLockHolder.numRequests++;
							lockAcquired = true;
	
							if (debugMaxEnabled) {
								traceLogger.log(LogLevel.DEBUG_MAX,this,"lockAcquire(LockAcquisitionRequest request)",
									new StringBuffer("Lock ").append(toString()).append("   is already owned exclusively by thread making request ").append(request.toString()).toString());
							}
						}
					} else if (sharedLockHolders.size() > 0) {
						LockHolder fakeLockHolderForSearching = request.createLockHolder();
						fakeLockHolderForSearching.heldType = ACQUISITION_SHARED;

						// Search for a shared lock holder of the requesting thread
						LockHolder foundExistingSharedLockHolder = (LockHolder) sharedLockHolders.get(fakeLockHolderForSearching);
	
						if (foundExistingSharedLockHolder != null) {
							
							if (request.requestType == ACQUISITION_SHARED) {
								// Lock is already owned by thread; we can grant the request
								foundExistingSharedLockHolder.numRequests++;
								lockAcquired = true;
	
								if (debugMaxEnabled) {
									traceLogger.log(LogLevel.DEBUG_MAX,this,"lockAcquire(LockAcquisitionRequest request)",
										new StringBuffer("Lock ").append(toString()).append("   is already owned shared by thread making request ").append(request.toString()).toString());
								}
							} else {
								// We can not grant an exclusive lock request for a lock
								// if the request originates from a thread that already holds
								// it in a shared fashion and the lock is held by other threads.
								// We can grant the exclusive lock if only this one thread holds the lock.
								if (sharedLockHolders.size() == 1) {
									// We are now granting a request for an exclusive lock; we must 
									// 1) keep track of the fact that it is now being held exclusively
									// 2) keep track of the number of recursive shared requests originally
									//    granted to the thread so that when the exclusive lock is 
									//    released for the originating thread, it can again become a shared
									//    request
									// 3) set numRequests to 1 so that only one release request is required 
									//    to free the lock
									foundExistingSharedLockHolder.savedSharedNumRequests = foundExistingSharedLockHolder.numRequests;
									foundExistingSharedLockHolder.numRequests = 1;
									foundExistingSharedLockHolder.heldType = ACQUISITION_EXCLUSIVE;
									exclusiveLockHolder = foundExistingSharedLockHolder;
									sharedLockHolders.remove(foundExistingSharedLockHolder);
									lockAcquired = true;

									if (debugMaxEnabled) {
										traceLogger.log(LogLevel.DEBUG_MAX,this,"lockAcquire(LockAcquisitionRequest request)",
											new StringBuffer("Ownership of Lock ").append(toString()).append(" converted from shared to exclusive for request ").append(request.toString()).toString());
									}
								}
							}
						} else {
							// Since this thread does not already hold this lock, we can grant
							// this only for shared requests
							if (request.requestType == ACQUISITION_SHARED) {
								// Store the lock acquisition request in the hash table
								LockHolder newLockHolder = request.createLockHolder();
								sharedLockHolders.put(newLockHolder,newLockHolder);
								
								// Record the lock obtained for this specific thread
								lockHeldForThread(request.requestingThread,newLockHolder);
								
								lockAcquired = true;
								
								if (debugMaxEnabled) {
									traceLogger.log(LogLevel.DEBUG_MAX,this,"lockAcquire(LockAcquisitionRequest request)",
										new StringBuffer("Lock ").append(toString()).append(" is now owned shared by thread making request ").append(request.toString()).toString());
								}
							}
						}
						
					} else {
						// The lock is available; record the lock obtained for this specific thread
						LockHolder newLockHolder = request.createLockHolder();
						String acquireType = "exclusively";
						if (newLockHolder.heldType == ACQUISITION_EXCLUSIVE) {
							exclusiveLockHolder = newLockHolder;
						} else {
							sharedLockHolders.put(newLockHolder,newLockHolder);
							acquireType = "shared";
						}
						
						lockHeldForThread(request.requestingThread,newLockHolder);
						lockAcquired = true;
						
						if (debugMaxEnabled) {
							traceLogger.log(LogLevel.DEBUG_MAX,this,"lockAcquire(LockAcquisitionRequest request)",
								new StringBuffer("Lock ").append(toString()).append(" is now owned ").append(acquireType).append(" by thread making request ").append(request.toString()).toString());
						}
					}
					
					// If we could not acquire the lock, then either wait for the
					// lock to become available, or return, depending on the 
					// wait type (1 = wait if unavailable)
					if (!lockAcquired && request.ifUnavailableAction == 1) {
						// Before we place the request on the waiting requestors list,
						// we examine the locks held by this thread and determine whether we
						// would cause a deadlock if we wind up waiting for this lock
						detectDeadlock(request);
						
						// Place the request on the list of requests waiting for the lock
						waitingRequestors.add(request);
	
						// Mark that this thread is now waiting for this lock
						requestMustWait = true;
						
						LocksHeldByThreadList locksHeldByThisThread = getLocksHeldForThread(request.requestingThread);
						if (locksHeldByThisThread != null) {
							// Set after detectDeadlock so this thread does not find its own
							// pending wait while searching; other threads' searches rely on it to
							// follow the wait chain.
							locksHeldByThisThread.lockWaitingFor = this;
							locksHeldByThisThread.waitForAccessType = request.requestType;
						}
					}
				} // Release sync object before waiting for the lock

				if (requestMustWait) {


					if (debugMaxEnabled) {
						traceLogger.log(LogLevel.DEBUG_MAX,this,"lockAcquire(LockAcquisitionRequest request)",
							new StringBuffer("Thread making request ").append(request.toString()).append(" must wait for lock ").append(toString()).toString());
					}
	
					// False from waitForLock means the timeout ran out; the loop then exits
					// without retrying, so lockAcquired stays false.
					if (!request.waitForLock()) {
						// The request timed out case
						if (debugMaxEnabled) {
							traceLogger.log(LogLevel.DEBUG_MAX,this,"lockAcquire(LockAcquisitionRequest request)",
								new StringBuffer("Thread making request ").append(request.toString()).append(" has given up waiting for lock ").append(toString()).toString());
						}
					} else {
						// Execution returns here when the notification we have been waiting 
						// for has arrived.  We then retry the acquisition; by doing it in a 
						// loop here, we also catch spurious notifies.
		
						if (debugMaxEnabled) {
							traceLogger.log(LogLevel.DEBUG_MAX,this,"lockAcquire(LockAcquisitionRequest request)",
								new StringBuffer("Thread making request ").append(request.toString()).append(" wil retry acquiring lock ").append(toString()).toString());
						}
						// Retry goes back to the top of the loop without running the cleanup
						// below, so lockWaitingFor is cleared here before the thread competes again.
						synchronized(SyncObject) {
							LocksHeldByThreadList locksHeldByThisThread = getLocksHeldForThread(request.requestingThread);
							locksHeldByThisThread.lockWaitingFor = null;
							locksHeldByThisThread.waitForAccessType = 0;
						}
						continue;
					}
				}
				
				// The lock was acquired, the wait timed out, or the request does not wait:
				// remove the request from the waiting list and mark that this thread
				// is no longer waiting for a lock
				synchronized(SyncObject) {
					// Runs on every exit from the loop, including immediate success, so a request
					// is never left on the waiting list and the thread is never left marked as
					// waiting.
					waitingRequestors.remove(request);
					
					LocksHeldByThreadList locksHeldByThisThread = getLocksHeldForThread(request.requestingThread);
					if (locksHeldByThisThread != null) {
						locksHeldByThisThread.lockWaitingFor = null;
						locksHeldByThisThread.waitForAccessType = 0;
					}
				}
				break;
			}
		}
		
		
		// If we are unable to obtain the lock, optionally issue a diagnostic,
		// then throw an exception if one was requested
		if (!lockAcquired) {
			// Diagnostics run for every failed acquisition, including conditional attempts that
			// fail by design, and also request a Java core dump.
			if (bLockDiagnose) {
				//we display current locks if appropriate
				if (traceLogger.isLogging(LogLevel.WARN)) {
					traceLogger.log(LogLevel.WARN, this, "lockAcquire(LockAcquisitionRequest request)", new StringBuffer("Unable to acquire lock ").append(toString()).append(".  Current state of all locks: ").append(LockDiagTask.getDiagString()).toString());
				}
				//we also create a java core
				Utilities.createJavaCore();
			}
			if (request.throwExceptionIfUnavailable) {
				throw new LockIsNotAvailable(this);
			}
		}
		
		if (debugMidEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MID,this,"lockAcquire(LockAcquisitionRequest request)",lockAcquired);
		}

		return lockAcquired;
	}
	
	/*
	 * Method: lockHeldForThread
	 * 
	 * Parameters: thread holding lock
	 * 	           lock being held
	 * Records the fact that this thread is now holding the lock, so
	 * that locks held by a given thread can be queried 
	 */
	private static void lockHeldForThread(Thread theThread, LockHolder lockHolder) {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,Lock.class,"lockHeldForThread(Thread theThread, LockHolder lockHolder)",theThread,lockHolder);
		}

		synchronized(SyncObject) {
			// Get the List structure that contains the locks held for this thread
			List listOfLocksHeldForThread = getLocksHeldForThread(theThread);
			// The check keeps one entry per holder, so a shared-to-exclusive conversion or a
			// repeated grant does not record the lock twice for the thread.
			if (!listOfLocksHeldForThread.contains(lockHolder)) {
				// List does not check that the value added is not already there, 
				// we do this check ourselves
				listOfLocksHeldForThread.add(lockHolder);
			}
		}
		
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,Lock.class,"lockHeldForThread(Thread theThread, LockHolder lockHolder)");
		}
	}
	
	/*
	 * Method: lockReleasedForThread
	 * 
	 * Parameters: thread that is releasing the lock
	 *             lock being released
	 */
	private static void lockReleasedForThread(Thread theThread, LockHolder lockHolder) {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,Lock.class,"lockReleasedForThread(Thread theThread, LockHolder lockHolder)",theThread,lockHolder);
		}

		synchronized(SyncObject) {
			List listOfLocksHeldForThread = (List) locksHeldByThread.get(theThread);
			if (listOfLocksHeldForThread != null) {
				listOfLocksHeldForThread.remove(lockHolder);
			}
		}
		
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,Lock.class,"lockReleasedForThread(Thread theThread, LockHolder lockHolder)");
		}
	}
	
	/*
	 * Method: swapLockHolderForThread
	 * 
	 * Parameters: theThread - Thread requesting to swap the lock
	 *             currentLockHolder - lock to be removed
	 * 	           newLockHolder - lock to be substituted
	 *  Replaces currentLockHolder with newLockHolder in the list of
	 *  locks held by the given thread.
	 */
	private static void swapLockHolderForThread(Thread theThread, LockHolder currentLockHolder, LockHolder newLockHolder) {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,Lock.class,"swapLockHolderForThread(Thread theThread, LockHolder currentLockHolder, LockHolder newLockHolder)",
				new Object [] {theThread,currentLockHolder,newLockHolder});
		}

		synchronized(SyncObject) {
			List listOfLocksHeldForThread = (List) locksHeldByThread.get(theThread);
			if (listOfLocksHeldForThread != null) {
				listOfLocksHeldForThread.remove(currentLockHolder);
				
				// List does not check that the value added is not already there, 
				// we do this check ourselves
				if (!listOfLocksHeldForThread.contains(newLockHolder)) {
					listOfLocksHeldForThread.add(newLockHolder);
				}
			}
		}
		
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,Lock.class,"swapLockHolderForThread(Thread theThread, LockHolder currentLockHolder, LockHolder newLockHolder)");
		}
	}
	
	/*
	 * getLocksHeldForThread
	 * 
	 * Parameters: thread for which we retrieve locks held
	 * Returns the LinkedList of locks held by a given thread
	 * Creates the LocksHeldByThreadList and adds the mapping
	 * to the hash table, if one is not found
	 */
	private static LocksHeldByThreadList getLocksHeldForThread(Thread theThread) {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,Lock.class,"getLocksHeldForThread(Thread theThread)",theThread);
		}

		LocksHeldByThreadList returnList = null;
		
		synchronized(SyncObject) {
			returnList = (LocksHeldByThreadList) locksHeldByThread.get(theThread);
			// Always returns a list, creating and registering one on first use; callers that test
			// for null never see it. Merely querying a thread therefore adds it to
			// locksHeldByThread.
			if (returnList == null) {
				returnList = new LocksHeldByThreadList();
				locksHeldByThread.put(theThread,returnList);
			}
		}
		
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,Lock.class,"getLocksHeldForThread(Thread theThread)",returnList);
		}
		return returnList;
	}

	/*
	 * Method: detectDeadlock(LockAcquisitionRequest request)
	 * 
	 *  Detects potential deadlock, before this thread executes a wait for
	 *  the given lock
	 * 
	 * Parameters: 
	 *  LockAcquisitionRequest request request to obtain lock
	 * 
	 * Traverses the list of waiting locks held by this thread.
	 */
	private void detectDeadlock (LockAcquisitionRequest request) throws DeadlockDetected {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,this,"detectDeadlock(LockAcquisitionRequest request)",request);
		}

		LocksHeldByThreadList locksHeldByCurrentThread = getLocksHeldForThread(request.requestingThread);
		
		// A thread holding no locks cannot be holding anyone up, so it cannot close a wait cycle
		// and the search is skipped.
		if (locksHeldByCurrentThread != null && locksHeldByCurrentThread.size() > 0) {

			// Put the current lock in the list (the current lock we are trying to obtain)
			Set locksWaitingFor = new HashSet();
			locksWaitingFor.add(this);
			
			Set setOfThreads = new HashSet();
					
			// We check all locks held by this thread; then we check all threads
			// waiting on the current thread's locks.  We then check all threads
			// waiting on the locks of those waiting threads.  We do this until 
			// we reach a level with no further threads waiting on locks.
			while (true) {
				// If at the end of this level no new threads were found, we're done
				int numThreads = setOfThreads.size();

				getThreadsHoldingLocks(locksWaitingFor,setOfThreads);
				if (numThreads == setOfThreads.size()) {
					break;
				}

				// Now check the waiting threads against the lock held by this thread
				locksWaitingFor.clear();
				
				Iterator threadIter = setOfThreads.iterator();
				while (threadIter.hasNext()) {
				
					Thread nextThread  = (Thread) threadIter.next();

					// A deadlock is reported when some thread in the chain is waiting for a lock
					// this thread holds in a conflicting mode (either side exclusive); two shared
					// holds do not conflict.
					Lock lockHeldbyWaitingThread = 	locksHeldByCurrentThread.isHoldingUpThread(nextThread);
					if (lockHeldbyWaitingThread != null) {
						if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
							traceLogger.log(LogLevel.DEBUG_MIN,this,"detectDeadlock(LockAcquisitionRequest request)",
								new StringBuffer("Deadlock detected:\nCurrent lock:\n").append(getDiagnosticString()).append("Conflicting lock:\n").append(lockHeldbyWaitingThread.getDiagnosticString()).toString());
						}
						throw new DeadlockDetected(
							request.requestingThread,nextThread,this,lockHeldbyWaitingThread);
					}
					
					// The current thread is not holding up a thread we are waiting on
					// See if this thread is waiting on any locks...if so, add those
					// locks to the list of locks to process
					LocksHeldByThreadList locksHeldByNextThread = getLocksHeldForThread(nextThread);
					if (locksHeldByNextThread.lockWaitingFor != null) {
						locksWaitingFor.add(locksHeldByNextThread.lockWaitingFor);
					}
				}
			}
		}
		
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,this,"detectDeadlock(LockAcquisitionRequest request)",request);
		}
	}
	
	/*
	 * getThreadsHoldingLocks
	 * Parameter:
	 *    setOfLocks - locks to check.   Threads other than the current one
	 *                 that hold one of these locks and are themselves waiting
	 *                 for a lock are added to setOfThreads
	 *    setOfThreads - the set of threads which we keep track of 
	 * 
	 * Find threads holding locks in setOfLocks
	 */
	private static void getThreadsHoldingLocks(Set setOfLocks,Set setOfThreads) {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,Lock.class,"getThreadsHoldingLocks(Set setOfLocks, Set setOfThreads)",setOfLocks,setOfThreads);
		}

		Iterator setOfLocksIter = setOfLocks.iterator();
		while (setOfLocksIter.hasNext()) {
			Lock nextLockToTest = (Lock) setOfLocksIter.next();	
			if (nextLockToTest.exclusiveLockHolder != null) {
				Thread owningThread = 
					nextLockToTest.exclusiveLockHolder.threadHoldingLock;

				// Obtain the locks held by the owning thread
				LocksHeldByThreadList locksHeldByOwningThread = 
					getLocksHeldForThread(owningThread);
				
				// Only threads that are waiting for a lock are of interest
				if (locksHeldByOwningThread.lockWaitingFor != null) {
					// Do not add the current thread to the list
					if (owningThread != Thread.currentThread()) {
						setOfThreads.add(owningThread);
					}
				}		
			} else {
				// The exclusive lock was not held by any thread.  This is the more
				// complicated case, since the lock could be held SHARED for a 
				// single thread or many.	
				
				Iterator shareLockHoldersIter = nextLockToTest.sharedLockHolders.values().iterator();
				while (shareLockHoldersIter.hasNext()) {
					LockHolder nextSharedLockHolder = (LockHolder) shareLockHoldersIter.next();
	
					Thread sharedOwningThread = 
						nextSharedLockHolder.threadHoldingLock;
	
					// Obtain the locks held by this thread
					LocksHeldByThreadList locksHeldByOwningThread = 
						getLocksHeldForThread(sharedOwningThread);
					
					// Only threads that are waiting for a lock are of interest
					if (locksHeldByOwningThread.lockWaitingFor != null) {
						// Do not add the current thread to the list
						if (sharedOwningThread != Thread.currentThread()) {
							setOfThreads.add(sharedOwningThread);
						}
					}
				}
			}
		}
		
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,Lock.class,"getThreadsHoldingLocks(Set setOfLocks, Set setOfThreads)");
		}
	}
	
	public String toString() {
		if (lockName != null) {
			return lockName;
		} else {
			return super.toString();
		}
	}
	
	private String getDiagnosticString() {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX,this,"getDiagnosticString()");
		}

		String returnString = "";
		
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(" Diagnostic for Lock ").append(toString()).append(" follow:\n");

			synchronized(SyncObject) {
				if (exclusiveLockHolder != null) {
					sb.append("   Held exclusively by Thread ").append(exclusiveLockHolder.threadHoldingLock.toString()).append("\n");
				} else if (sharedLockHolders.size() > 0) {
					sb.append("   Held shared by the following Threads:").append("\n");
					Iterator sharedHoldersIterator = sharedLockHolders.values().iterator();
					while (sharedHoldersIterator.hasNext()) {
						LockHolder lh = (LockHolder) sharedHoldersIterator.next();
						sb.append("      ").append(lh.threadHoldingLock.toString()).append("\n");
					}
				} else {
					sb.append("   Lock is unowned").append("\n");
				}
	
				if (waitingRequestors.size() > 0) {
					sb.append("   The following requests are waiting for the lock:\n");
					
					Iterator waitingIterator = waitingRequestors.iterator();
					while (waitingIterator.hasNext()) {
						LockAcquisitionRequest nextRequest = (LockAcquisitionRequest) waitingIterator.next();
						sb.append("      ").append(nextRequest.toString()).append("\n");
					}
				}
			}
			
			returnString = sb.toString();
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR,this,"getDiagnosticString()",t);
			}
		}
	
		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX,this,"getDiagnosticString()",returnString);
		}
		
		return returnString;

	}
	
	/**
	 * Below are the methods that support the ability to wait
	 * for a condition to occur or to notify any waiters of
	 * a particular condition
	 */
	public boolean waitForNotify() throws InterruptedException, LockException {
		if (debugMidEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MID,this,"waitForNotify()");
		}

		// Both notify-wait methods require the caller to hold the lock exclusively, since they
		// temporarily give up that exclusive hold while waiting.
		testLockHeldExclusivelyByCurrentThread();
		
		boolean bReturn = false;

		Thread currentThread = Thread.currentThread();

		// Create the List storage if it does not exist
		if (listOfNotifyWaiters == null) {
			listOfNotifyWaiters = new LinkedList();
		}
		
		// Register a waiter to be notified
		NotifyWaiter waitObject = new NotifyWaiter();

		listOfNotifyWaiters.add(waitObject);
				
		// The original holder keeps the nesting count and any saved shared count; obtainExclusive
		// below creates a fresh holder, which is swapped back for this one so the thread resumes
		// with its original counts.
		LockHolder saveLockHolder = exclusiveLockHolder;

		try {
			synchronized(SyncObject) {
				// Release the lock
				exclusiveLockHolder = null;
				lockReleasedForThread(currentThread,saveLockHolder);
				
				notifyLockNowAvailable();
			}
		
			// The wait happens outside SyncObject so other threads can acquire the lock and call
			// notifyWaiter meanwhile.
			bReturn = waitObject.waitForNotify();
		} finally {
			// Reacquired in finally so the caller holds the lock on return even after an
			// interrupt; this call may itself block until other holders release.
			obtainExclusive();
			swapLockHolderForThread(currentThread,exclusiveLockHolder,saveLockHolder);
			exclusiveLockHolder = saveLockHolder;
			
			removeNotificationWaiter(waitObject);
		}
		
		if (debugMidEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MID,this,"waitForNotify()",bReturn);
		}
		return bReturn;
	}

	public boolean waitForNotify(long timeout) throws InterruptedException, LockException {
		if (debugMidEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MID,this,"waitForNotify(long timeout)",new Long(timeout));
		}

		testLockHeldExclusivelyByCurrentThread();
		
		boolean bReturn = false;
		
		Thread currentThread = Thread.currentThread();

		// Create the List storage if it does not exist
		if (listOfNotifyWaiters == null) {
			listOfNotifyWaiters = new LinkedList();
		}
		
		// Register a waiter to be notified
		NotifyWaiter waitObject = new NotifyWaiter(timeout);
		
		listOfNotifyWaiters.add(waitObject);

		LockHolder saveLockHolder = exclusiveLockHolder;
		
		try {
			synchronized(SyncObject) {
				// Release the lock
				exclusiveLockHolder = null;
				lockReleasedForThread(currentThread,saveLockHolder);
				
				notifyLockNowAvailable();
			}
		
			bReturn = waitObject.waitForNotify();
		} finally {
			
			obtainExclusive();
			
			// Restore the original lock holder in place of the one
			// just obtained
			swapLockHolderForThread(currentThread,exclusiveLockHolder,saveLockHolder);
			exclusiveLockHolder = saveLockHolder;

			// Remove the NotifyWaiter from the list
			removeNotificationWaiter(waitObject);
		}
		
		if (debugMidEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MID,this,"waitForNotify(long timeout)",bReturn);
		}
		return bReturn;
	}
	
	public void notifyWaiter() throws LockIsNotOwnedByRequestor {
		if (debugMidEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MID,this,"notifyWaiter()");
		}

		testLockHeldExclusivelyByCurrentThread();
		
		// Obtain the first waiter in the list and notify
		if (listOfNotifyWaiters != null && listOfNotifyWaiters.size() > 0) {
			// Waiters are woken in the order they registered; a waiter removed here is removed
			// again harmlessly by the woken thread's finally block.
			NotifyWaiter waitObject = (NotifyWaiter) listOfNotifyWaiters.removeFirst();
			if (waitObject != null) {
				waitObject.notifyWaiter();
			}
		}
		
		if (debugMidEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MID,this,"notifyWaiter()");
		}
	}
	
	public void notifyAllWaiters() throws LockIsNotOwnedByRequestor {
		if (debugMidEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MID,this,"notifyAllWaiters()");
		}

		testLockHeldExclusivelyByCurrentThread();
		
		// Remove each NotifyWaiter from the list and 
		// notify the waiter
		if (listOfNotifyWaiters != null) {
			while (listOfNotifyWaiters.size() > 0) {
				NotifyWaiter waitObject = (NotifyWaiter) listOfNotifyWaiters.removeFirst();
				waitObject.notifyWaiter();
			}
		}
		
		if (debugMidEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MID,this,"notifyAllWaiters()");
		}
	}
	
	// Helper method which test that the calling thread holds the lock exclusively
	private void testLockHeldExclusivelyByCurrentThread() 
		throws LockIsNotOwnedByRequestor 
	{
		// Unsynchronized read is enough: only the current thread can make itself the exclusive
		// holder, so a match cannot be stale.
		if (exclusiveLockHolder == null 
			|| exclusiveLockHolder.threadHoldingLock != Thread.currentThread()) 
		{
			throw new LockIsNotOwnedByRequestor(this);
		}
	}

	// Remove the NotificationWaiter from the list
	private void removeNotificationWaiter(NotifyWaiter waiter) {
		if (listOfNotifyWaiters != null) {
			listOfNotifyWaiters.remove(waiter);
		}
	}

	}//end Lock
