/*
 * Keeps, for each thread, a map from class name to a stack of weak references to the class loaders
 * involved while that class loads; each thread gets its instance lazily through a ThreadLocal.
 * save and saveDefinedClass push a loader onto the stack, remove pops back down to a given loader,
 * and getClassLoader reads the top of the stack. When the verify system property is set,
 * getClassLoader checks the candidate loader by searching its parent chain for the class file. If
 * no loader is found, it falls back to the stack most recently created on this thread and then to
 * a cache of up to ten recently returned loaders. saveDefinedClass also records, in one shared
 * static route table, which loader ended up defining a class when it differs from the loader on
 * top of the stack; getNextHopClassLoaders reads that table.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.BCMHelper;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * The classloader of a class that is to be loaded is
 * stored on a stack in a map.  The map's key is the class name.
 * When the class is defined, the classloader is stored on the stack and when
 * loading is finished the class loader is removed from the stack.
 *
 * There is one map per thread.
 */
public class ClassLoadMap extends WeakHashMap
{

   public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Software\n" +
                                   "\n" +
                                   "5724-L62\n" +
                                   "\n" +
                                   "(C) Copyright Northwind Software 2006 All Rights Reserved.\n" +
                                   "\n" +
                                   "US Government Users Restricted Rights - Use, duplication or\n" +
                                   "disclosure restricted by GSA ADP Schedule Contract with Northwind Software.\n";

   public static final String ID = "@(#)21 1.12 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/ClassLoadMap.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/14/08 15:43:19";
   public static final String MAINT = "@(#) 150689,F152645,153342.1,165187,168727,169971,184243";

   public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.bootstrap.ClassLoadMap";
   private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.bcm.bootstrap.ClassLoadMap");

   /**
    * Holds this thread's instance; getClassLoadMapWithoutLogging fills it on first use, so
    * instance state is not shared between threads.
    */
   private static ThreadLocal thisThreadsClassLoadMap = new ThreadLocal();

   private static final String VERIFY_PROP_NAME = "am.camtoolkit.gpe.verifyclassloader";
   /**
    * Read once in the static initializer with Boolean.getBoolean, so it is true only when the
    * system property is the string "true" (case ignored) at class initialization.
    */
   private static boolean bVerifyClassLoader;

   /**
    * Upper bound applied by ClassLoaderCache.trim after every insertion.
    */
   private static final byte CACHE_LIMIT = 10;

   /**
    * Set only when saveWithoutLogging creates a new stack, and cleared when removeWithoutLogging
    * empties that same stack; getClassLoader uses it as a fallback only in verify mode.
    */
   private Stack lastClassStackSavedOnThisThread;
   /**
    * Loaders that getClassLoader returned in verify mode, most recent first; consulted when the
    * per-name stack yields nothing.
    */
   private ClassLoaderCache classLoaderCache;


   /**
    * Weak so that a stack entry never keeps a loader alive; the flag tells getClassLoader whether
    * the loader must pass verify before being returned in verify mode.
    */
   private static class RefToClassLoader extends WeakReference
   {
      boolean verificationRequired;
      final ClassLoadMap classLoadMap;

      RefToClassLoader(final ClassLoadMap classLoadMap, final Object classLoader)
      {
         // by default the classloader has to be verified before it is used
         this(classLoadMap, classLoader, true);
      }

      RefToClassLoader(final ClassLoadMap classLoadMap, final Object classLoader, final boolean verificationRequired)
      {
         super(classLoader);
         this.classLoadMap = classLoadMap;
         this.verificationRequired = verificationRequired;
      }
   }


   /**
    * A LinkedList of WeakReference elements ordered with the most recently used loader at the
    * head, bounded to CACHE_LIMIT entries.
    */
   private static class ClassLoaderCache extends LinkedList
   {
      final ClassLoadMap classLoadMap;

