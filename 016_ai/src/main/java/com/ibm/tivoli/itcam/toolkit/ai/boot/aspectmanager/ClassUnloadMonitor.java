/*
 * Tracks application classes that carry entry/exit instrumentation and caps the memory their
 * bookkeeping uses. A class is registered through one of two monitorClass overloads and lands in a
 * lock-guarded HashSet. An already loaded class gets a weak reference at once; a class not yet
 * loaded is handed to the deferred binder, which calls classHasBeenLoaded later. When a loader
 * goes away or a weak reference is cleared, the class is unarmed through the entry/exit manager
 * and dropped from the set. As a memory module, the monitor can refuse new entries, report totals
 * at severity 3, and evict entries when asked to shed memory.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryData;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryModule;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryMonitor;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

class ClassUnloadMonitor
implements DeferredInstrumentedClassBinder.INotifyRecipient,
WeakReferenceMonitor.IDeletedNotificationTarget,
IMemoryModule
{


    public static final java.lang.String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5697-J18\n\n(C) Copyright Example Vendor Inc. 2004, 2008 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n";


    public static final java.lang.String ID = "@(#)96 1.4.2.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ClassUnloadMonitor.java, gpe, camkit61fp5if11, 2010611_FP5IF11 8/27/08 16:23:06";


    public static final java.lang.String MAINT = "@(#) 151044,165187,169134,180800,183075,184556,186199,188304,F188543";


    /**
     * Category name the shared trace logger is looked up under.
     */
    public static final String TRACE_LOGGER
    = "CYN.trc.toolkit.ai.boot.aspectmanager.ClassUnloadMonitor";

    /**
     * Every logging call below first checks isLogging, so argument arrays and message strings are
     * built only when that level is enabled.
     */
    private static ITraceLogger traceLogger
    = ProxyLogger.getTraceLogger(TRACE_LOGGER);

    /**
     * Told of each class that is unloaded or evicted, so its instrumentation is unarmed before the
     * entry leaves the set.
     */
    EntryExitInstrumentationManager entryExitManager;
    /**
     * Holds every monitored IInstrumentedApplicationClass. Each add, remove, clear and summing
     * walk in this class runs between obtaining and releasing the lock; the iterator accessor is
     * the one exception.
     */
    HashSet instrumentedClassHashSet;
    /**
     * Lock passed in by the creator. Changes take it exclusively and the summing methods take it
     * shared.
     */
    Lock    lock;

