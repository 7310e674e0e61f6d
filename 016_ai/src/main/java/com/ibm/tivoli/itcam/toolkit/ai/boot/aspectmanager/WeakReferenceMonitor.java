package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashSet;

/**
 * This class is responsible for watching for when various objects are Garbage collected.
 *
 */
public class WeakReferenceMonitor extends Thread {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5697-J18\n\n(C) Copyright IBM Corp. 2004, 2008 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$ 
	public static final String ID = "@(#)38 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/WeakReferenceMonitor.java, gpe, camkit61fp5if11, 2010611_FP5IF11 8/18/08 18:24:52"; //$NON-NLS-1$
	public static final String MAINT = "@(#) 188304,F188543"; //$NON-NLS-1$
	public static final String TRACE_LOGGER = "CYN."+"trc.toolkit.ai.boot.aspectmanager.WeakReferenceMonitor"; //$NON-NLS-1$ //$NON-NLS-2$
	
	private static ITraceLogger traceLogger = 
		ProxyLogger.getTraceLogger(TRACE_LOGGER );
	
	private ReferenceQueue refQueue;
	private static volatile WeakReferenceMonitor instance;
	private HashSet setOfRefs;
	private Lock setOfRefsLock; // Lock object for setOfRefs
	
	/**
	 * This interface is implemented by the class which needs to have 
	 * its objectDeleted() method called when the object it passed in is GC'd.
	 *
	 */
    public interface IDeletedNotificationTarget {
    	public void objectDeleted(Ref deletedRef,Object objectAssociatedWithThisRef);
    }
    
    /**
     * This class is basically a wrapper for a WeakReference so that we can keep the notification target
     * and associated object for the Object being watched for GC and so we can maintain a hashcode.
     */
    public static class Ref extends WeakReference {
        private IDeletedNotificationTarget notificationTarget;
        private Object associatedObject;
        private int hashValue;
        final WeakReferenceMonitor owner;
        Ref(WeakReferenceMonitor monitor, Object o, IDeletedNotificationTarget notificationTarget) {
        	this(monitor, o, notificationTarget, null);
        }

        Ref(WeakReferenceMonitor monitor, Object o, IDeletedNotificationTarget notificationTarget, Object associatedObject) {
		super(o, monitor.refQueue);
		owner = monitor;
            this.notificationTarget = notificationTarget;
            this.associatedObject = associatedObject;
            // Throws NullPointerException for a null object, so null can be neither monitored nor
            // passed to stopMonitoring.
            this.hashValue = o.hashCode();             
        }
        
        public int hashCode() {
            return this.hashValue;
        }

        /**
         * Two Refs are considered equal when they refer to the same object.
         */
        public boolean equals(Object o) {
            boolean bReturn = false;    // method return value
            if (o instanceof Ref)
                bReturn = (this.get() == ((Ref)o).get());
            return bReturn;
        }

        void notifyTarget() {
            // Called on the monitor thread. A runtime exception from the target is traced by run(),
            // and later Refs are still processed.
            notificationTarget.objectDeleted(this,associatedObject);
        }
    }