      /**
       * Wraps the raw list iterator so that callers see loaders rather than references, reading
       * one element ahead so that cleared references are skipped and pruned from the list.
       */
      private class CacheIterator implements Iterator
      {
         private Iterator internalIterator;
         private Object nextObjectToReturn;

         CacheIterator(final Iterator parentIterator)
         {
            internalIterator = parentIterator;

            primeNextObject();
         }

         /**
          * Advances the underlying iterator until a reference with a live referent is found,
          * removing every cleared reference it passes; leaves null when the list is exhausted.
          */
         private void primeNextObject()
         {
            nextObjectToReturn = null;

            while(internalIterator.hasNext() && nextObjectToReturn == null)
            {
               WeakReference wr = (WeakReference)internalIterator.next();
               nextObjectToReturn = wr.get();

               if(nextObjectToReturn == null)
               {
                  // The classloader was garbage collected
                  internalIterator.remove();
               }
            }
         }

         /**
          * True exactly when primeNextObject found a live loader, which is why the constructor
          * primes before the first call.
          */
         public boolean hasNext()
         {
            if(nextObjectToReturn != null)
            {
               return true;
            }

            return false;
         }

         /**
          * Returns the loader found earlier and reads ahead to the next one; once the iterator is
          * exhausted, further calls return null instead of throwing.
          */
         public Object next()
         {
            Object returnObject = nextObjectToReturn;
            primeNextObject();

            return returnObject;
         }

         public void remove()
         {
            internalIterator.remove();
         }
      }

      ClassLoaderCache(final ClassLoadMap classLoadMap)
      {
         this.classLoadMap = classLoadMap;
      }

      /**
       * Moves cl to the head, reusing its existing reference if present, and prunes cleared
       * references met before the match. Example: cache [A, B, C] and defineNew(C) gives [C, A,
       * B]; defineNew(D) on a full cache of ten adds D first and trim drops the oldest tail entry.
       */
      public void defineNew(final ClassLoader cl)
      {
         // if the classloader is already in the cache we move it to the head of the list
         Iterator iter = super.iterator();

         WeakReference wrToAdd = null;

         while(iter.hasNext())
         {
            WeakReference wrtcl = (WeakReference)iter.next();

            ClassLoader testcl = (ClassLoader)wrtcl.get();

            if(testcl == null)
            {
               // The classloader was garbage collected
               iter.remove();
               continue;
            }


            if(testcl == cl)
            {
               wrToAdd = wrtcl;
               iter.remove();
               break;
            }
         }

         // Not already cached, so a fresh reference is created.
         if(wrToAdd == null)
         {
            wrToAdd = new WeakReference(cl);
         }

         addFirst(wrToAdd);
         trim();
      }

      /**
       * Hands out only live loaders; defineNew bypasses this by calling super.iterator.
       */
      public Iterator iterator()
      {
         return new CacheIterator(super.iterator());
      }

      /**
       * Removes from the tail, the least recently used end, until at most CACHE_LIMIT remain; for
       * example eleven entries lose exactly the last one.
       */
      private void trim()
      {
         while(size() > CACHE_LIMIT)
         {
            removeLast();
         }
      }
   }




   /**
    * Private: per-thread instances come from getClassLoadMapWithoutLogging, and the shared route
    * table is created in traceClassloaderRouting.
    */
   private ClassLoadMap()
   {
      classLoaderCache = new ClassLoaderCache(this);
   }

   /**
    * Returns a ClassLoadMap for this thread.
    * @return ClassLoadMap
    * @see ClassLoadMap
    */
   public static ClassLoadMap getClassLoadMap()
   {
      if(traceLogger.isLogging(LogLevel.DEBUG_MID))
      {
         traceLogger.entry(LogLevel.DEBUG_MID, getTraceClass(), "getClassLoadMap()");
      }

      ClassLoadMap returnObject = getClassLoadMapWithoutLogging();

      if(traceLogger.isLogging(LogLevel.DEBUG_MID))
      {
         traceLogger.exit(LogLevel.DEBUG_MID, getTraceClass(), "getClassLoadMap()", returnObject);
      }

      return returnObject;
   }

