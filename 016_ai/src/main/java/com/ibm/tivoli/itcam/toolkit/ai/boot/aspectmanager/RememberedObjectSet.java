/*
 * Keeps named maps from arbitrary objects to IRememberedObject values, with keys held weakly so an
 * entry can vanish once its key object is no longer strongly reachable elsewhere. Sets are built
 * only through getRememberedObjectSet, which caches each one by name in a static registry and
 * registers each new set with a memory monitor service when one is provided. That monitor then
 * drives the IMemoryModule methods: startCollection and stopCollection flip a flag, and the
 * counting, sizing and trimming methods act only while that flag is set and the level passed is 3.
 * Byte sizes come from MemoryCounter walking each value's object graph with a filter that does not
 * descend into weak references.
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** The RememberedObjectSet maintains a WEAK HashMap of objects and their remembered objects
 */
public class RememberedObjectSet extends WeakHashMap implements IMemoryModule {
   public static final String ID = "@(#)14 1.4.2.6 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/RememberedObjectSet.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/4/09 12:18:03";
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2009 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
   public static final String MAINT = "@(#) 151044,160441,166522,165187,188495,190669,192346,193222,193972";
   /**
    * Name handed to ProxyLogger; the callback below fires when that logger is ready.
    */
   public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.aspect.utility.RememberedObjectSet"; 
  
   /**
    * All three flags stay false until the logger callback runs, so no debug trace is written
    * before then.
    */
   private static boolean debugMaxEnabled = false;
   private static boolean debugMidEnabled = false;
   private static boolean debugMinEnabled = false;

