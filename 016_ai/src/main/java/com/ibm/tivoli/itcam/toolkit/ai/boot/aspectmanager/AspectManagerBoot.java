/*
 * Keeps one process-wide instance that gives each aspect family an id and a pair of consumer
 * masks, and pushes every mask change to two places: the static aspectFamilyEnabledFields array
 * and every aspect registered for that family. Mask updates happen under the instance lock. The
 * new state is then handed to the aspects under the family's own lock, and the code takes the
 * family lock first and the instance lock second, never the reverse. ARM, helper, listener and
 * reconfiguration calls read the aspectManager field once into a local and forward to it, with a
 * fallback when it is unset. The instrumentation managers are created lazily under the instance
 * lock. A daemon worker runs queued background requests in order and requeues any that are not
 * done.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The boot half of the aspect manager, loaded on the boot class path so that instrumented classes
 * and callbacks of every class loader reach the same instance. It owns the aspect families and
 * their enablement masks (read by instrumented code through aspectFamilyEnabledFields), the
 * registered aspects, the thread context store and the entry/exit, heap and lock instrumentation
 * managers. The ARM transaction and listener work is done by the IAspectManager registered with
 * registerAspectManager; until one is registered those calls answer null or false.
 */
public class AspectManagerBoot implements IAspectManagerBoot
{
	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.boot.aspectmanager.AspectManagerBoot";
	/**
	 * Fetched once at class load; each trace call below checks isLogging first, so no message
	 * objects are built when the level is off.
	 */
	private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

	/**
	 * How long, in milliseconds, the aspect manager classes wait for one of their locks
	 */
	static long WAIT_FOR_LOCK_TIME = 30000L;

	/**
	 * getFamily doubles the array when a new id reaches its length, so with 32 slots the 33rd
	 * family (id 32) grows it to 64.
	 */
	private static final int INITIAL_NUMBER_OF_FAMILIES = 32;

	/**
	 * The consumer mask of each aspect family, indexed by getIdForFamily. Instrumented code reads
	 * its family's entry to decide whether to call its callbacks (edge consumers in the low 16 bits,
	 * nested consumers in the high 16 bits, as the callbacks split it); 0 means no consumer is
	 * interested.
	 */
	public static int[] aspectFamilyEnabledFields = new int[INITIAL_NUMBER_OF_FAMILIES];

	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static AspectManagerBoot instance;

	/**
	 * A piece of work done on the background request thread. process returns false when the
	 * request has to be tried again later.
	 */
	public static abstract class BackgroundRequest
	{
		abstract boolean process();
	}

	/**
	 * Thread that processes the queued background requests in order
	 */
	class BackgroundRequestProcessor extends Thread
	{
		/**
		 * FIFO of pending requests; it is also the monitor the worker waits on and queueRequest
		 * notifies.
		 */
		private LinkedList queue = new LinkedList();

		BackgroundRequestProcessor()
		{
			super("ITCAM Toolkit AspectManagerBoot background requests");
			// A daemon, because an idle worker blocks in wait indefinitely and must not keep the
			// JVM alive.
			setDaemon(true);
		}

		void queueRequest(BackgroundRequest request)
		{
			synchronized (queue) {
				queue.addLast(request);
				// Wakes the worker if it is blocked in wait on an empty queue.
				queue.notifyAll();
			}
		}

		public void run()
		{
			// The flag is only checked between requests, so a worker blocked on an empty queue
			// keeps waiting after shutdown has begun.
			while (!shutDownInProgress) {
				BackgroundRequest request;
				synchronized (queue) {
					// Rechecks emptiness after each wake-up, since wait can return without a
					// request being queued.
					while (queue.isEmpty()) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					// Taken under the lock but processed outside it, so callers of queueRequest
					// are not blocked while a request runs.
					request = (BackgroundRequest) queue.removeFirst();
				}
				// Starts true so that a request whose process throws is logged and dropped instead
				// of retried.
				boolean done = true;
				try {
					done = request.process();
				} catch (Throwable t) {
					if (traceLogger.isLogging(LogLevel.ERROR)) {
						traceLogger.exception(LogLevel.ERROR, this, "run()", t);
					}
				}
				if (!done) {
					// Try again after the requests queued meanwhile, a little later
					try {
						// Stops a request that keeps failing from spinning; one failing request
						// alone in the queue is retried about ten times a second at most.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
					// Goes to the tail, behind any requests queued during the attempt.
					queueRequest(request);
				}
			}
		}
	}