   /**
    * Needs no locking because the ThreadLocal gives each thread its own slot.
    */
   static ClassLoadMap getClassLoadMapWithoutLogging()
   {
      ClassLoadMap returnObject = (ClassLoadMap)thisThreadsClassLoadMap.get();

      if(returnObject == null)
      {
         returnObject = new ClassLoadMap();

         thisThreadsClassLoadMap.set(returnObject);
      }

      return returnObject;
   }


   /**
    * Saves the classloader in the stack for the specified class.
    *
    * @param     classLoader    The classloader of the class.
    * @param     className  The name of the class.
    *
    * @see ClassLoadMap#remove(ClassLoader, String)
    */
   public synchronized void save(ClassLoader classLoader, String className)
   {
      if(traceLogger.isLogging(LogLevel.DEBUG_MID))
      {
         traceLogger.entry(LogLevel.DEBUG_MID, this, "save(ClassLoader classLoader, String className)", classLoader, className);
      }

      saveWithoutLogging(classLoader ,className);

      if(traceLogger.isLogging(LogLevel.DEBUG_MID))
      {
         traceLogger.exit(LogLevel.DEBUG_MID, this, "save(ClassLoader classLoader, String className)");
      }

   }

   /**
    * A second save for the same name pushes onto the existing stack and leaves
    * lastClassStackSavedOnThisThread unchanged. The pushed entry requires verification.
    */
   public synchronized void saveWithoutLogging(ClassLoader classLoader, String className)
   {
      Stack stackForClassName = (Stack)super.get(className);

      if(stackForClassName == null)
      {
         stackForClassName = new Stack();
         super.put(className,stackForClassName);
         lastClassStackSavedOnThisThread = stackForClassName;
      }

      stackForClassName.push(new RefToClassLoader(this, classLoader));
   }

   /**
    * Unlike save, this method reports a routing change when the defining loader is not the one on
    * top of the stack, and it never updates lastClassStackSavedOnThisThread.
    */
   public synchronized void saveDefinedClass(ClassLoader classLoader, String className)
   {
      if(traceLogger.isLogging(LogLevel.DEBUG_MID))
      {
         traceLogger.entry(LogLevel.DEBUG_MID, this, "saveDefinedClass(ClassLoader classLoader, String className)", classLoader, className);
      }

      Stack stackForClassName = (Stack)super.get(className);

      if(stackForClassName == null)
      {
         stackForClassName = new Stack();
         super.put(className,stackForClassName);
      }

      // The check matters because Stack.peek throws EmptyStackException on an empty stack.
      if(!stackForClassName.isEmpty())
      {
         // May be null if the top loader was garbage collected; traceClassloaderRouting ignores
         // null loaders.
         ClassLoader classLoaderOnTopofStack = (ClassLoader)((RefToClassLoader)stackForClassName.peek()).get();

         if(classLoaderOnTopofStack != classLoader)
         {
            traceClassloaderRouting(classLoader, classLoaderOnTopofStack);
         }

      }

      // The fact that we are defining the class here proves that a classloader will work so verification is not required
      stackForClassName.push(new RefToClassLoader(this, classLoader, false));

      if(traceLogger.isLogging(LogLevel.DEBUG_MID))
      {
         traceLogger.exit(LogLevel.DEBUG_MID, this, "saveDefinedClass(ClassLoader classLoader, String className)");
      }
   }

   /**
    * Removes the specified classloader from the stack
    * for the specified class.
    *
    * @param     classLoader    The classloader of the class.
    * @param     className  The name of the class.
    *
    * @see ClassLoadMap#save(ClassLoader, String)
    */
   public synchronized void remove(ClassLoader classLoader, String className)
   {
      if(traceLogger.isLogging(LogLevel.DEBUG_MID))
      {
         traceLogger.entry(LogLevel.DEBUG_MID, this, "remove(ClassLoader classLoader, String className)", classLoader, className);
      }

      removeWithoutLogging(classLoader, className);

      if(traceLogger.isLogging(LogLevel.DEBUG_MID))
      {
         traceLogger.exit(LogLevel.DEBUG_MID, this, "remove(ClassLoader classLoader, String className)");
      }
   }

