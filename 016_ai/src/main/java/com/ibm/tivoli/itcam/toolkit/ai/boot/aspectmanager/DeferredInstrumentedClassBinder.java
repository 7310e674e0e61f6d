package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class DeferredInstrumentedClassBinder {
	/**
	 * Class does the job of binding instrumentation to application classes
	 * where we don't know when the class loader used to load them will become 
	 * available. A background task periodically checks the given class 
	 * loaders and notifies the recipients once the class has been loaded.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    public static final String ID = "@(#)95 1.1.1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/DeferredInstrumentedClassBinder.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:26:43";
    public static final String MAINT = "@(#) 186199,189061,189922";
    
	
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.boot.aspectmanager.DeferredInstrumentedClassBinder";
	static ITraceLogger traceLogger = ProxyLogger
			.getTraceLogger(TRACE_LOGGER);

	static boolean debugMidEnabled = traceLogger.isLogging(LogLevel.DEBUG_MID);

	static boolean debugMaxEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
	
	
	Lock lock = new Lock("DeferredInstrumentedClassBinder lock");

	
	private Timer timer;

	
	List classLoadsToMonitor = new ArrayList();
	
    private static DeferredInstrumentedClassBinder instance;
	
	Method findLoadedClassMethod;
	
	boolean monitorTaskScheduled;
	
	public static interface INotifyRecipient {
		/**
		 * Notify the recipient that the monitored class has been loaded.
		 */
		void classHasBeenLoaded(IInstrumentedApplicationClass instrumentedClass,
				Class foundClass, ClassLoader possClassLoader);
		
		/**
		 * The class loader provide during the call to monitor for notification,
		 * no longer exists and will not be successfully load the specified 
		 * class.
		 */
		void classLoaderNoLongerExists(IInstrumentedApplicationClass instrumentedClass);
	}
	
	private class QueueElement {
		IInstrumentedApplicationClass instrumentedClass;
		WeakReference refToClassLoader;
		INotifyRecipient recipient;
		Class foundClass;
		
		QueueElement(
				IInstrumentedApplicationClass instrumentedClass, 
				ClassLoader classLoader,
				INotifyRecipient recipient) {
			this.instrumentedClass = instrumentedClass;
			// Only a weak reference is kept, so a pending entry does not stop its class loader
			// from being collected.
			this.refToClassLoader = new WeakReference(classLoader);
			this.recipient = recipient;
		}
	}
	
	
	private void initLoadedClassMethod() throws Throwable {
		
		if (findLoadedClassMethod == null) {
			
			// The lookup runs privileged because setAccessible on the protected
			// ClassLoader.findLoadedClass can be denied under a security manager. Any failure is
			// returned as an object and rethrown outside.
			Object returnObject = AccessController
					.doPrivileged(new PrivilegedAction() {
						public Object run() {
							Object returnObject = null;

							try {

								Class loaderClass = classLoaderType;

								if (loaderClass == null) {
									try {
										loaderClass = Class
												.forName("java.lang.ClassLoader");
									} catch (ClassNotFoundException e) {
										throw new NoClassDefFoundError(e
												.getMessage());
									}
									classLoaderType = loaderClass;
								}

								Class[] paramTypes = new Class[1];
								Class stringClass = stringType;

								if (stringClass == null) {
									try {
										stringClass = Class
												.forName("java.lang.String");
									} catch (ClassNotFoundException e) {
										throw new NoClassDefFoundError(e
												.getMessage());
									}
									stringType = stringClass;
								}
								paramTypes[0] = stringClass;

								Method returnMethod = loaderClass
										.getDeclaredMethod("findLoadedClass",
												paramTypes);

								returnMethod.setAccessible(true);

								returnObject = returnMethod;
							} catch (Throwable t) {
								returnObject = t;
							}

							return returnObject;
						}

					});
			
			if (returnObject instanceof Throwable) {
				throw (Throwable) returnObject;
			}
			findLoadedClassMethod = (Method) returnObject;
		}
	}
	
	private static Class classLoaderType;
	private static Class  stringType; 

	
	private static class BackgroundMonitorTask extends TimerTask {
		final DeferredInstrumentedClassBinder binder;
		
		BackgroundMonitorTask(DeferredInstrumentedClassBinder binder) {
			this.binder = binder;
		}

		public void run() {
			
			if (debugMaxEnabled) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this, "BackgroundMonitorTask.run()");
			}			
			
			try {
				/*
				 * Save current array to a separate reference and create a new 
				 * empty array.  This is to free up the lock while we do the
				 * lookups; the remaining entries are added back afterwards.
				 */
				List queueElementsToNotify = binder.classLoadsToMonitor;
				// The lock is taken only to swap in a fresh list, so monitorForClassLoad can keep
				// adding entries while the lookups below run unlocked. Entries added during the
				// scan land in the new list and are merged with the leftovers afterwards.
				binder.lock.obtainExclusive(AspectManagerBoot.WAIT_FOR_LOCK_TIME,true);
				try {
					binder.classLoadsToMonitor = new ArrayList();
				} finally {
					binder.lock.release();					
				}
								

				try {
					/*
					 * Go loop over the copied list, checking which entries are
					 * now resolvable and removing them.
					 */
					Iterator iter = queueElementsToNotify.iterator();
					while(iter.hasNext()) {
						QueueElement nextQueueElement = (QueueElement)iter.next();
					
					
					
						ClassLoader classLoader = 
							(ClassLoader)nextQueueElement.refToClassLoader
								.get();
						/*
						 * If the original class loader no longer exist, then stop
						 * trying for this class and remove it.
						 */
						if (classLoader == null) {
							// A collected loader can never load the class, so the recipient is told
							// once and the entry is dropped, which keeps the queue from growing with
							// dead loaders.
							nextQueueElement.recipient.classLoaderNoLongerExists(nextQueueElement.instrumentedClass);
							iter.remove();
							continue;
						}
					
						/*
						 * We now must use reflection to call findLoadedClass(),
						 * which is protected on ClassLoader.
						 */
						binder.initLoadedClassMethod();
					
						// findLoadedClass only reports classes this loader has already defined; it
						// never triggers loading, so polling has no side effect on the application.
						Class foundClass = (Class)binder.findLoadedClassMethod.invoke(
								classLoader, 
								new Object[] {nextQueueElement.instrumentedClass.getClassName()});
						if (foundClass != null) {
							nextQueueElement.foundClass = foundClass;
							// The loader is fetched again from the weak reference. Because the local
							// strong reference still holds it, this cannot be null here.
							nextQueueElement.recipient.classHasBeenLoaded(
									nextQueueElement.instrumentedClass,
									nextQueueElement.foundClass,
									(ClassLoader)nextQueueElement.refToClassLoader
									.get());
							/*
							 * Remove it so we do not need to examine it further.
							 */
							iter.remove();						
						
						}
					}	
				} finally {
					/*
					 * Now obtain the lock and transfer any elements left from the 
					 * list copy back to the current one, also when a lookup or a
					 * recipient threw (that entry stays and is tried again).
					 */
					binder.lock.obtainExclusive();
					try {
					
						// The unresolved entries return to the live list, alongside anything queued
						// during the scan.
						binder.classLoadsToMonitor.addAll(queueElementsToNotify);
						/*
						 * If there are no elements to monitor anymore, cancel the
						 * task and set it to have not been scheduled.
						 */
						if (binder.classLoadsToMonitor.size() == 0) {
							// The task cancels itself only when both the leftovers and newly queued
							// entries are empty. This check runs under the lock, so
							// monitorForClassLoad cannot see monitorTaskScheduled as true after the
							// task has stopped.
							this.cancel();
							binder.monitorTaskScheduled = false;
						}
					} finally {
						binder.lock.release();					
					}	
				}
				
			} catch (Throwable t) {
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, 
							"BackgroundMonitorTask.run()", t);			
				}
			} 
			
			if (debugMaxEnabled) {
				traceLogger.exit(LogLevel.DEBUG_MAX, this, "BackgroundMonitorTask.run()");
			}						
		}
		
	}
	
	/**
	 * The binder shares the bootstrap anchor's timer rather than creating its own thread.
	 */
	private DeferredInstrumentedClassBinder() {
		/*
		 * Get the common timer to schedule task from.
		 */
		this.timer = BcmBootstrap.getBcmBootstrap().getBcmAnchor().getBcmAnchorTimer();
	}
	
	/**
	 * Retrieve the one static instance of DeferredInstrumentedClassBinder
	 */
	static DeferredInstrumentedClassBinder getInstance() {
		// This is an unsynchronized fast path; the synchronized method rechecks, so at most one
		// instance is ever created.
		if (instance == null) {
			getSyncInstance();
		}
		
		return instance;
	}
	
	
	/**
	 * Synchronized access to the single static reference.
	 */
	private static synchronized DeferredInstrumentedClassBinder getSyncInstance() {
		if (instance == null) {
			instance = new DeferredInstrumentedClassBinder();
		}
		return instance;
	}
		
	
	/**
	 * This method is called to indicate that the Class with the passed in
	 * fully qualified class name should be found in the specified class loader
	 * and then the recipient should be notified via it's 
	 * classHasBeenLoaded() method.
	 * 
	 */
	void monitorForClassLoad(
			IInstrumentedApplicationClass instrumentedClass,
			ClassLoader classLoader,
			INotifyRecipient recipient) {
		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, 
					"monitorForClassLoad(IInstrumentedApplicationClass instrumentedClass, ClassLoader classLoader, INotifyRecipient recipient)",
					new Object[] {instrumentedClass, classLoader, recipient});
		}
		try {
			// Adding the entry and testing the scheduled flag happen under one lock, paired with
			// the cancel step in the task, so exactly one polling task runs while entries exist.
			lock.obtainExclusive();
			try {
				classLoadsToMonitor.add(new QueueElement(instrumentedClass, classLoader, recipient));
				
				/*
				 * Schedule a task if it has not been yet.
				 */
				if (!monitorTaskScheduled)
					scheduleTask();
			} finally {
				lock.release();
			}
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this,
						"monitorForClassLoad(IInstrumentedApplicationClass instrumentedClass, ClassLoader classLoader, INotifyRecipient recipient)", t);
			}
		}

		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, 
					"monitorForClassLoad(IInstrumentedApplicationClass instrumentedClass, ClassLoader classLoader, INotifyRecipient recipient)");
		}

	}
	
	private void scheduleTask() {

		if (debugMaxEnabled) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "scheduleTask()");
		}

		// The first check happens after 10 seconds, and then every 10 seconds at a fixed rate,
		// until the queue empties.
		timer.scheduleAtFixedRate(
				new BackgroundMonitorTask(this),
				10000L, 10000L);

		monitorTaskScheduled = true;

		if (debugMaxEnabled) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "scheduleTask()");
		}

	}
}