//  Memory Monitoring class variables

    private IMemoryMonitor  memoryMonitor;

    /**
     * Stays false until startCollection runs. While false, monitorClass never asks okToSave and
     * getMemoryData returns null.
     */
    private boolean         memoryMonitoringActive;
    /**
     * Passed to getSize and getNumberObjects, so every size and count reported depends on the last
     * setCollectionLevel call; the int default of 0 applies until then.
     */
    private int             memoryMonitoringLevel;


    /**
     * Caches this class's own Class object once the static block has looked it up.
     */
    static  Class productClass;
    /**
     * Caches the IMemoryMonitor interface class on first construction, so later instances skip the
     * Class.forName lookup.
     */
    static  Class memoryMonitorClass;


    /**
     * Runs once at class initialization and registers this class with the bootstrap. A
     * ClassNotFoundException from the lookup becomes a NoClassDefFoundError, so initialization
     * fails instead of going on unregistered.
     */
    static
    {

        // productClass has no initializer, so it is still null here on first initialization and
        // the lookup below always runs.
        Class templateClass = productClass;
        if (templateClass == null)
        {
            try
            {
                templateClass =
                    Class.forName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ClassUnloadMonitor");
            } catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            productClass = templateClass;
        }

        BcmBootstrap.registerProductClass(templateClass);

    } // end static



    /**
     * Snapshot view handed to the memory monitor. Severity 3 delegates to the outer class's
     * summing methods; any other severity reports 0.
     */
    private class MemoryData implements IMemoryData
   {


    MemoryData()
    {}

    public int getNumberOfObjects()
    {
        return getNumberOfObjects(3);
    }

    /**
     * With severityLevel 3 this returns the locked sum of getNumberObjects over all tracked
     * classes; with 1 or 5 it returns 0 and takes no lock.
     */
    public int getNumberOfObjects(int severityLevel)
    {
        int iReturn = 0;

        if (severityLevel == 3)
        {
            iReturn = ClassUnloadMonitor.this.getNumberOfObjects();
        }

        return iReturn;
    }

    public long getTotalBytesConsumed()
    {
        return getTotalBytesConsumed(3);
    }

    /**
     * Severity 3 sums getSize over the set at the current collection level; every other level
     * reports 0 bytes.
     */
    public long getTotalBytesConsumed(int severityLevel)
    {
        long lReturn = 0l;

        if (severityLevel == 3)
        {
            lReturn = ClassUnloadMonitor.this.getTotalBytesConsumed();
        }

        return lReturn;
    }

    /**
     * No extra properties are offered beyond the count and byte totals.
     */
    public Properties getAdditionalData()
    {
        return null;
    }


   }


    /**
     * Setup order: store the collaborators, create the empty set, then find the memory monitor
     * service. The monitor is asked for by the interface's class name. When none is available,
     * memoryMonitor stays null and every okToSave check below is skipped.
     */
    ClassUnloadMonitor(EntryExitInstrumentationManager entryExitManager,
                       Lock lk)
    {

        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                      "ClassUnloadMonitor(EntryExitInstrumentationManager entryExitManager, Lock lock)",
                      entryExitManager, lk);

        this.entryExitManager = entryExitManager;
        lock = lk;

        instrumentedClassHashSet = new HashSet();

        BcmBootstrap bcmBootstrap = BcmBootstrap.getBcmBootstrap();