   /**
    * Pops entries until the popped one refers to classLoader (identity comparison). Example: stack
    * A, B, C with C on top; removing B pops C and B and leaves A. If the loader is not on the
    * stack, the whole stack is emptied. A cleared reference matches a null argument.
    */
   public synchronized void removeWithoutLogging(ClassLoader classLoader, String className)
   {
      Stack stackForClassName = (Stack)super.get(className);

      if(stackForClassName != null)
      {
         while(stackForClassName.size() > 0)
         {
            RefToClassLoader wr = (RefToClassLoader)stackForClassName.pop();
            ClassLoader testClassLoader = (ClassLoader)wr.get();
            if(testClassLoader == classLoader)
            {
               break;
            }
         }

         // An empty stack is dropped so that later lookups for this name fall through to the
         // verify-mode fallbacks instead of finding an empty stack.
         if(stackForClassName.size() == 0)
         {
            super.remove(className);

            if(stackForClassName == lastClassStackSavedOnThisThread)
            {
               lastClassStackSavedOnThisThread = null;
            }
         }
      }
   }

   /**
    * Returns the classloader for the specified class.
    *
    * @param     className The name of the class.
    * @return    The classloader for the class.
    */
   public synchronized ClassLoader getClassLoader(String className)
   {
      if(traceLogger.isLogging(LogLevel.DEBUG_MID))
      {
         traceLogger.entry(LogLevel.DEBUG_MID, this, "getClassLoader(String className)", className);
      }

      ClassLoader returnObject = null;
      RefToClassLoader wr;

      Stack stackForClassName = (Stack)super.get(className);

      // In verify mode, a class with no stack of its own borrows the stack created most recently
      // on this thread.
      if(stackForClassName == null && bVerifyClassLoader)
      {
         stackForClassName = lastClassStackSavedOnThisThread;
      }

      if(stackForClassName != null)
      {
         if(stackForClassName.size() > 0)
         {
            wr = (RefToClassLoader)stackForClassName.peek();

            // May return null due to classloader being garbage collected
            returnObject = (ClassLoader)wr.get();

            // verify can replace the loader with one of its ancestors, or with null when the
            // loader cannot find the class file.
            if(bVerifyClassLoader && wr.verificationRequired)
            {
               returnObject = verify(returnObject, className);
            }
         }
      }

      // Walks the live cached loaders from most to least recent and stops at the first one that
      // verify accepts.
      if(returnObject == null && bVerifyClassLoader)
      {
         // Fall back to the recently used classloaders in the cache
         Iterator iter = classLoaderCache.iterator();

         while(iter.hasNext() && returnObject == null)
         {
            returnObject = (ClassLoader) iter.next();

            if (returnObject != null)
            {
               returnObject = verify(returnObject, className);
            }
         }

         if(traceLogger.isLogging(LogLevel.DEBUG_MID))
         {
            if(returnObject != null)
            {
               traceLogger.log(LogLevel.DEBUG_MID, this, "getClassLoader(String className)", new StringBuffer("A Class Loader:").append(returnObject.toString()).append(" was found in the cache").toString());
            }
            else
            {
               traceLogger.log(LogLevel.DEBUG_MID, this, "getClassLoader(String className)", "Could not find a Class Loader in the cache");
            }
         }
      }

      // Successful lookups are promoted so that the next fallback tries them first.
      if(returnObject != null)
      {
         if(bVerifyClassLoader)
         {
            classLoaderCache.defineNew(returnObject);
         }
      }

      if(traceLogger.isLogging(LogLevel.DEBUG_MID))
      {
         traceLogger.exit(LogLevel.DEBUG_MID, this, "getClassLoader(String className)", returnObject);
      }

      return returnObject;
   }