	/**
	 * private constructor. An instance of this class is acquired by calling getInstance()
	 */
    private WeakReferenceMonitor() {
    	super("ITCAM WeakReferenceMonitor background thread"); //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN,this,"WeakReferenceMonitor()"); //$NON-NLS-1$
		// Daemon, so this blocking loop never keeps the JVM alive.
		this.setDaemon(true);
		
		refQueue = new ReferenceQueue();
		setOfRefs = new HashSet();
		setOfRefsLock = new Lock ("WeakReferenceMonitor setOfRefs lock"); //$NON-NLS-1$
                // The thread starts inside the constructor. refQueue and setOfRefs are assigned
                // first because run() uses them.
                this.start();                
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN,this,"WeakReferenceMonitor()"); //$NON-NLS-1$
    }

    /**
     * This method, along with getInstanceSync(), handles making sure that only one instance of this class is created. 
     * <p>
     * Calling the getInstance() method will return the instance of this class if it has already been created, or it 
     * will create a new instance if it has not been created yet.
     * @return WeakReferenceMonitor An instance of this class.
     */
	public static WeakReferenceMonitor getInstance() {
		// Unsynchronized fast path. The synchronized method repeats the null check so only one
		// instance is built.
		if (instance == null) {
			getInstanceSync();
		}
		return instance;
	}
	
	/**
	 * This private method is used to synchronize the creation of the singleton instance of this class. 
	 * By adding the 'synchronize' keyword here, only one instance of the WeakReferenceMonitor will be created, 
	 * even if this method is called multithreaded. 
	 * <p>
	 * See "getInstance()" for how this is used.
	 *
	 */
	private static synchronized WeakReferenceMonitor getInstanceSync() {
		if (instance == null) {
			// Privileged, so creating and starting the thread uses this code's permissions and not
			// those of the callers on the stack.
			instance = (WeakReferenceMonitor)AccessController.doPrivileged(
				new PrivilegedAction() {
			        public Object run() {
			        	return new WeakReferenceMonitor();
			        }
				}
			);
		}
		return instance;
	}

    /**
     * @see java.lang.Thread#run()
     * 
     * This method blocks while waiting for the remove of the reference queue.  
     * When an object being watched gets GC'd, that object is returned to the caller here.
     * At which point the caller is notified.
     * 
     */
    public void run() {
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN,this,"run()"); //$NON-NLS-1$
        try {
            boolean exists;
            for (;;) {
                // let this method throw the exception, don't have to do traceLogger here, see catches below.
                final Ref ref = (Ref)refQueue.remove(); 
                exists = false;
                setOfRefsLock.obtainExclusive();
                try {
                    // Removal under the lock decides who wins a race with stopMonitoring. The
                    // target is notified only if the Ref was still registered.
                    exists = setOfRefs.remove(ref);
                } finally {
                    setOfRefsLock.release();
                }
                if (exists) {
                    // Notification happens outside the lock, so a target may call monitor or
                    // stopMonitoring without deadlocking.
                    try {
                        ref.notifyTarget();
                    } catch (RuntimeException re) {
                        if (traceLogger.isLogging(LogLevel.ERROR)) {
                            traceLogger.exception(LogLevel.ERROR,this,"run()",re); //$NON-NLS-1$
                        }
                    }
                }
            }
        } catch (InterruptedException ie) {
			// An interrupt during shutdown is expected and not traced. Either way the loop ends
			// for good, and nothing restarts it.
			if (!AspectManagerBoot.getInstance().getShutDownInProgressFlag()) {
				// traced at level MIN instead of ERROR
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.DEBUG_MIN,this,"run()",ie); //$NON-NLS-1$ 
				}
			}
        } catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.DEBUG_MIN,this,"run()",t); //$NON-NLS-1$ 
			}
        }
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN,this,"run()"); //$NON-NLS-1$
    }

    /**
     * Given an object to be monitored, a notificationTarget and an additional Object which 
     * will be passed along to the notificationTarget when the object being watched has been GC'd.
     *
     * @param objectToMonitor - the object whose GC we are watching for 
     * @param notificationTarget - the IDeletedNotificationTarget to notify as an object is GC'd
     * @param associatedObject - an object passed along to the notificationTarget when the object is GC'd.
     * 
     * @return a Ref object for the monitored object.
     * 
     * @throws Exception
     */
    public Ref monitor(Object objectToMonitor,
    		IDeletedNotificationTarget notificationTarget,
    		Object associatedObject) throws Exception {
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN,this,"monitor(Object objectToMonitor, IDeletedNotificationTarget notificationTarget, Object associatedObject)",new Object[] {objectToMonitor,notificationTarget,associatedObject}); //$NON-NLS-1$
 
        // Monitoring the same object twice adds nothing new, because an equal Ref is already in
        // the set. The first Ref's target and associated object stay in place, and the new Ref is
        // only returned.
        Ref returnObject = new Ref(this,objectToMonitor,notificationTarget,associatedObject); 

        setOfRefsLock.obtainExclusive();
        try {
            setOfRefs.add(returnObject);
        } finally {
            setOfRefsLock.release();
        }

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN,this,"monitor(Object objectToMonitor, IDeletedNotificationTarget notificationTarget, Object associatedObject)",returnObject); //$NON-NLS-1$
        return returnObject;        
    }

    /**
     * This method is used to start monitoring a Object for when this Object has been GC'd.
     * @param objectToMonitor
     * @param notificationTarget
     * @throws Exception
     */
    public Ref monitor(Object objectToMonitor, IDeletedNotificationTarget notificationTarget) throws Exception {
    	return monitor(objectToMonitor,notificationTarget,null);
    }

    /**
     * This method stops a WeakReferenceMonitor from monitoring an object for GC (if it is indeed already being monitored)
     * @param stopMonitoring
     * @return boolean True if the object is monitored, otherwise returns false 
     */
    public boolean stopMonitoring(Object stopMonitoring)
    {
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN,this,"stopMonitoring(Object stopMonitoring))",stopMonitoring); //$NON-NLS-1$

    	boolean bReturn = false;   	// The method return value 
    	// A throwaway probe. It hashes and compares equal to the registered Ref for the same live
    	// object, which lets remove() find it. Its null target is never notified because it is
    	// never added.
    	Ref compare = new Ref(this,stopMonitoring,null);
    	
		try
		{          
            setOfRefsLock.obtainExclusive();
            try {
                // Returns false if the object was never monitored or its collection was already
                // handled.
                bReturn = setOfRefs.remove(compare);
            } finally {
                setOfRefsLock.release();
            }
		}
                catch (Throwable t) {
                    if (traceLogger.isLogging(LogLevel.ERROR)) {
                        traceLogger.exception(LogLevel.ERROR, this, "stopMonitoring(Object stopMonitoring))", t); //$NON-NLS-1$
                    }
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN,this,"stopMonitoring(Object stopMonitoring))",bReturn); //$NON-NLS-1$
		return bReturn;
    }

}