   /**
    * The callback caches the enabled levels under the class lock, so the many trace guards below
    * cost a field read instead of a logger call.
    */
   private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient(){           
      public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
         synchronized(RememberedObjectSet.class) {
            //cache enabled levels
            debugMaxEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
            debugMidEnabled = traceLogger.isLogging(LogLevel.DEBUG_MID);
            debugMinEnabled = traceLogger.isLogging(LogLevel.DEBUG_MIN);
         }
      }});
   
   static {
      BcmBootstrap.registerProductClass(RememberedObjectSet.class);
   }

   //all created remember object sets are added to this map
   private static HashMap rememberedSets = new HashMap();
   
   private String nameOfSet;
   
   /**
    * Stored as given by setCollectionLevel; the no-arg counters pass it on as the level, so they
    * only count when it is 3, and getTotalBytesConsumed(int) uses it to choose between an exact
    * sum (above 1) and an estimate.
    */
   private int memoryCollectionLevel = 0;
   /**
    * Starts false, so every count returns 0 and every reduce call does nothing until the monitor
    * calls startCollection.
    */
   private boolean memoryCollectionActive = false;
   private IMemoryMonitor memoryMonitor;
   /**
    * Built lazily by getMemoryData and then kept, even after collection stops.
    */
   private IMemoryData memoryData = null;

   /**
    * -1 means no usable value was read yet; the static block below always replaces it with a
    * non-negative value.
    */
   private static int initialCapacity = -1;
   private static final String INITIAL_CAPACITY_PROP_KEY = "am.camtoolkit.gpe.remembered.object.map.init.capacity";
   private static final int INITIAL_CAPACITY_DEFAULT = 512;

   static {
      //read in the provided sysprop we need traceLogger (defined before this static block) for error logging of
      //any props that fail to parse
      String sInitCapacity = System.getProperty(INITIAL_CAPACITY_PROP_KEY);
      // With the property unset, parsing is skipped and the default applies.
      if (sInitCapacity != null) {
         try {
            // An unparseable value is logged and leaves -1, which the next check turns into 512.
            initialCapacity = Integer.parseInt(sInitCapacity);
         } catch (NumberFormatException nfe) {
            if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, RememberedObjectSet.class, "static initializer", nfe);
         }
      }

      // Negative values such as "-5" also fall back to 512, while "0" is kept and passed to
      // WeakHashMap as is.
      if (initialCapacity < 0) {
         initialCapacity = INITIAL_CAPACITY_DEFAULT;
      }
   }

   //private constructor to enforce caching
   private RememberedObjectSet(String nameOfSet) {
      // Every set shares the one capacity read at class load.
      super(initialCapacity);
      if (debugMidEnabled) traceLogger.entry(LogLevel.DEBUG_MID, this, "RememberedObjectSet(String nameOfSet)", nameOfSet);

      this.nameOfSet = nameOfSet;

      //The monitor will be provided only from BCM service 
      BcmBootstrap bcmBootstrap = BcmBootstrap.getBcmBootstrap();
      // When no monitor is provided the set is never registered, so no collection calls arrive and
      // it works only as a plain weak map.
      memoryMonitor = (IMemoryMonitor) bcmBootstrap
            .obtainServiceProvider(IMemoryMonitor.class.getName());
      if (memoryMonitor != null) {
         // Register this class with memory monitor
         memoryMonitor.registerModule(this);
      } else {
         if (traceLogger.isLogging(LogLevel.INFO)) traceLogger.entry(LogLevel.INFO, this, "RememberedObjectSet(String nameOfSet)", "Memory Monitor module not provided");         
      }
      if (debugMidEnabled) traceLogger.exit(LogLevel.DEBUG_MID, this, "RememberedObjectSet(String nameOfSet)");
   }

   /** Returns the caches key
    * @return String nameOfSet - the caches key
    */ 
   public String getName() {
      return nameOfSet;
   }
      
   /**
    * Remember this object. This call will cache the object as the HashMap key and
    * the RememberedObject as the value in the Map.
    * If the key is already present, its RememberedObject is replaced with this
    * RememberedObject
    * 
    * @param originalObject      this is the original object to be remembered
    * @param rememberedObject    this is the RememberedObject that will represent the original object
    */
   public synchronized void rememberThis(Object originalObject, IRememberedObject rememberedObject) {
     // put replaces any existing value for the key; any Throwable is logged and swallowed, so
     // callers never see a failed store.
     if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "rememberThis(Object originalObject, RememberedObject rememberedObject)", originalObject, rememberedObject);
      try {
         put(originalObject, rememberedObject);
      } catch (Throwable t) {
         if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, "rememberThis(Object originalObject, RememberedObject rememberedObject)", t);
      }
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "rememberThis(Object originalObject, RememberedObject rememberedObject)");
   }

   /**
    * Returns null when the key is absent, its entry has been cleared, or the lookup fails; the
    * cast sits inside the try, so a value that is not an IRememberedObject (for example one stored
    * through the inherited put) is logged and yields null.
    */
   public synchronized IRememberedObject locate(Object originalObject) {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "locate(Object originalObject)", originalObject);
      IRememberedObject returnObj = null;
      try {
         returnObj = (IRememberedObject) get(originalObject);
      } catch (Throwable t) {
         if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, this, "locate(Object originalObject)", t);
      }
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "locate(Object originalObject)", returnObj);
      return returnObj;
   }
   
   /**
    * Returns the single set for a name, creating it on first use; every caller asking for the same
    * name gets the same instance.
    */
   public static RememberedObjectSet getRememberedObjectSet(String key) {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, RememberedObjectSet.class, "getRememberedObjectSet(String key)", key);
      RememberedObjectSet returnSet = null;
      
      // The first read is taken under the registry lock, like the second, so both see a consistent
      // map.
      synchronized (rememberedSets) {
         returnSet = (RememberedObjectSet) rememberedSets.get(key);
      }
      
      if (returnSet == null) {
         synchronized (rememberedSets) {
            // Re-checking under the lock stops two threads that both saw null from creating two
            // sets for one name.
            returnSet = (RememberedObjectSet) rememberedSets.get(key);
            if (returnSet == null) {
               //create the named set
               returnSet = new RememberedObjectSet(key);
               rememberedSets.put(key,returnSet);
            }
         }
      }
      
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, RememberedObjectSet.class, "getRememberedObjectSet(String key)", returnSet);
      return returnSet;
   }
   
   /**
    * Holds the registry lock for the whole walk, so other threads cannot create sets while each
    * nextSet call runs.
    */
   static void travelThroughSets(RememberedSetTraveller traveller) {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, RememberedObjectSet.class, "travelThroughSets(RememberedSetTraveller traveller)", traveller);
      synchronized(rememberedSets) {
         Iterator iter= rememberedSets.entrySet().iterator();   
         while(iter.hasNext()) {
            Map.Entry nextEntry = ( Map.Entry) iter.next();
            String key = (String)nextEntry.getKey();
            RememberedObjectSet set = (RememberedObjectSet)nextEntry.getValue();
            traveller.nextSet(key,set);
         }
      }
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, RememberedObjectSet.class, "travelThroughSets(RememberedSetTraveller traveller)");
   }

   /**
    * Needs no setup and always reports success.
    */
   public boolean initialize() {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "initialize()");
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "initialize()");
      return true;
   }

   /**
    * Only sets the flag; entries stored earlier are kept and become countable at once.
    */
   public boolean startCollection() {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "startCollection()");
      memoryCollectionActive = true;
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "startCollection()",Boolean.valueOf(true));
      return true;
   }

   public boolean isActive() {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "isActive()");
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "isActive()",new Boolean(memoryCollectionActive));
      return memoryCollectionActive;
   }

   /**
    * Stops counting and trimming, but removes nothing.
    */
   public boolean stopCollection() {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "stopCollection()");
      memoryCollectionActive = false;
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "stopCollection()",Boolean.valueOf(true));
      return true;
   }

   /**
    * No range check: any int is stored and true is returned.
    */
   public boolean setCollectionLevel(int level) {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "setCollectionLevel(int level)", new Integer(level));
      memoryCollectionLevel = level;
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "setCollectionLevel(int level)",Boolean.valueOf(true));
      return true;
   }

   public int getCollectionLevel() {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "getCollectionLevel()");
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "getCollectionLevel()",new Integer(memoryCollectionLevel));
      return memoryCollectionLevel;
   } 

   /**
    * Returns null while collection has never been active; once created, the same data object is
    * returned whatever the flag says.
    */
   public IMemoryData getMemoryData() {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "getMemoryData()");
      if (memoryCollectionActive) {
         if (memoryData == null) {
            memoryData = new RememberedObjectSetMemoryData(this);
         }
      }
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "getMemoryData()",memoryData);
      return memoryData;
   }

   /**
    * Delegates with the stored level, so an active set whose level is 2 reports 0.
    */
   public synchronized int getNumberOfObjects() {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "getNumberOfObjects()");
      int numberOfObjects = 0;
      if (memoryCollectionActive) {
         numberOfObjects = getNumberOfObjects(memoryCollectionLevel);
      }
      
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "getNumberOfObjects()",new Integer(numberOfObjects));
      return numberOfObjects;
   }

   public synchronized int getNumberOfObjects(int level) {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "getNumberOfObjects(int level)",new Integer(level));
      int numberOfObjects = 0;
      // Counting happens only at level 3; below that, or when inactive or empty, the result stays
      // 0.
      if (memoryCollectionActive && level == 3) {
         boolean empty = isEmpty();
         if (empty == false) {
            numberOfObjects = size();
         }
      }
      
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "getNumberOfObjects(int level)",new Integer(numberOfObjects));
      return numberOfObjects;
    }

   public synchronized long getTotalBytesConsumed() {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed()");
      long numberOfBytes = 0;
      if (memoryCollectionActive) {
         numberOfBytes = getTotalBytesConsumed(memoryCollectionLevel);
      }
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed()",new Long(numberOfBytes));
      return numberOfBytes;
   }

   public synchronized long getTotalBytesConsumed(int level) {
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed(int level)",new Integer(level));
      long numberOfBytes = 0;
      int rSize = 0;
      // The level argument gates entry, but the exact-or-estimate choice uses the instance's
      // stored level; with 40 entries and a first value of 100 bytes, a stored level of 1 gives 40
      // * 100 = 4000.
      if (memoryCollectionActive && level == 3) {
         boolean empty = isEmpty();
         if (empty == false) {
            if (memoryCollectionLevel > 1) {
               Set entries = entrySet();                          
               Iterator itr = entries.iterator();
               Map.Entry entry = null;
               // One filter is reused for every value, which works because it keeps no state.
               MemoryCounter.IObjectFilter filterObject = new FilterObject();                     
               while (itr.hasNext()) {
                  rSize = 0;
                  entry = (Map.Entry)itr.next();
                  Object rObject = entry.getValue();                     
                  if (debugMidEnabled) traceLogger.log(LogLevel.DEBUG_MID, this, "getTotalBytesConsumed(int level)", "Getting bytes for class: " + rObject.getClass().getName());
                  // Each value's graph is walked from depth 0 and summed into the long total, so
                  // large sets do not overflow an int.
                  rSize = MemoryCounter.countBytesFrom(rObject,filterObject,0);
                  if (debugMidEnabled) traceLogger.log(LogLevel.DEBUG_MID, this, "getTotalBytesConsumed(int level)", " Size of Remembered Object class " +                             
                           rObject.getClass().getName() + "  is: " + rSize);                  
                  numberOfBytes += rSize;
               }
            } else {
               Iterator iter = values().iterator();
               // The map was found non-empty just above, so this normally measures exactly one
               // value.
               if (iter.hasNext()) {
                  Object rObject = iter.next();
                  if (debugMidEnabled) traceLogger.log(LogLevel.DEBUG_MID, this, "getTotalBytesConsumed(int level)", "Getting bytes for class: " + rObject.getClass().getName());
                  rSize += MemoryCounter.countBytesFrom(rObject, new FilterObject(), 0);
                  // estimate the total from the first value, taking all values to be of the same size
                  numberOfBytes += size() * rSize;
               }
            }
         }
      }
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed(int level)",new Long(numberOfBytes));
      return numberOfBytes;
   }
   
   /**
    * Drops every entry at level 3 while active; true is returned even when nothing was cleared,
    * and the INFO message is logged without a level check.
    */
   public synchronized boolean reduceMemoryUsed(int level) {      
      if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "reduceMemoryUsed(int level)",new Integer(level));
      boolean stat = true;
      if (memoryCollectionActive && level == 3) {
         clear();
         traceLogger.log(LogLevel.INFO, this, "reduceMemoryUsed(int level)", "Cleared entire Remembered object set - " + getName());
      }
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "reduceMemoryUsed(int level)",new Boolean(stat));
      return stat;
   }
   
   /**
    * Returns false only for an out-of-range percent or a failure; an inactive set or a level other
    * than 3 still returns true after doing nothing.
    */
   public synchronized boolean reduceMemoryUsed(int level, int percent) {      
      boolean stat = true;
      try {
         if (debugMaxEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this, "reduceMemoryUsed(int level, int percent)",new Integer(level), new Integer(percent));      
         if (memoryCollectionActive && level == 3) {
            // This measures at the requested level, so the total is counted even when the
            // instance's memoryCollectionLevel is not 3.
            long currentBytesConsumed = getTotalBytesConsumed(level); 
            long targetBytes = 0;
            // 0, 100 and anything outside that range fall to the invalid branch.
            if (percent > 0 && percent < 100) {
               // here we want to reduce the memory usage by removing entries until 
               // memory used falls to (100 - percent) percent of the current usage. 
               // For e.g. if currentBytes = 500 bytes and percent is 80,
               // goal is to reduce the usage to 100.
               percent = 100 - percent;
               // The multiply is done in long before dividing, and the division truncates: 333
               // bytes with 20 percent kept gives 66.
               targetBytes = currentBytesConsumed * percent /100;
               Set entries = entrySet();                          
               Iterator itr = entries.iterator();
               Map.Entry entry = null;
               MemoryCounter.IObjectFilter filterObject = new FilterObject();                     
               boolean reduced = false;
               while (itr.hasNext()) {
                  entry = (Map.Entry)itr.next();
                  Object valEntry = entry.getValue();
                  // Each value is measured before it is dropped; removal goes through the iterator
                  // so the loop can continue, and entries go in map iteration order, not by age or
                  // size.
                  int rSize = MemoryCounter.countBytesFrom(valEntry, filterObject, 0);                  
                  itr.remove();
                  currentBytesConsumed -= rSize;
                  // Stops at the first point at or under the target: at 500 bytes with target 100
                  // and values of 150, 150, 150, 50, three removals give 350, 200, then 50, and
                  // the loop stops.
                  if (currentBytesConsumed <= targetBytes) {
                     // reduced the memory
                     reduced = true;
                     break;
                  }
               }
               // nothing is logged when the entries ran out before the target was reached
               if (reduced) {
                  // The percent logged here is the share kept (20 in the example), not the
                  // reduction requested.
                  traceLogger.log(LogLevel.INFO, this, "reduceMemoryUsed(int level, int percent)", "Reduced memory consumption for Remembered object set - " + getName() +" to " + percent + " percent");
               }
            } else {
               traceLogger.log(LogLevel.INFO, this, "reduceMemoryUsed(int level, int percent)", "Invalid percentage value: " + percent);
               stat = false;
            }
         }
      } catch(Exception e) {
         // Entries removed before the failure stay removed; only the return value signals it.
         stat = false;
         if (traceLogger.isLogging(LogLevel.ERROR)) {
            traceLogger.exception(LogLevel.ERROR, this, "reduceMemoryUsed(int level, int percent)", e);
            traceLogger.log(LogLevel.ERROR, this, "reduceMemoryUsed(int level, int percent)", "ERROR while reducing memory usage - " + e);
         }
      }
      if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "reduceMemoryUsed(int level, int percent)",new Boolean(stat));
      return stat;
   }
      
   /**
    * Counts every object reached but does not walk into WeakReference instances, so referents held
    * only weakly, such as the entries of a nested weak map, are not added to a value's size.
    */
   public static class FilterObject implements MemoryCounter.IObjectFilter {
      public boolean shouldObjectBeCounted(Object o, String fieldName,
            int levelsTraversed) {
         return true;
      }

      public boolean shouldObjectBeTraversed(Object o, String fieldName,
            int levelsTraversed) {
         boolean stat = true;
         // dont traverse any weak refs
         if (o instanceof WeakReference) {
            stat = false;
         }
         return stat;
      }
   }
   
   /**
    * Callback for travelThroughSets, invoked once per registered set with its name.
    */
   public interface RememberedSetTraveller {
      public void nextSet(String name, RememberedObjectSet set);
   }  

   /**
    * Returns the live registry rather than a copy; code using it should lock on it as the methods
    * above do.
    */
   public static HashMap getRememberedSets() {
      return rememberedSets;
   }
}