    /**
     * Asks the BCM helper first; a non-null answer is accepted and a thrown error is logged and
     * ignored. Otherwise it climbs the parent chain while each loader finds the class file as a
     * resource and returns the highest one that does. Example: "a.b.C" becomes "a/b/C.class"; with
     * chain L1 to L2 to L3 where only L1 and L2 find it, the result is L2. The result is null if
     * L1 itself cannot find it.
     */
    static ClassLoader verify(final ClassLoader loaderToTest, final String className)
    {
      if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.entry(LogLevel.DEBUG_MAX, getTraceClass(), "verify(ClassLoader loaderToTest, String className)", loaderToTest, className);
      }

      ClassLoader returnObject = null;

      BCMHelper bcmHelper = BcmBootstrap.getBcmBootstrap().getBCMHelper();

      boolean bcmHelperVerified = false;

      if(bcmHelper != null)
      {
         if(bcmHelper.canVerifyClassLoaders())
         {
            try
            {
               // Let the BCM helper verify the classloader first
               returnObject = bcmHelper.verifyCorrectClassLoader(loaderToTest, className);

               if(returnObject != null)
               {
                  bcmHelperVerified = true;
               }
            }
            catch(final Throwable t)
            {
               BcmBootstrap.exceptionOccurred(getTraceClass(), "verify(ClassLoader loaderToTest, String className)", t);

               if(traceLogger.isLogging(LogLevel.ERROR))
               {
                  traceLogger.exception(LogLevel.ERROR, getTraceClass(), "verify(ClassLoader loaderToTest, String className)", t);
               }
            }
         }
      }

      if(!bcmHelperVerified)
      {
         // The bcm helper didn't verify one of the classloaders so we will do it ourselves:
         // walk up the parent chain while the class file can be found as a resource
         String resourceName = new StringBuffer(className.replace('.','/')).append(".class").toString();

         try
         {
            ClassLoader nextClassLoader = loaderToTest;

            // The loop ends at a loader whose getParent is null, so that loader can be the result
            // if the chain finds the file all the way up.
            while(nextClassLoader != null)
            {

               if(nextClassLoader.getResource(resourceName) == null)
               {
                  if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
                  {
                     traceLogger.log(LogLevel.DEBUG_MAX, getTraceClass(), "verify(ClassLoader loaderToTest, String className)", new StringBuffer("ClassLoader ").append(nextClassLoader.toString()).append(" cannot load class ").append(className).toString());
                  }
                  break;
               }
               else if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
               {
                  traceLogger.log(LogLevel.DEBUG_MAX, getTraceClass(), "verify(ClassLoader loaderToTest, String className)", new StringBuffer("ClassLoader ").append(nextClassLoader.toString()).append(" was able to load class ").append(className).toString());
               }

               // Remembered before moving up, so the result is always the last loader on the chain
               // that found the resource.
               returnObject = nextClassLoader;
               nextClassLoader = nextClassLoader.getParent();
            }
         }
         catch(final Throwable t)
         {
            BcmBootstrap.exceptionOccurred(getTraceClass(), "verify(ClassLoader loaderToTest, String className)", t);

            if(traceLogger.isLogging(LogLevel.ERROR))
            {
               traceLogger.exception(LogLevel.ERROR, getTraceClass(), "verify(ClassLoader loaderToTest, String className)", t);
            }
         }

      }