	/**
	 * What the boot layer knows of one aspect family
	 */
	private static class Family
	{
		/**
		 * Index into aspectFamilyEnabledFields and familyNames, assigned in order of first use.
		 */
		int id;
		/**
		 * OR of the IDs of consumers wanting edge transactions; read and written only under the
		 * AspectManagerBoot lock, as is nestedMask.
		 */
		int edgeMask;
		int nestedMask;
		/**
		 * Aspects of the family, each at most once; guarded by the AspectManagerBoot lock.
		 */
		List aspects = new ArrayList();

		Family(int id)
		{
			this.id = id;
		}
	}

	/**
	 * Only assigned by startBackgroundRequestProcessor; volatile so other threads see the started
	 * processor.
	 */
	volatile BackgroundRequestProcessor backgroundRequestProcessor;
	/**
	 * Written by the shutdown hook thread and read by the worker and getShutDownInProgressFlag,
	 * hence volatile.
	 */
	private volatile boolean shutDownInProgress = false;
	/**
	 * Read into a local by each forwarding method, so the null check and the call use the same
	 * reference.
	 */
	private IAspectManager aspectManager;
	private IAspectManagerInterface aspectManagerInterface;
	private IThreadContextStore threadContextStore;
	private EntryExitInstrumentationManager entryExitManager;
	private HeapInstrumentationManager heapManager;
	private LockInstrumentationManager lockManager;
	/**
	 * Family name to Family; familyNames holds the same names in id order, so familyNames.get(id)
	 * gives a family's name.
	 */
	private Map families = new HashMap();
	private List familyNames = new ArrayList();
	/**
	 * Replaced by a longer copy on each definition and never changed in place, so arrays already
	 * handed to aspects keep their contents.
	 */
	private int[] blockedConsumers = new int[0];
	private List aspectMBeanNames = new ArrayList();

	private AspectManagerBoot()
	{
		// The hook only raises the flag; it neither stops the worker nor clears any state.
		Runtime.getRuntime().addShutdownHook(new Thread("AspectManagerBoot shutdown") {
			public void run() {
				shutDownInProgress = true;
			}
		});
	}

	/**
	 * The class lock makes concurrent first calls share one instance.
	 */
	public static synchronized AspectManagerBoot getInstance()
	{
		if (instance == null) {
			instance = new AspectManagerBoot();
		}
		return instance;
	}

	public boolean getShutDownInProgressFlag()
	{
		return shutDownInProgress;
	}

	/**
	 * Synchronized with the null check so a second call cannot start a second worker.
	 */
	synchronized void startBackgroundRequestProcessor()
	{
		if (backgroundRequestProcessor == null) {
			backgroundRequestProcessor = new BackgroundRequestProcessor();
			backgroundRequestProcessor.start();
		}
	}

