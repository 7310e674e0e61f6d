package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryData;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryModule;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryMonitor;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * <p>
 * This class is a HashMap with an upper limit on the number of entries
 * in the HashMap.  Once the number of entries in the HashMap reaches twice
 * that limit, then the least-recently-used entries (LRU) are deleted to reduce 
 * the HashMap to that maximum number of entries.
 */
public class LRUCache implements IMemoryModule {
    public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
    public final static String ID = "@(#)90 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/LRUCache.java, gpe, camkit61fp5if11, 2010611_FP5IF11 8/3/08 12:36:09";
    public final static String MAINT = "@(#) 184905,F188437"; 
    public final static String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.utility.LRUCache";
    private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);
    private Lock lock = new Lock("LRUCache lock");
    private int maxCapacity;
    private HashMap internalHashMap;
    private int numGets;
    private int numPuts;
    private int numCacheHits;
    private int numCacheMisses;
    private int numObjectsDeleted;
    private String nameToMemoryMonitor;
    boolean memoryDataCollectionActive;
    int memoryDataCollectionLevel = 0;
    private IMemoryMonitor memoryMonitor;
    static Class iMemoryMonitorClass;

    public interface ISizeQueriableObject {
        
        /**
         * Get the significant number of bytes occupied by this object.
         */
        public int getSize(int monitorLevel);    
    }
    
    public interface IEntry extends ISizeQueriableObject {
        /**
         * Get the time of last access of this entry.
         */
        public long getTimeOfLastAccess();
        
        /**
         * Set time of last access to current time.
         */
        public void refreshAccessTime();
        
        /**
         * Get the key of this Entry.  The combination of key and value
         * form a Map entry.
         * 
         * @return The key of this Entry.
         */
        public ISizeQueriableObject getKey();
        
    }
    
    /**
     * Sets the access time to the current time at construction, so a new entry counts as just
     * used.
     */
    public abstract static class DefaultEntry implements IEntry {
        long timeOfLastAccess;
        
        public DefaultEntry() {
            this.refreshAccessTime();
        }
        
        public void refreshAccessTime() {
            timeOfLastAccess = System.currentTimeMillis();
        }

        public long getTimeOfLastAccess() {
            return timeOfLastAccess;
        }

        public abstract ISizeQueriableObject getKey();
    }
    
    private class MemoryData implements IMemoryData {

        MemoryData() {}
        
        public int getNumberOfObjects() {
            return getNumberOfObjects(1);
        }

        public int getNumberOfObjects(int severity) {
            int iReturn = 0;
            if (severity == 1) {
                // Two objects are counted per entry, plus two for the map itself; for example, 5
                // entries gives 12. Any other severity reports 0.
                iReturn = 2 * (1 + internalHashMap.size());
            }
            return iReturn;
        }

        public long getTotalBytesConsumed() {
            return getTotalBytesConsumed(1);
        }

        public long getTotalBytesConsumed(int severity) {
            long lReturn = 0;
            if (severity == 1) {
                // Delegates to the outer cache, which returns 0 while collection is inactive.
                lReturn = LRUCache.this.getTotalBytesConsumed();
            }
            return lReturn;
        }

        public Properties getAdditionalData() {
            return null;
        }
        
    }
        
    /**
     * Constructs an empty  LRUCache with the specified maximum capacity.
     * The default load factor (0.75) and initial capacity are used.
     */
    public LRUCache(int maxCapacity) {
        this.maxCapacity = maxCapacity;
        internalHashMap = new HashMap();
    }
    
    /**
     * Constructs an empty  LRUCache with the specified maximum capacity 
     * and initial capacity.  The load factor is set to the default value
     * of 0.75.
     */
    public LRUCache(int maxCapacity, int initialCapacity) {
        this.maxCapacity = maxCapacity;
        internalHashMap = new HashMap(initialCapacity);
    }

    /**
     * Constructs an empty  LRUCache with the specified maximum capacity,
     * initial capacity and load factor.
     */
    public LRUCache(int maxCapacity, int initialCapacity, float loadFactor) {
        this.maxCapacity = maxCapacity;
        internalHashMap = new HashMap(initialCapacity, loadFactor);
    }

    /**
     * Get the object as identified by the key. If the object is not in the
     * cache (because it was discarded due to Java low memory conditions), 
     * return null.
     *   
     * @param key The identifying key of the cached object.
     * 
     * @return The cached object.
     */
    public IEntry getCachedObject(Object key) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "getCachedObject(Object key)", key);
        }
        
        // First obtain a shared lock because there may be multiple clients
        // who wish to obtain an object from the cache concurrently. 
        IEntry returnObject = null;
        try {
            // Grab a shared lock for the get() operation
            lock.obtainShared();
            try {
                numGets++;

                // A null result covers both an absent key and a collected referent; only the
                // collected case removes the entry.
                SoftReference sr = (SoftReference) internalHashMap.get(key); 
                if (sr != null) {
                    returnObject = (IEntry) sr.get();
                    
                    // Refreshing the access time on a hit is what lets manage() keep recently read
                    // entries.
                    if (returnObject != null)
                        returnObject.refreshAccessTime();
                    
                    // If the object has been garbage collected, then
                    // delete the entry from the cache
                    if (returnObject == null) {
                        // The exclusive lock is requested while the shared lock is still held, so
                        // this relies on Lock permitting that upgrade.
                        lock.obtainExclusive();
                        try {
                            internalHashMap.remove(key);
                            numObjectsDeleted++;
                        } finally {
                            lock.release();
                        }
                    }
                }
            } finally {
                lock.release();
            }
        } catch(Throwable e) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "getCachedObject(Object key)", e);
            }
        }
        
        // Count the hit or miss.
        if (returnObject != null) {
            numCacheHits++;
        } else {
            numCacheMisses++;
        }
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "getCachedObject(Object key)", returnObject);
        }
        return returnObject;
    }
    
    /**
     * Put the object in the HashMap.  If the number entries in the map
     * exceeds a certain amount, then purge the least-recently-used (LRU)
     * entries in the map.
     * 
     * @param cachedObject The object to put in the cache.
     */
    public void saveCachedObject(IEntry cachedObject) {        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "saveCachedObject(IEntry cachedObject)", cachedObject);
        }
        
        // If the memory monitor is being used, then make sure that adding 
        // this object will not cause a low memory condition.
        boolean okToSave = true;
        // The value and its key are each checked on their own; if either check fails the object is
        // not cached and nothing reports it.
        if (memoryMonitor != null) {
            okToSave = memoryMonitor.okToSave(1, cachedObject.getSize(memoryDataCollectionLevel), this) && 
                	   memoryMonitor.okToSave(1, cachedObject.getKey().getSize(memoryDataCollectionLevel), this);
        }
        
        if (okToSave)
        try {
            // Obtain exclusive lock for put operation.
            lock.obtainExclusive();
            try {
                numPuts++;
                // Values are wrapped in SoftReference so the garbage collector may reclaim them
                // under memory pressure; the key stays strongly held until the entry is removed.
                internalHashMap.put(cachedObject.getKey(), new SoftReference(cachedObject));
                
                // manage must be invoked for every 2x maxCapacity entries
                if (maxCapacity > 0 && internalHashMap.size() >= 2*maxCapacity)
                    manage();
            } finally {
                lock.release();
            }
        } catch(Throwable e) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "saveCachedObject(IEntry cachedObject)", e);
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "saveCachedObject(IEntry cachedObject)");
        }
    }

    /**
     * Check the size of the map, and if it is beyond the desired capacity, 
     * remove some entries.
     */
    private void manage() throws Exception {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "manage()");
        }
        // Need to obtain an exclusive lock because we are going to delete
        // map entries.
        lock.obtainExclusive();
        try {
            // Copy map entries into list and sort it by time of access.
            List listOfCacheEntries = new ArrayList(internalHashMap.entrySet());
            // Sort order puts the newest access first and entries whose referent was collected
            // last, so the entries at index maxCapacity and beyond are the ones removed.
            Collections.sort(listOfCacheEntries, new Comparator() {
                public int compare(Object o1, Object o2) {
                    int iReturn = 0;
                    
                    if (o1 instanceof Map.Entry && o2 instanceof Map.Entry) {
                        SoftReference sr1 = (SoftReference)((Map.Entry) o1).getValue();
                        SoftReference sr2 = (SoftReference)((Map.Entry) o2).getValue();

                        IEntry cn1 = (IEntry) sr1.get();
                        IEntry cn2 = (IEntry) sr2.get();
                        
                        // If one of these objects has been garbage collected,
                        // then we will sort it towards the end of the 
                        // list so that it will get deleted.
                        if (cn1 == null)
                            iReturn = (cn2 == null) ? 0 : 1;
                        else if (cn2 == null)
                            iReturn = -1;
                        else {
                            // Sort the map entries in descending order of access.
                            if (cn1.getTimeOfLastAccess() > cn2.getTimeOfLastAccess())
                                iReturn = -1;
                            else
                            if (cn1.getTimeOfLastAccess() < cn2.getTimeOfLastAccess())
                                iReturn = 1;
                            else
                                iReturn = 0;
                        }
                    }
                    return iReturn;
                }
            });
            
            // Delete the last entries in the list until only maxCapacity
            // elements remain.
            for (int i = maxCapacity; i < listOfCacheEntries.size(); i++) {
                Map.Entry nextEntryToDelete = (Map.Entry) listOfCacheEntries.get(i);
                internalHashMap.remove(nextEntryToDelete.getKey());
                numObjectsDeleted++;
            }
        } finally {
            lock.release();
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "manage()");
        }
	    
    }
    public int getMaxCapacity() {
        return maxCapacity;
    }
    
    public void setMaxCapacity(int maxCapacity) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "setMaxCapacity(int maxCapacity)", new Integer(maxCapacity));
        }
        
        try {
            lock.obtainExclusive();
            try {
                // A new capacity takes effect at the next trim; entries already in the map are not
                // removed here.
                this.maxCapacity = maxCapacity;
            } finally {
                lock.release();
            }
        } catch(Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, "setMaxCapacity(int maxCapacity)", t);
            }
        }
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "setMaxCapacity(int maxCapacity)");
        }
    }
    
    public String getStats()
    {
        // The report starts with the identity string from Object.toString. The counters are read
        // without the lock.
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append("\n    numGets = ").append(Integer.toString(numGets));
        sb.append("\n    numPuts = ").append(Integer.toString(numPuts));
        sb.append("\n    numCacheHits = ").append(Integer.toString(numCacheHits));
        sb.append("\n    numCacheMisses = ").append(Integer.toString(numCacheMisses));
        sb.append("\n    numObjectsDeleted = ").append(Integer.toString(numObjectsDeleted));
        sb.append("\n    currentSize = ").append(Integer.toString(internalHashMap.size()));
        sb.append("\n    maxCapacity = ").append(Integer.toString(maxCapacity));
        
        return sb.toString();
    }

    public void resetStats() {
        numObjectsDeleted = 0;
        numCacheMisses = 0;
        numCacheHits = 0;
        numPuts = 0;
        numGets = 0;
    }
    
	/**
	 * Memory monitor IMemoryModule interface method implementations.
	 */
    public void registerWithMemoryMonitor(String name) {
        BcmBootstrap bcmBootstrap = BcmBootstrap.getBcmBootstrap();
        Class c = iMemoryMonitorClass;
        // The monitor interface class is looked up once and kept in a static field; a missing
        // class is rethrown as NoClassDefFoundError.
        if (c == null) {
            try {
                c = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryMonitor");
            } catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            iMemoryMonitorClass = c;
        }
            
        memoryMonitor = 
            (IMemoryMonitor) bcmBootstrap.obtainServiceProvider(c.getName());
        // The name is stored and the module registered only when a monitor provider is found;
        // without one, saves skip the memory check.
        if (memoryMonitor != null) {
            nameToMemoryMonitor = name;
            memoryMonitor.registerModule(this);
        }
    }

    public String getName() {
        return nameToMemoryMonitor;
    }

    public boolean initialize() {
        return true;
    }

    public boolean startCollection() {
        memoryDataCollectionActive = true;
        return true;
    }

    public boolean isActive() {
        return memoryDataCollectionActive;
    }

    public boolean stopCollection() {
        memoryDataCollectionActive = false;
        return true;
    }

    public boolean setCollectionLevel(int level) {
        memoryDataCollectionLevel = level;
        return true;
    }

    public int getCollectionLevel() {
        return memoryDataCollectionLevel;
    }

    public IMemoryData getMemoryData() {
        if (memoryDataCollectionActive) {
            return new MemoryData();
        }
        return null;
    }

    public boolean reduceMemoryUsed(int severityLevel) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "reduceMemoryUsed(int severityLevel)", new Integer(severityLevel));
        }
        
        boolean bReturn = false;
        // Clearing only happens while collection is active and at severity 1; in every other case
        // the method returns false.
        if (memoryDataCollectionActive) {
            if (severityLevel == 1) {
                try {
                    lock.obtainExclusive();
                    try {
                        // Clearing drops the entries but leaves the statistics counters unchanged.
                        internalHashMap.clear();
                        bReturn = true;
                    } finally {
                        lock.release();
                    }                    
                } catch(Throwable t) {
                    if (traceLogger.isLogging(LogLevel.ERROR)) {
                        traceLogger.exception(LogLevel.ERROR, this, "reduceMemoryUsed(int severityLevel)", t);
                    }
                }
            }
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "reduceMemoryUsed(int severityLevel)", bReturn);                
        }
        return bReturn;
    }

    public boolean reduceMemoryUsed(int severityLevel, int percent) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
            traceLogger.entry(LogLevel.DEBUG_MIN, this, "reduceMemoryUsed(int severityLevel, int percent)", new Integer(severityLevel), new Integer(percent));
        }
        
        boolean bReturn = false;
        if (memoryDataCollectionActive) {
            if (severityLevel == 1) {
                // Compute percent of memory to retain
                int percentToRetain = 100 - percent;
                // Percent 0 leaves everything in place and returns false; percent 100 falls
                // through to clearing the whole map.
                if (percentToRetain != 100)
                    if (percentToRetain == 0)
                        bReturn = reduceMemoryUsed(severityLevel);
                    else
                        try {
                            lock.obtainExclusive();
                            int saveMaxCapacity = this.maxCapacity;
                            try {
                                MemoryData memData = new MemoryData();
                                // This reads the byte total through getTotalBytesConsumed, which
                                // gives 0 unless collection is active, so the loop relies on the
                                // active check above.
                                long originalUse = memData.getTotalBytesConsumed(severityLevel);
                                long currentUse = originalUse; 
                                // Worked number: with 10000 bytes in use and percent 30,
                                // percentToRetain is 70 and the target is 7000 bytes.
                                long target = currentUse*percentToRetain/100;
                                // Shrink the capacity one entry at a time until the target is reached
                                while (maxCapacity >= 0 && currentUse > target) {
                                    manage();
                                    currentUse = memData.getTotalBytesConsumed(severityLevel);
                                    maxCapacity--;
                                }
                                // TODO: NLS enable trace
                                if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
                                    traceLogger.log(LogLevel.DEBUG_MIN, this, "reduceMemoryUsed(int severityLevel, int percent)", "reduceMemoryUsed(int severityLevel, int percent) method has reduced usage for severity " + Integer.toString(severityLevel) + " memory for LRUCache " + this.nameToMemoryMonitor + " from " + Long.toString(originalUse) + " bytes to " + Long.toString(currentUse) + " bytes"); 
                                }
                                bReturn = currentUse <= target;
                            } finally {
                                // Restoring the saved capacity keeps the shrink temporary; later
                                // puts trim back to the configured maximum, not the reduced one.
                                this.maxCapacity = saveMaxCapacity;
                                lock.release();
                            } 
                        } catch(Throwable t) {
                            if (traceLogger.isLogging(LogLevel.ERROR)) {
                                traceLogger.exception(LogLevel.ERROR, this, "reduceMemoryUsed(int severityLevel, int percent)", t);
                            }
                        }
            }
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "reduceMemoryUsed(int severityLevel, int percent)", bReturn);                
        }
        return bReturn;
    }

    long getTotalBytesConsumed() {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "getTotalBytesConsumed()");
        }
        long lReturn = 0;
        if (memoryDataCollectionActive) {
            try {
                lock.obtainShared();
                try {
                    Iterator iter = internalHashMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry nextEntry = (Map.Entry) iter.next();
                        ISizeQueriableObject key = (ISizeQueriableObject) nextEntry.getKey();
                        SoftReference srValue = (SoftReference) nextEntry.getValue();
                        ISizeQueriableObject value = (ISizeQueriableObject) srValue.get();
                        // Each map entry is estimated to take 80 bytes of overhead
                        lReturn += (key.getSize(memoryDataCollectionLevel) + 80);
                        if (value != null) {
                            lReturn += (value.getSize(memoryDataCollectionLevel));
                        }
                        
                    }
                } finally {
                    lock.release();
                }
            } catch(Throwable t) {
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, this, "getTotalBytesConsumed()", t);
                }
                // Any failure while summing reports 0 bytes instead of a partial total.
                lReturn = 0;
            }
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "getTotalBytesConsumed()", lReturn);
        }
        return lReturn;
    }
}