      if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.exit(LogLevel.DEBUG_MAX, getTraceClass(), "verify(ClassLoader loaderToTest, String className)", returnObject);
      }

      return returnObject;
    }



   static boolean shouldVerifyClassLoader()
   {
      return bVerifyClassLoader;
   }

   /**
    * Returns null when routing was never recorded or this loader has no entry; otherwise it
    * returns a new list of the referents, which holds null for loaders already collected. It
    * synchronizes on the class, the same lock as traceClassloaderRouting.
    */
   public static synchronized List getNextHopClassLoaders(ClassLoader loader)
   {
      if(routeTable == null)
      {
         return null;
      }

      List returnRefList = (List)routeTable.get(loader);
      if(returnRefList == null)
      {
         return null;
      }

      List returnList = new ArrayList();

      Iterator it = returnRefList.iterator();

      while(it.hasNext())
      {
         WeakReference item = (WeakReference)it.next();
         if(item != null)
         {
            returnList.add(item.get());
         }
      }

      return returnList;
   }

   /**
    * Shared across threads and used as a plain map: key is the loader that was on top of the
    * stack, value is a list of EqualableWeakReference to loaders that actually defined the class
    * instead.
    */
   private static ClassLoadMap routeTable = null;

   // Problem:
   //      classloaderA->classloaderB->classloaderA
   //
   // In this case there will be no way we can know whether to defineClass via
   // ClassLoaderA or ClassLoaderB

   private static synchronized void traceClassloaderRouting(ClassLoader currentloader, ClassLoader lastLoaderInStack)
   {
      String METHOD = "traceClassloaderRouting(ClassLoader currentloader, ClassLoader lastLoaderInStack)";
      if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.entry(LogLevel.DEBUG_MAX, getTraceClass(), METHOD, currentloader, lastLoaderInStack);
      }


      if (routeTable == null)
      {
         routeTable = new ClassLoadMap();
      }


      // Only a real change between two live loaders is recorded.
      if(lastLoaderInStack != null && currentloader != null && lastLoaderInStack != currentloader)
      {
         List nextHopClassLoaders = (List)routeTable.get(lastLoaderInStack);

         if (nextHopClassLoaders == null)
         {
            nextHopClassLoaders = new ArrayList();

            routeTable.put(lastLoaderInStack, nextHopClassLoaders);
         }

         WeakReference refToClassLoader = new EqualableWeakReference(currentloader);

         // contains relies on EqualableWeakReference.equals comparing referents, so each next-hop
         // loader is listed once per key.
         if (! nextHopClassLoaders.contains(refToClassLoader))
         {
            nextHopClassLoaders.add(refToClassLoader);
         }
      }


      if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
      {
         traceLogger.exit(LogLevel.DEBUG_MAX, getTraceClass(), METHOD);
      }
   }


   /**
    * Weak reference whose equality follows the referent, so that list lookups find an entry for
    * the same loader even through a different reference object.
    */
   private static class EqualableWeakReference extends WeakReference
   {

      public boolean equals(Object obj)
      {

         return get().equals(((WeakReference)obj).get());

      }

      public EqualableWeakReference(Object referent, ReferenceQueue q)
      {


         super(referent, q);
      }

      public EqualableWeakReference(Object referent)
      {


         super(referent);
      }
   }

   static Class loadMapClass;

   /**
    * Resolves this class by name, registers it with BcmBootstrap, and reads the verify property,
    * all before any instance can be used.
    */
   static
   {
      if(loadMapClass == null)
      {
         try
         {
            loadMapClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ClassLoadMap");
         }
         catch(final ClassNotFoundException cnfex)
         {
            // Rethrown as an Error, since a static initializer cannot throw a checked exception.
            throw new NoClassDefFoundError(cnfex.getMessage());
         }
      }
      BcmBootstrap.registerProductClass(loadMapClass);

      bVerifyClassLoader = Boolean.getBoolean(VERIFY_PROP_NAME);


      // Leaves the route table empty until the first routing change creates it.
      routeTable = null;
   }

   /**
    * Supplies the class object used as the trace source by the static methods, resolving it by
    * name if the static field is still null.
    */
   static Class getTraceClass()
   {
      if(loadMapClass == null)
      {
         try
         {
            loadMapClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ClassLoadMap");
         }
         catch(final ClassNotFoundException cnfex)
         {
            throw new NoClassDefFoundError(cnfex.getMessage());
         }
      }
      return loadMapClass;
   }

}