//    	Obtain the Monitor server
        Class templateClass = memoryMonitorClass;

        if (templateClass == null)
        {
            try
            {
                templateClass =
                    Class.forName("com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryMonitor");

            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            memoryMonitorClass = templateClass;
        }

        // The service is looked up by the fully qualified interface name rather than by the Class
        // object.
        this.memoryMonitor = (IMemoryMonitor) bcmBootstrap.obtainServiceProvider(templateClass.getName());

        if (memoryMonitor != null)
        {
            // Registration passes this instance, so the monitor can later call the IMemoryModule
            // methods such as startCollection and reduceMemoryUsed.
            memoryMonitor.registerModule(this);
            if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
                traceLogger.log(LogLevel.DEBUG_MIN,
                                this,
                                "ClassUnloadMonitor(EntryExitInstrumentationManager entryExitManager, Lock lock)",
                                "ClassUnloadMonitor is registered with Memory Monitor");
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                      "ClassUnloadMonitor(EntryExitInstrumentationManager entryExitManager, Lock lock)");
    }

    /**
     * Handles a class whose loader exists but which is not loaded yet. Returns false when the
     * memory monitor refuses the extra bytes or when adding to the set throws; otherwise returns
     * true.
     */
    boolean monitorClass(IInstrumentedApplicationClass instrumentedClass,
                         ClassLoader classLoader)
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                      "monitorClass(IInstrumentedApplicationClass instrumentedClass, ClassLoader classLoader)",
                      instrumentedClass, classLoader);

        boolean bReturn = true;

        // All three conditions must hold to refuse. With no monitor, or collection stopped, the
        // class is always accepted without a size check.
        if ((memoryMonitor != null) &&
        		(memoryMonitoringActive) &&
	    		(!memoryMonitor.okToSave(3, instrumentedClass.getSize(memoryMonitoringLevel), this)))
        {
        	bReturn = false;
        }
        else
        {
          // The deferred binder calls classHasBeenLoaded on this object once the class loads. This
          // registration happens before the set is updated and outside the lock.
          DeferredInstrumentedClassBinder.getInstance().monitorForClassLoad(instrumentedClass,
                                                                              classLoader,
                                                                              this);
          try
          {
              // The release in the inner finally runs only after the lock was obtained; a failure
              // inside obtainExclusive falls straight to the outer catch.
              lock.obtainExclusive();
              try
              {
                instrumentedClassHashSet.add(instrumentedClass);
              } finally
              {
                lock.release();
              }
          } catch (Throwable t)
          {
            if (traceLogger.isLogging(LogLevel.ERROR))
              traceLogger.exception(LogLevel.ERROR, this,
                                    "monitorClass(IInstrumentedApplicationClass instrumentedClass, ClassLoader classLoader)",
                                    t);

             bReturn = false;

          }
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                      "monitorClass(IInstrumentedApplicationClass instrumentedClass, ClassLoader classLoader)",
                      bReturn);

        return bReturn;
    }

    /**
     * Handles a class that is already loaded. The weak reference is created at once instead of
     * waiting for a load callback, and it is stored on the instrumented class before that class
     * enters the set.
     */
    boolean monitorClass(Class theClass,
                         IInstrumentedApplicationClass instrumentedClass)
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                      "monitorClass(Class theClass, IInstrumentedApplicationClass instrumentedClass)",
                      theClass, instrumentedClass);

        boolean bReturn = true;

        if ((memoryMonitor != null) &&
        		(memoryMonitoringActive) &&
	    		(!memoryMonitor.okToSave(3, instrumentedClass.getSize(memoryMonitoringLevel), this)))
        {
        	bReturn = false;
        }
        else
        {
          try
          {
              lock.obtainExclusive();
              try
              {
                // The weak reference is set up inside the exclusive lock. A clearing notification
                // through objectDeleted therefore cannot remove this entry before it has been
                // added.
                WeakReferenceMonitor refMon = WeakReferenceMonitor.getInstance();
                // Once theClass is collected, the Ref calls objectDeleted on this object with
                // instrumentedClass as the associated object.
                WeakReferenceMonitor.Ref ref = refMon.monitor(theClass, this, instrumentedClass);
                instrumentedClass.setReferencedClass(ref);
                instrumentedClassHashSet.add(instrumentedClass);
              } finally
              {
                lock.release();
              }
          } catch (Throwable t)
          {
            if (traceLogger.isLogging(LogLevel.ERROR))
              traceLogger.exception(LogLevel.ERROR, this,
                                    "monitorClass(Class theClass, IInstrumentedApplicationClass instrumentedClass)",
                                    t);

             bReturn = false;

          }
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                      "monitorClass(Class theClass, IInstrumentedApplicationClass instrumentedClass)",
                      bReturn);
        return bReturn;
    }

    /**
     * Returns an iterator over the live HashSet, not a copy, and takes no lock. HashSet iterators
     * are fail-fast, so another method changing the set during the walk makes the iterator throw
     * ConcurrentModificationException.
     */
    Iterator getIteratorForMonitoredClasses()
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "getIteratorForMonitoredClasses()");

        Iterator returnValue = instrumentedClassHashSet.iterator();

        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "getIteratorForMonitoredClasses()",
                             returnValue);

        return returnValue;
    }

    // //////////////////////////////////////////////////////////////////////////////////

    /******************************************************************************
     * Implementation of INotifyRecipient Interface
     *******************************************************************************/

    public void classHasBeenLoaded(IInstrumentedApplicationClass instrumentedClass,
                                   Class clazz,
                                   ClassLoader classLoader)
    {
        // Deferred-binder callback for a class registered through the loader overload. The class
        // is already in the set, so this only attaches the weak reference needed for later unload
        // detection.
        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                      "classHasBeenLoaded(IInstrumentedApplicationClass instrumentedClass, Class clazz, ClassLoader classLoader)",
                      new Object[] {instrumentedClass, clazz, classLoader});

        try
        {
            WeakReferenceMonitor refMon = WeakReferenceMonitor.getInstance();
            WeakReferenceMonitor.Ref ref = refMon.monitor(clazz,
                                                          this,
                                                          instrumentedClass);
            // reduceMemoryUsed later reads this reference back through getReferencedClass to stop
            // monitoring.
            instrumentedClass.setReferencedClass(ref);
        } catch (Throwable t)
        {
            // Failures are logged and swallowed. The class then stays in the set with no weak
            // reference attached.
            if (traceLogger.isLogging(LogLevel.ERROR))
                traceLogger.exception(LogLevel.ERROR,
                                      this,
                                      "classHasBeenLoaded(IInstrumentedApplicationClass instrumentedClass, Class clazz, ClassLoader classLoader)",
                                      t);
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                      "classHasBeenLoaded(IInstrumentedApplicationClass instrumentedClass, Class clazz, ClassLoader classLoader)");
    }

    /*********************************************************************************
     * Called when the class loader of the instrumented class no longer exists.
     */
    public void classLoaderNoLongerExists(IInstrumentedApplicationClass instrumentedClass)
    {
        // The entry/exit manager is notified before the set is updated and outside the lock. The
        // removal then takes the exclusive lock.
        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                      "classLoaderNoLongerExists(IInstrumentedApplicationClass instrumentedClass)",
                      instrumentedClass);

        // anything monitored should be unarmed
        entryExitManager.notifyClassUnloaded(instrumentedClass);

        try
        {
            lock.obtainExclusive();
            try
            {
                instrumentedClassHashSet.remove(instrumentedClass);
            } finally
            {
                lock.release();
            }
        } catch (Throwable t)
        {
            if (traceLogger.isLogging(LogLevel.ERROR))
                traceLogger.exception(LogLevel.ERROR, this,
                                      "classLoaderNoLongerExists(IInstrumentedApplicationClass instrumentedClass)",
                                      t);
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                      "classLoaderNoLongerExists(IInstrumentedApplicationClass instrumentedClass)");
    }

    // //////////////////////////////////////////////////////////////////////////////////

    /******************************************************************************
     * Implementation of IDeletedNotificationTarget Interface
     *******************************************************************************/

    public void objectDeleted(WeakReferenceMonitor.Ref ref, Object associatedObject)
    {
        // Weak-reference callback fired after the monitored Class is collected. associatedObject
        // is the instrumented class given to monitor. The cast is inside the try, so a wrong type
        // is logged, not thrown.
        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                      "objectDeleted(WeakReferenceMonitor.Ref ref, Object associatedObject)",
                      ref, associatedObject);

        try
        {
            IInstrumentedApplicationClass instrumentedClass = (IInstrumentedApplicationClass)associatedObject;
            lock.obtainExclusive();
            try
            {
                // Here both the unarm notification and the removal happen under the exclusive
                // lock.
                entryExitManager.notifyClassUnloaded(instrumentedClass);
                instrumentedClassHashSet.remove(instrumentedClass);
            } finally
            {
                lock.release();
            }
        } catch (Throwable t)
        {
            if (traceLogger.isLogging(LogLevel.ERROR))
                traceLogger.exception(LogLevel.ERROR, this,
                                      "objectDeleted(WeakReferenceMonitor.Ref ref, Object associatedObject)",
                                      t);

        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                      "objectDeleted(WeakReferenceMonitor.Ref ref, Object associatedObject)");

    }


    // =============================================================
    //
    //  Methods for the IMemoryModule interface
    //



    public String getName()
    {
        // Name this module is known by to the memory monitor.
        return("ClassUnloadMonitor");
    }

    public boolean initialize()
    {
        return true;
    }

    /**
     * Turns on okToSave checks in both monitorClass overloads and allows getMemoryData and the
     * reduce methods to act.
     */
    public boolean startCollection()
    {
        memoryMonitoringActive = true;

        return true;
    }

    public boolean isActive()
    {
        return memoryMonitoringActive;
    }

    public boolean stopCollection()
    {
        memoryMonitoringActive = false;

        return true;
    }

    /**
     * Any int is accepted and stored unchecked. It affects later sizes and counts, including the
     * sizes okToSave is asked about.
     */
    public boolean setCollectionLevel(int level)
    {
        memoryMonitoringLevel = level;

        return true;
    }

    public int getCollectionLevel()
    {
        return memoryMonitoringLevel;
    }

    /**
     * Returns null while collection is stopped. Otherwise a new MemoryData is returned whose
     * figures are computed on each call, not at creation.
     */
    public IMemoryData getMemoryData()
    {
        IMemoryData iReturn = null;

        if (memoryMonitoringActive)
        {
            iReturn = new MemoryData();
        }

        return iReturn;
    }

    /**
     * Full eviction, done only for severity 3 while collection is active; any other case returns
     * false and changes nothing. Under the exclusive lock, each entry's weak reference is dropped,
     * and the class is unarmed only when stopMonitoring returns true. The set is then cleared in
     * one step.
     */
    public boolean reduceMemoryUsed(int severityLevel)
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
        {
            traceLogger.entry(LogLevel.DEBUG_MIN,
                    this,
                    "reduceMemoryUsed(int severityLevel)",
                    new Integer(severityLevel));
        }

        boolean bReturn = false;

        if ((memoryMonitoringActive) && (severityLevel == 3))
        {
            try
            {
                 lock.obtainExclusive();

                 try
                 {
                    Iterator iter = instrumentedClassHashSet.iterator();
                    IInstrumentedApplicationClass instrumentedClass;

                    while (iter.hasNext())
                    {
                        instrumentedClass = (IInstrumentedApplicationClass) iter.next();

                        WeakReferenceMonitor refMon = WeakReferenceMonitor.getInstance();

                        if (refMon.stopMonitoring(instrumentedClass.getReferencedClass()))
                        {
                            entryExitManager.notifyClassUnloaded(instrumentedClass);
                        }

                    }

                    // Clearing after the loop, rather than removing while iterating, keeps the
                    // iterator from failing on a changed set.
                    instrumentedClassHashSet.clear();

                    bReturn = true;
                 }
                 finally
                 {
                    lock.release();
                 }

            }
            catch (Throwable t)
            {
                if (traceLogger.isLogging(LogLevel.ERROR))
                    traceLogger.exception(LogLevel.ERROR,
                                          this,
                                          "reduceMemoryUsed(int severityLevel)",
                                          t);

            }
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MIN))
            traceLogger.exit(LogLevel.DEBUG_MIN, this,
                      "reduceMemoryUsed(int severityLevel)", bReturn);

        return bReturn;
    }

    /**
     * Partial eviction: percent is the share of tracked bytes to free, so percentToRetain is 100
     * minus percent. A percent of 0 retains 100 and returns false with nothing removed. A percent
     * of 100 retains 0 and delegates to the full reduceMemoryUsed.
     */
    public boolean reduceMemoryUsed(int severityLevel, int percent)
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
        {
            traceLogger.entry(LogLevel.DEBUG_MIN,
                    this,
                    "reduceMemoryUsed(int severityLevel, int percent)",
                    new Integer(severityLevel),
                    new Integer(percent));
        }

        boolean bReturn = false;

        if ((memoryMonitoringActive) && (severityLevel == 3))
        {
            int percentToRetain = 100 - percent;

            if (percentToRetain == 100)
            {
                bReturn =  false;
            }
            else if (percentToRetain == 0)
            {
                bReturn = reduceMemoryUsed (severityLevel);
            }
            else
            {
               try
                {
                     lock.obtainExclusive();

                     try
                     {
                        MemoryData memData = new MemoryData();

                        // Current bytes come from the severity 3 MemoryData path, which sums
                        // getSize over the set at the current collection level.
                        long currentUse = memData.getTotalBytesConsumed(severityLevel);
                        long originalUse = currentUse;
                        // Integer arithmetic truncates the target. For example, 1000 bytes with
                        // percent 30 gives percentToRetain 70 and a target of 1000 * 70 / 100 =
                        // 700.
                        long target = ((currentUse * percentToRetain) / 100);


                        Iterator iter = instrumentedClassHashSet.iterator();
                        IInstrumentedApplicationClass instrumentedClass;

                        //  Remove instrumented classes until size reduced to target
                        while (iter.hasNext() && (currentUse > target))
                        {
                            instrumentedClass = (IInstrumentedApplicationClass) iter.next();

                            WeakReferenceMonitor refMon = WeakReferenceMonitor.getInstance();

                            if (refMon.stopMonitoring(instrumentedClass.getReferencedClass()))
                            {
                                entryExitManager.notifyClassUnloaded(instrumentedClass);
                            }

                            // Removing through the iterator keeps the walk valid while the set
                            // shrinks.
                            iter.remove();

                            //  Update the new usage amount
                            currentUse -= instrumentedClass.getSize(memoryMonitoringLevel);
                        }

                        // True once usage is at or below the target. It stays false only if the
                        // set runs out first, for example when the sizes read now add up to less
                        // than the starting total.
                        bReturn = (currentUse <= target);

                        if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
                        {
                            traceLogger.log(LogLevel.DEBUG_MIN,
                                            this,
                                            "reduceMemoryUsed(int severityLevel, int percent)",
                             new StringBuffer("reduceMemoryUsed(int severityLevel, int percent) method has reduced usage for severity ").append(Integer.toString(severityLevel)).append(" memory from ").append(Long.toString(originalUse)).append(" bytes to ").append(Long.toString(currentUse)).append(" bytes").toString());
                        }

                     }
                     finally
                     {
                        lock.release();
                     }

                }
                catch (Throwable t)
                {
                    if (traceLogger.isLogging(LogLevel.ERROR))
                        traceLogger.exception(LogLevel.ERROR,
                                              this,
                                              "reduceMemoryUsed(int severityLevel, int percent)",
                                              t);

                }
            }
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MIN))
            traceLogger.exit(LogLevel.DEBUG_MIN, this,
                      "reduceMemoryUsed(int severityLevel, int percent)", bReturn);

        return bReturn;
    }

    /**
     * Sums getNumberObjects over all tracked classes under the shared lock. If anything throws
     * partway, the partial sum gathered so far is returned after logging.
     */
    int getNumberOfObjects()
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                              "getNumberOfObjects()");

        int iReturn = 0;

        try
        {
            lock.obtainShared();
            try
            {
                Iterator iter = instrumentedClassHashSet.iterator();
                IInstrumentedApplicationClass next;

                while (iter.hasNext())
                {
                    next = (IInstrumentedApplicationClass) iter.next();
                    iReturn += next.getNumberObjects(memoryMonitoringLevel);
                }
            }
            finally
            {
                lock.release();
            }
        }
        catch (Throwable t)
        {
            if (traceLogger.isLogging(LogLevel.ERROR))
                traceLogger.exception(LogLevel.ERROR, this,
                                      "getNumberOfObjects()", t);
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                             "getNumberOfObjects()", iReturn);

        return iReturn;
    }

    /**
     * Byte total used by MemoryData and by the partial eviction target. It is computed the same
     * way as the object count, so an error mid-walk returns the partial total and an empty set
     * returns 0.
     */
    long getTotalBytesConsumed()
    {
        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                              "getTotalBytesConsumed()");

        long lReturn = 0l;

        try
        {
            lock.obtainShared();
            try
            {
                Iterator iter = instrumentedClassHashSet.iterator();
                IInstrumentedApplicationClass next;

                while (iter.hasNext())
                {
                    next = (IInstrumentedApplicationClass) iter.next();
                    lReturn += next.getSize(memoryMonitoringLevel);
                }
            }
            finally
            {
                lock.release();
            }
        }
        catch (Throwable t)
        {
            if (traceLogger.isLogging(LogLevel.ERROR))
                traceLogger.exception(LogLevel.ERROR, this,
                                      "getTotalBytesConsumed()", t);
        }

        if(traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                             "getTotalBytesConsumed()", lReturn);

        return lReturn;
    }

}