	/**
	 * Sets a static int field of a class, through a field setter of the BCM anchor when there is
	 * one (the field may not be accessible to this class), else by reflection.
	 */
	void setClassIntField(final Class theClass, final String fieldName, final int value) throws Exception
	{
		BcmAnchorIntf anchor = BcmBootstrap.getBcmBootstrap().getBcmAnchor();
		// When there is no anchor, or it yields no setter, the reflective path below is used.
		IFieldSetter setter = (anchor != null) ? anchor.createFieldSetter(theClass, fieldName) : null;
		if (setter != null) {
			setter.setIntFieldValue(value);
		} else {
			// doPrivileged lets the reflective access run with this class's own permissions when a
			// security manager is active; setInt with a null target requires the field to be
			// static.
			AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					Field field = theClass.getDeclaredField(fieldName);
					field.setAccessible(true);
					field.setInt(null, value);
					return null;
				}
			});
		}
	}

	// Families ------------------------------------------------------------------------------------

	public int getIdForFamily(String familyName)
	{
		// Creates the family if the name is new, so this call also reserves an id.
		return getFamily(familyName).id;
	}

	private synchronized Family getFamily(String familyName)
	{
		Family family = (Family) families.get(familyName);
		if (family == null) {
			// The id is the list size before the add, so ids run 0, 1, 2 without gaps; with three
			// families known the next one gets 3.
			family = new Family(familyNames.size());
			families.put(familyName, family);
			familyNames.add(familyName);
			// Ids grow by one, so this only fires when the id equals the length; existing values
			// are copied and the new array replaces the static field.
			if (family.id >= aspectFamilyEnabledFields.length) {
				int[] newFields = new int[aspectFamilyEnabledFields.length * 2];
				System.arraycopy(aspectFamilyEnabledFields, 0, newFields, 0, aspectFamilyEnabledFields.length);
				aspectFamilyEnabledFields = newFields;
			}
		}
		return family;
	}

	/**
	 * Registers an aspect (a callback) of the named family; it gets the current masks, blocked
	 * consumers and helpers of the family.
	 */
	public void registerNewAspect(String familyName, IAspect aspect)
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "registerNewAspect(String familyName, IAspect aspect)", familyName, aspect);
		}
		Family family;
		int[] blocked;
		synchronized (this) {
			family = getFamily(familyName);
			// A repeated registration (by equals) returns here, before any state is re-sent or a
			// second MBean is made.
			if (family.aspects.contains(aspect)) {
				return;
			}
			family.aspects.add(aspect);
			// Snapshot of the blocked list taken under the lock; later definitions reach the
			// aspect through defineBlockedConsumer.
			blocked = blockedConsumers;
		}
		// The family lock keeps this hand-off from interleaving with enableForFamily for the same
		// family; the masks are reread inside so the aspect gets the latest ones.
		synchronized (family) {
			int edgeMask;
			int nestedMask;
			synchronized (this) {
				edgeMask = family.edgeMask;
				nestedMask = family.nestedMask;
			}
			aspect.setInterestedPartiesString(edgeMask, nestedMask);
			aspect.setBlockedConsumers(blocked);
			// With no manager registered the aspect gets an empty helper array.
			aspect.setIAspectHelpers(getAspectHelpers());
			// Enabled when either mask is non-zero, e.g. edge 0 and nested 4 enables it.
			aspect.enable((edgeMask | nestedMask) != 0);
		}
		// Both are copied once; an MBean is made only when both are registered, so aspects
		// registered earlier get none from this method.
		IAspectManager manager = aspectManager;
		IAspectManagerInterface managerInterface = aspectManagerInterface;
		if (manager != null && managerInterface != null) {
			IAspectMBeanInterface mbean = manager.buildAspectMBeanInterface(familyName, aspect);
			if (mbean != null) {
				managerInterface.createMBeanForAspect(mbean);
				synchronized (this) {
					aspectMBeanNames.add(mbean.getObjectNameAsString());
				}
			}
		}
	}

	/**
	 * Does not create the family, unlike getIdForFamily; true only when at least one aspect is
	 * registered.
	 */
	public synchronized boolean isAspectRegisteredInFamily(String familyName)
	{
		Family family = (Family) families.get(familyName);
		return family != null && family.aspects.size() > 0;
	}

	public void enableForFamily(boolean enable, String familyName, int consumerID)
	{
		// DONTCARE makes the call update both the edge and the nested mask.
		enableForFamily(enable, familyName, consumerID, INTERESTED_TRAN_TYPE_DONTCARE);
	}

	public void enableForFamily(boolean enable, String familyName, int consumerID, byte tranType)
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "enableForFamily(boolean enable, String familyName, int consumerID, byte tranType)",
				new Object[] {Boolean.valueOf(enable), familyName, new Integer(consumerID), new Byte(tranType)});
		}
		// DONTCARE selects both masks; otherwise each bit of tranType selects its own mask
		// independently.
		boolean edge = (tranType == INTERESTED_TRAN_TYPE_DONTCARE || (tranType & INTERESTED_TRAN_TYPE_EDGE) != 0);
		boolean nested = (tranType == INTERESTED_TRAN_TYPE_DONTCARE || (tranType & INTERESTED_TRAN_TYPE_NESTED) != 0);
		Family family;
		Object[] aspects;
		synchronized (this) {
			family = getFamily(familyName);
			if (edge) {
				// consumerID is used as a bit mask: enabling ORs it in and disabling clears its
				// bits, e.g. edgeMask 0b0101 with consumer 0b0100 disabled gives 0b0001.
				family.edgeMask = enable ? (family.edgeMask | consumerID) : (family.edgeMask & ~consumerID);
			}
			if (nested) {
				family.nestedMask = enable ? (family.nestedMask | consumerID) : (family.nestedMask & ~consumerID);
			}
			// Packs both masks into one int, e.g. edge 0x3 and nested 0x1 give 0x10003.
			aspectFamilyEnabledFields[family.id] = family.edgeMask | (family.nestedMask << 16);
			// Snapshot so the aspects are called outside this lock; an aspect registered after it
			// gets current masks through registerNewAspect.
			aspects = family.aspects.toArray();
		}
		synchronized (family) {
			int edgeMask;
			int nestedMask;
			synchronized (this) {
				edgeMask = family.edgeMask;
				nestedMask = family.nestedMask;
			}
			for (int i = 0; i < aspects.length; i++) {
				IAspect aspect = (IAspect) aspects[i];
				aspect.setInterestedPartiesString(edgeMask, nestedMask);
				aspect.enable((edgeMask | nestedMask) != 0);
			}
		}
	}

	/**
	 * Consumers are only ever added; nothing here removes one or rejects a duplicate.
	 */
	public void defineBlockedConsumer(int consumer)
	{
		List allAspects = new ArrayList();
		int[] blocked;
		synchronized (this) {
			// Copy-on-write: the old array is left untouched because aspects may still hold it.
			int[] newBlocked = new int[blockedConsumers.length + 1];
			System.arraycopy(blockedConsumers, 0, newBlocked, 0, blockedConsumers.length);
			newBlocked[blockedConsumers.length] = consumer;
			blockedConsumers = newBlocked;
			blocked = newBlocked;
			// Collects the aspects of every family under the lock, then calls them outside it.
			for (int i = 0; i < familyNames.size(); i++) {
				allAspects.addAll(((Family) families.get(familyNames.get(i))).aspects);
			}
		}
		for (int i = 0; i < allAspects.size(); i++) {
			((IAspect) allAspects.get(i)).setBlockedConsumers(blocked);
		}
	}

	public synchronized String[] getAspectObjectNames()
	{
		// Returns a snapshot array; later registrations do not change it.
		return (String[]) aspectMBeanNames.toArray(new String[aspectMBeanNames.size()]);
	}

	// Registration of the aspect manager ------------------------------------------------------------

	public void registerAspectManager(IAspectManager aspectManager)
	{
		// A plain unsynchronized write; the forwarding methods below read it afresh on each call.
		this.aspectManager = aspectManager;
		if (traceLogger.isLogging(LogLevel.INFO)) {
			traceLogger.log(LogLevel.INFO, this, "registerAspectManager(IAspectManager aspectManager)", "Aspect manager registered: " + aspectManager);
		}
	}

	public void registerAspectManagerInterface(IAspectManagerInterface aspectManagerInterface)
	{
		this.aspectManagerInterface = aspectManagerInterface;
	}

	// Thread context store and instrumentation managers ---------------------------------------------

	public synchronized IThreadContextStore getThreadContextStore()
	{
		if (threadContextStore == null) {
			// The store's constructor calls getInstance(), so it is created here, after this
			// object exists, and not in the constructor
			threadContextStore = ThreadContextStore.getInstance();
		}
		return threadContextStore;
	}

	public synchronized EntryExitInstrumentationManager getEntryExitManager()
	{
		if (entryExitManager == null) {
			// The manager gets this instance, not the singleton looked up again.
			entryExitManager = new EntryExitInstrumentationManager(this);
		}
		return entryExitManager;
	}

	public synchronized HeapInstrumentationManager getHeapInstrumentationManager()
	{
		if (heapManager == null) {
			heapManager = new HeapInstrumentationManager(this);
		}
		return heapManager;
	}

	public synchronized LockInstrumentationManager getLockInstrumentationManager()
	{
		if (lockManager == null) {
			lockManager = new LockInstrumentationManager(this);
		}
		return lockManager;
	}

	public void registerEntryExitConsumer(IEntryExitConsumer consumer)
	{
		// Registering a consumer creates the entry/exit manager if it does not exist yet.
		getEntryExitManager().registerConsumer(consumer);
	}

	public void registerHeapConsumer(IHeapConsumer consumer)
	{
		getHeapInstrumentationManager().registerConsumer(consumer);
	}

	public void registerLockConsumer(ILockConsumer consumer)
	{
		getLockInstrumentationManager().registerConsumer(consumer);
	}

	public void enableEntryExitTrace(int consumerId)
	{
		getEntryExitManager().enableTrace(consumerId);
	}

	public void disableEntryExitTrace(int consumerId)
	{
		getEntryExitManager().disableTrace(consumerId);
	}

	public void enableHeapTrace(int consumerId)
	{
		getHeapInstrumentationManager().enableTrace(consumerId);
	}

	public void disableHeapTrace(int consumerId)
	{
		getHeapInstrumentationManager().disableTrace(consumerId);
	}

	public void enableLockTrace(int consumerId)
	{
		getLockInstrumentationManager().enableTrace(consumerId);
	}

	public void disableLockTrace(int consumerId)
	{
		getLockInstrumentationManager().disableTrace(consumerId);
	}

	// Calls answered by the registered aspect manager ----------------------------------------------

	public IArmTranDefinition createArmTransactionDefinition(String tranId, String tranName, short transactionID,
	                                                         String keyNameArrayStr[], String keyValueArrayStr[],
	                                                         String optionsArrayStr[])
	{
		IAspectManager manager = aspectManager;
		// Null when no manager is registered, so callers must handle a null definition.
		return (manager == null) ? null
			: manager.createArmTransactionDefinition(tranId, tranName, transactionID, keyNameArrayStr, keyValueArrayStr, optionsArrayStr);
	}

	public IArmTranDefinition getArmTransactionDefinition(String familyName, String tranName)
	{
		IAspectManager manager = aspectManager;
		return (manager == null) ? null : manager.getArmTransactionDefinition(familyName, tranName);
	}

	public IArmTranWrapper getTransaction(String familyName, String tranName, String[] contextValues)
	{
		IAspectManager manager = aspectManager;
		return (manager == null) ? null : manager.getTransaction(familyName, tranName, contextValues);
	}

	public IInstrumentedApplicationClass defineInstrumentedClass(Class clazz)
	{
		IAspectManager manager = aspectManager;
		return (manager == null) ? null : manager.defineInstrumentedClass(clazz);
	}

	public IInstrumentedApplicationClass defineInstrumentedClass(int classId, Class clazz, EntryExitInstrumentationManager.AppMethodDef[] instrumentedMethods)
	{
		IAspectManager manager = aspectManager;
		return (manager == null) ? null : manager.defineInstrumentedClass(classId, clazz, instrumentedMethods);
	}

	public IInstrumentedApplicationClass defineInstrumentedClass(int classId, String className, EntryExitInstrumentationManager.AppMethodDef[] instrumentedMethods)
	{
		IAspectManager manager = aspectManager;
		return (manager == null) ? null : manager.defineInstrumentedClass(classId, className, instrumentedMethods);
	}

	public IAspectFamilyInfo getAspectDefinitionForClass(String className)
	{
		IAspectManager manager = aspectManager;
		return (manager == null) ? null : manager.getAspectDefinitionForClass(className);
	}

	public List getAllAspectFamilyDefinitions()
	{
		IAspectManager manager = aspectManager;
		// Without a manager the shared immutable empty list is returned, so callers must not add
		// to it.
		return (manager == null) ? Collections.EMPTY_LIST : manager.getAllAspectFamilyDefinitions();
	}

	public void registerInstrumentedClassForFamily(Class javaClass, String familyName)
	{
		// Reserves the family's id and its enablement slot even when no manager is registered yet.
		getIdForFamily(familyName);
		IAspectManager manager = aspectManager;
		if (manager != null) {
			manager.registerInstrumentedClassForFamily(javaClass, familyName);
		}
	}

	public IAspectHelper[] getAspectHelpers()
	{
		IAspectManager manager = aspectManager;
		// A new empty array on each call when no manager is registered.
		return (manager == null) ? new IAspectHelper[0] : manager.getAspectHelpers();
	}

	public void registerTurboListener(ITurboAspectEventListener listener)
	{
		IAspectManager manager = aspectManager;
		if (manager != null) {
			manager.registerTurboListener(listener);
		}
	}

	public void deregisterTurboListener(ITurboAspectEventListener listener)
	{
		IAspectManager manager = aspectManager;
		if (manager != null) {
			manager.deregisterTurboListener(listener);
		}
	}

	public boolean turboModeEnabled()
	{
		IAspectManager manager = aspectManager;
		// False whenever no manager is registered.
		return manager != null && manager.turboModeEnabled();
	}

	public void startReconfiguration(ITransactionListener tranListener)
	{
		// With no manager the reconfiguration and notification calls here and below do nothing.
		IAspectManager manager = aspectManager;
		if (manager != null) {
			manager.startReconfiguration(tranListener);
		}
	}

	public void reconfigurationFinished(ITransactionListener tranListener)
	{
		IAspectManager manager = aspectManager;
		if (manager != null) {
			manager.reconfigurationFinished(tranListener);
		}
	}

	public void notifyListenersTransactionCorrupt()
	{
		IAspectManager manager = aspectManager;
		if (manager != null) {
			manager.notifyListenersTransactionCorrupt();
		}
	}

	public void notifyListenersTransactionOK()
	{
		IAspectManager manager = aspectManager;
		if (manager != null) {
			manager.notifyListenersTransactionOK();
		}
	}
}
