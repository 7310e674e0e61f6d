/*
 * Defines the shared base for bytecode-instrumenting components: it keeps the current class node
 * and an instruction factory, provides no-op defaults for the per-class, per-method and
 * per-instruction callbacks, and resolves named callback types into one callback class plus
 * wrapped callback methods. getCallbacks first looks in a static cache keyed by selection set and
 * callback type names, read under a shared lock. On a miss it resolves and validates each
 * callback, then stores the result under an exclusive lock. Resolution failures are logged at a
 * severity chosen by the failure and yield null, so they are never cached and are retried on the
 * next call.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppCallbackDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelectionSet;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.LockException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * The base class for all components of the BCI engine that perform
 * bytecode instrumentation.
 * It defines a caching mechanism that caches callback definitions for
 * methods selected to be instrumented by an application instrumentation
 * specification (this avoids redundant resolution of the same callback method
 * name).
 */

abstract class BCIComponentBase implements IApplicationBCIComponent
   {

   public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; 
   public static final String ID = "@(#)09 1.4.1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/BCIComponentBase.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:26:50"; 
   public static final String MAINT = "@(#) 179065,179751,181239,181666,184117,F188444,189922"; 
   public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.BCIComponentBase";


   // create logger for tracing
   static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(BCIComponentBase.TRACE_LOGGER);

   /**
    * Severity tags carried by CallbackDefinitionException; getCallbacks logs ERROR-tagged failures
    * at LogLevel.ERROR and INFO-tagged ones only at DEBUG_MID.
    */
   private static final byte EXCEPTION_ERROR    = 1;
   private static final byte EXCEPTION_INFO     = 2;


   // define a cache of callback definitions for each probed method
   // resolved from the instrumentation specification config
   // The cache is shared between all components that require callbacks and
   // is shared between all deployed applications.
   private static class BCIComponentCallbackDefinitionKey {

      // key parts; the hash value is computed once in the constructor
      private IAppClassSelectionSet selectionSet;
      /**
       * The key holds the caller's array itself, and the hash is computed from its contents once,
       * so the array must not be changed after the key is built.
       */
      private String[]              callbackTypeNames;

      /**
       * Computed once because the key is rebuilt and hashed on every cache lookup and store.
       */
      private int                   hashValue;

      /**
       * A null selection set, null array or null element throws NullPointerException while the
       * hash is being computed.
       */
      BCIComponentCallbackDefinitionKey(IAppClassSelectionSet selectionSet, String[] callbackTypeNames) {
         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                              "BCIComponentCallbackDefinitionKey(IAppClassSelectionSet selectionSet, String[] callbackTypeNames)",
                              selectionSet, BCIHelper.createStringFromArray(callbackTypeNames));

         this.selectionSet      = selectionSet;
         this.callbackTypeNames = callbackTypeNames;

         // compute a cached hashcode: the selection set hashcode with
         // each callback type name hashcode xor'd in
         hashValue = selectionSet.hashCode();
         // XOR ignores order, so names {"a","b"} and {"b","a"} share a hash but stay separate
         // entries because equals compares positions; a name repeated twice cancels out, leaving
         // the selection set's hash.
         for (int i = 0; i < callbackTypeNames.length; i++)
            hashValue = hashValue ^ callbackTypeNames[i].hashCode();

         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                             "BCIComponentCallbackDefinitionKey(IAppClassSelectionSet selectionSet, String[] callbackTypeNames)");
      }

      public int hashCode() {
         return hashValue;
      }

      /**
       * Matches the cache's reuse rule: the same selection set object with the same names in the
       * same order.
       */
      public boolean equals(Object o) 
      {
         // selection sets are compared by reference only; the callback
         // type names are compared element by element

         boolean bReturn = false;
         if (o instanceof BCIComponentCallbackDefinitionKey)
         {
            BCIComponentCallbackDefinitionKey other = (BCIComponentCallbackDefinitionKey)o;

            // Reference comparison means two distinct but equal selection set objects never share
            // a cache entry, even though their hash codes may match.
            if ( selectionSet == other.selectionSet)
               bReturn = Arrays.equals(callbackTypeNames,  other.callbackTypeNames);
         }
         return bReturn;
      }
   }


   // define a data object containing the callback definition for a probed method

   static class BCIComponentCallbackDefinition {
      /**
       * Immutable in practice once built; the cached instance is handed to every component that
       * asks for the same key, so callers must not modify the callbackMethods array.
       */
      ICallbackClass  callbackClass;
      ICallbackMethod[] callbackMethods;


      BCIComponentCallbackDefinition(ICallbackClass callbackClass, ICallbackMethod[] callbackMethods) {
         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                              "BCIComponentCallbackDefinition(ICallbackClass callbackClass, ICallbackMethod[] callbackMethods)",
                              callbackClass, BCIHelper.createStringFromArray(callbackMethods));

         this.callbackClass = callbackClass;
         this.callbackMethods = callbackMethods;

         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                             "BCIComponentCallbackDefinition(ICallbackClass callbackClass, ICallbackMethod[] callbackMethods)");
      }
   }




   /**
    * Raw map from BCIComponentCallbackDefinitionKey to BCIComponentCallbackDefinition; it is only
    * touched while callbackDefinitionCacheLock is held, and no code here ever removes entries.
    */
   private static HashMap callbackDefinitionCache = new HashMap();

   /**
    * Taken shared for lookups and exclusive for inserts, so concurrent readers do not block each
    * other.
    */
   private static Lock    callbackDefinitionCacheLock = new Lock("BCIComponentBase.callbackDefinitionCacheLock");

   /**
    * Internal signal used to abort resolution inside getCallbacks; it never leaves this class
    * because getCallbacks converts it into a null result.
    */
   private static class CallbackDefinitionException extends Exception
   {
      byte exceptionType;
      
      CallbackDefinitionException(String message, byte exceptionType)
      {
         super(message);
         this.exceptionType = exceptionType;
      }

      /**
       * Defaults to an error severity, so only failures that explicitly pass EXCEPTION_INFO, such
       * as a disabled definition, are logged quietly.
       */
      CallbackDefinitionException(String message)
      {
         this(message, EXCEPTION_ERROR);
      }         
   }

   /**
    * Supplies the BCM configuration, callback class nodes and callback method wrappers that
    * getCallbacks uses.
    */
   protected AppClassInstrumenter appClassInstrumenter;
   protected IAppClassSelection   classSelection;
   /**
    * Source of the callback definitions that getCallbacks resolves, and the first part of every
    * cache key.
    */
   protected IAppClassSelectionSet selectionSet;
   /**
    * Set by doOverallClassModificationStart; it stays null until that call.
    */
   protected ClassNode cn;
   protected InstructionFactory factory;

   /**
    * The AppClassInstrumenter instance is used to resolve callback classes
    * and to wrap callback methods.
    */
   protected BCIComponentBase(AppClassInstrumenter appClassInstrumenter, IAppClassSelectionSet selectionSet, IAppClassSelection classSelection) {
      if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
         traceLogger.entry(LogLevel.DEBUG_MIN, this,
                           "BCIComponentBase(AppClassInstrumenter appClassInstrumenter, IAppClassSelectionSet selectionSet, IAppClassSelection classSelection)",
                           new Object[] {appClassInstrumenter, selectionSet, classSelection});

      this.appClassInstrumenter = appClassInstrumenter;
      this.classSelection = classSelection;
      this.selectionSet = selectionSet;

      if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
         traceLogger.exit(LogLevel.DEBUG_MIN, this,
                          "BCIComponentBase(AppClassInstrumenter appClassInstrumenter, IAppClassSelectionSet selectionSet, IAppClassSelection classSelection)");
   }

   /**
    * Must run before any subclass code uses cn or factory, since both are only assigned here; a
    * subclass that overrides this should call it.
    */
   public void doOverallClassModificationStart(ClassNode cn) throws UnableToInstrumentException {
      this.cn = cn;
      factory = new InstructionFactory(cn);
   }

   /**
    * The remaining lifecycle hooks do nothing, so a subclass overrides only the stages it needs.
    */
   public void doOverallClassModificationEnd(ClassNode cn, List listOfCallbackClasses) throws UnableToInstrumentException {
      /* do nothing by default */
   }

   public void modifyMethodStart(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus) throws UnableToInstrumentException {
      /* do nothing by default */
   }

   public void modifyMethodEnd(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus) throws UnableToInstrumentException {
      /* do nothing by default */
   }

   /**
    * Reporting false by default means a component that does not override this declares no
    * instrumentation need.
    */
   public boolean instrumentationRequired() {
      return false;
   }

   /**
    * Called per instruction with the method's iterator and current line number; the base version
    * ignores every instruction.
    */
   public void examineInstruction(AbstractInsnNode currentInstruction,
                                   CodeIterator mci, 
                                   ClassNode cf,
                                   MethodNode mi,
                                   int lineNum,
                                   BCIHelper.MethodStatus methodStatus) throws UnableToInstrumentException {
   }


   /**
    * Subclass check applied to each wrapped callback method; returning false makes getCallbacks
    * fail the whole definition and return null.
    */
   protected abstract boolean validateCallback(String name, ICallbackMethod method);

   /**
    * Return the callback class shared by a list of callback methods.
    * This method will return <code>null</code> if a callback class cannot
    * be found or if the callback methods use different callback classes.
    * 
    * @param callbackMethods list of callback methods
    * @return the single callback class used by the list of callbacks
    */
   protected ICallbackClass determineCallbackClass(ICallbackMethod[] callbackMethods)
   {
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
          traceLogger.entry(LogLevel.DEBUG_MID, this,
                            "determineCallbackClass(ICallbackMethod[] callbackMethods)",
                             BCIHelper.createStringFromArray(callbackMethods));

      // Stays null for an empty array, so an empty request yields no class.
      ICallbackClass returnObject = null;
         
      // Classes are compared by reference: [A, A] returns A, [A, B] logs a conflict warning and
      // returns null, and any method with no class returns null at once.
      for (int i=0;i<callbackMethods.length; i++)
      {
         ICallbackClass nextCallbackClass = callbackMethods[i].getCallbackClass();

         // if next callback is not found then return without error
         if ( nextCallbackClass == null)
         {
            // Clears a class found from earlier methods, so one unresolved method makes the whole
            // result null.
            returnObject = null;

            // an info message here
            System.out.println("Unable to find callback class for callback method");
            
            break;
         }
         else if (returnObject == null)
         {
            // The first class found becomes the one every later method must match.
            returnObject = nextCallbackClass;
         }
         else if (returnObject != nextCallbackClass)
         {
            // log a warning message
            if (traceLogger.isLogging(LogLevel.WARN))
               traceLogger.log(LogLevel.WARN, this,
                               "determineCallbackClass(ICallbackMethod[] callbackMethods)",
                               new StringBuffer("Conflicting callback classes for callback methods. \n callback class 1: ").append(returnObject.getClassName()).append("   callback class 2:").append(nextCallbackClass.getClassName()).append("   callback method: ").append(callbackMethods[i].getMethodName()).toString());

            // The break stops the scan at the first conflict, so later methods are not checked.
            returnObject = null;
            
            break;
         }
      }
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
          traceLogger.exit(LogLevel.DEBUG_MID, this,
                           "determineCallbackClass(ICallbackMethod[] callbackMethods)", returnObject);

      return returnObject;
   }
   

   /**
    * Resolve the callback definition for the given callback type names.
    * A definition found in the shared cache is returned directly; otherwise
    * it is resolved, validated and cached. Returns <code>null</code> if the
    * callbacks cannot be resolved.
    */
   protected BCIComponentCallbackDefinition getCallbacks(String[] callbackTypeNames) throws UnableToInstrumentException {

      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
          traceLogger.entry(LogLevel.DEBUG_MID, this,
                            "getCallbacks(String[] callbackTypeNames)",
                             BCIHelper.createStringFromArray(callbackTypeNames));

      // Only used on a cache miss; a cache hit returns the shared definition and discards this
      // array.
      ICallbackMethod[]             callbackMethods      = new ICallbackMethod[callbackTypeNames.length];
      ICallbackClass                callbackClass        = null;
      BCIComponentCallbackDefinition returnObject = null;
      
      // A LockException during lookup or store comes back as a CallbackDefinitionException, so it
      // is handled by the same null-returning path as a resolution failure.
      try
      {
         // check the cache first
         returnObject = getCachedCallbackDefinition(selectionSet, callbackTypeNames);

         // if not in cache then compute the callback definition as normal, cache it
         // before we return
         if ( returnObject == null)
         {
            // Each type name needs an existing, enabled definition that yields a callback method
            // under the current BCM configuration; any failure aborts the loop, and nothing is
            // cached.
            for (int i=0;i<callbackTypeNames.length; i++)
            {
               IAppCallbackDefinition callbackDef = selectionSet.getCallbackDefinition(callbackTypeNames[i]);

               // throw an exception if a callback definition cannot be found
               if ( callbackDef == null)
                  throw new CallbackDefinitionException(new StringBuffer("Unable to locate callback definition ").append(callbackTypeNames[i]).toString());

               // Disabled definitions are an expected case, which is why they carry EXCEPTION_INFO
               // and are logged only at debug level.
               if ( !callbackDef.isEnabled())
                  throw new CallbackDefinitionException(new StringBuffer("Callback defintion for ").append(callbackTypeNames[i]).append(" is disabled").toString(), EXCEPTION_INFO);

               // note, the following line may throw a ConfigurationNotAvailable
               callbackMethods[i] =  callbackDef.getCallbackMethod(appClassInstrumenter.getBcmConfig());

               // A definition can exist and be enabled but still produce no method for the current
               // configuration.
               if (callbackMethods[i] == null)
                  throw new CallbackDefinitionException(new StringBuffer("Unable to locate callback for ").append(callbackTypeNames[i]).toString());
            }

            // All requested callbacks must share one class, since a single class node is used for
            // wrapping below.
            callbackClass = determineCallbackClass(callbackMethods);

            if ( callbackClass == null)
               throw new CallbackDefinitionException("Inconsistent callback method definitions");

            // This local cn shadows the field; it is the callback class's node, not the class
            // being instrumented.
            ClassNode cn = appClassInstrumenter.getCallbackClassNode(callbackClass);

            if ( cn == null)
               throw new CallbackDefinitionException(new StringBuffer("Unable to locate callback class ").append(callbackClass.getClassName()).toString());

            // now wrap each callback method candidate and make sure that it is okay
            for (int i=0;i<callbackMethods.length; i++)
            {
               // wrap the callback method
               callbackMethods[i] = appClassInstrumenter.createCallbackMethodWrapper(callbackMethods[i], cn);

               // The wrapper is null when the class node has no matching method; the wrapped
               // method replaces the configured one in the array that gets cached.
               if (callbackMethods[i] == null)
                  throw new CallbackDefinitionException(new StringBuffer("Unable to locate callback method ").append(callbackTypeNames[i]).append("  in callback class ").append(callbackClass.getClassName()).toString());

               // Validation runs only on the miss path, so a cached definition is not revalidated
               // by later components with different validateCallback rules.
               if (!validateCallback(callbackTypeNames[i], callbackMethods[i]))
                  throw new CallbackDefinitionException(new StringBuffer("Callback method ").append(callbackTypeNames[i]).append("  in callback class ").append(callbackClass.getClassName()).append(" has incorrect definition").toString());

            }

            // Built only after every method is resolved, wrapped and validated, so a cached
            // definition is always complete.
            returnObject = new BCIComponentCallbackDefinition(callbackClass, callbackMethods);

            // cache this callback definition 
            cacheCallbackDefinition(selectionSet, callbackTypeNames, returnObject);

         }
      }
      catch (CallbackDefinitionException ex)
      {
         // A failure before caching leaves the cache untouched; a lock failure while storing also
         // lands here and discards a fully resolved definition.
         if ( ex.exceptionType == EXCEPTION_ERROR)
         {
            if (traceLogger.isLogging(LogLevel.ERROR))
               traceLogger.exception(LogLevel.ERROR,
                                    this,
                                    "getCallbacks(String[] callbackTypeNames)",
                                    ex);   
         }
         else
         {
            if (traceLogger.isLogging(LogLevel.DEBUG_MID))
               traceLogger.exception(LogLevel.DEBUG_MID,
                                    this,
                                    "getCallbacks(String[] callbackTypeNames)",
                                    ex);   
         }
         // Callers must treat null as "no callbacks for these types" rather than as an error to
         // rethrow.
         returnObject = null;
      }
      catch (ConfigurationNotAvailable cna)
      {
         // Raised by getCallbackMethod when the BCM configuration cannot be read; logged at error
         // level and turned into null like other failures.
         if (traceLogger.isLogging(LogLevel.ERROR))
            traceLogger.log(LogLevel.ERROR,
                            this,
                            "getCallbacks(String[] callbackTypeNames)",
                            new StringBuffer("Unable to obtain application callback definitions because ").append(cna.toString()).toString());

         returnObject = null;
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
          traceLogger.exit(LogLevel.DEBUG_MID, this,
                           "getCallbacks(String[] callbackTypeNames)", returnObject);

      return returnObject;

   }

   
   /**
    * Static methods have no this, so cachedClass serves as the trace owner and is looked up by
    * name the first time it is needed.
    */
   private static BCIComponentCallbackDefinition getCachedCallbackDefinition(IAppClassSelectionSet selectionSet, String[] callbackTypeNames) throws CallbackDefinitionException
   {

      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
          traceLogger.entry(LogLevel.DEBUG_MID, cachedClass != null?cachedClass:(cachedClass=BCIComponentBase.lookupClass("com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIComponentBase")),
                            "getCachedCallbackDefinition(IAppClassSelectionSet selectionSet, String[] callbackTypeNames)",
                             selectionSet, BCIHelper.createStringFromArray(callbackTypeNames));

      BCIComponentCallbackDefinition returnObject = null;

      try
      {
         // The shared lock lets lookups from many components run at the same time while an insert
         // is excluded.
         callbackDefinitionCacheLock.obtainShared();

         try
         {
            // A throwaway key is built for the lookup; its equals and hash rules decide whether an
            // existing entry matches.
            returnObject = (BCIComponentCallbackDefinition)callbackDefinitionCache.get(new BCIComponentCallbackDefinitionKey(selectionSet, callbackTypeNames));
         }
         finally
         {
            // Released in finally so a failing get cannot leave the lock held.
            callbackDefinitionCacheLock.release();
         }
      }
      catch (LockException ex)
      {
         if (traceLogger.isLogging(LogLevel.ERROR))
            traceLogger.exception(LogLevel.ERROR, cachedClass != null?cachedClass:(cachedClass=BCIComponentBase.lookupClass("com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIComponentBase")),
                                 "getCachedCallbackDefinition(IAppClassSelectionSet selectionSet, String[] callbackTypeNames)",
                                 ex);

         // Rewrapped as an error-severity exception so getCallbacks logs it at error level and
         // returns null.
         throw new CallbackDefinitionException(ex.getMessage());
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
          traceLogger.exit(LogLevel.DEBUG_MID, cachedClass != null?cachedClass:(cachedClass=BCIComponentBase.lookupClass("com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIComponentBase")),
                           "getCachedCallbackDefinition(IAppClassSelectionSet selectionSet, String[] callbackTypeNames)", returnObject);
      return returnObject;
   }

   /**
    * A concurrent miss on the same key may resolve twice; the later put simply replaces the
    * earlier entry.
    */
   private static void cacheCallbackDefinition(IAppClassSelectionSet selectionSet, String[] callbackTypeNames, BCIComponentCallbackDefinition callbackDefinition) throws CallbackDefinitionException
   {

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
          traceLogger.entry(LogLevel.DEBUG_MAX, cachedClass != null?cachedClass:(cachedClass=BCIComponentBase.lookupClass("com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIComponentBase")),
                            "cacheCallbackDefinition(IAppClassSelectionSet selectionSet, String[] callbackTypeNames, BCIComponentCallbackDefinition callbackDefinition)",
                             new Object[] {selectionSet, BCIHelper.createStringFromArray(callbackTypeNames), callbackDefinition});

      try
      {
         // Exclusive access keeps readers from seeing the HashMap while it is being changed.
         callbackDefinitionCacheLock.obtainExclusive();

         try
         {
            // The key keeps the caller's callbackTypeNames array, so that array must stay
            // unchanged for the entry to remain findable.
            callbackDefinitionCache.put(new BCIComponentCallbackDefinitionKey(selectionSet, callbackTypeNames),callbackDefinition);
         }
         finally
         {
            callbackDefinitionCacheLock.release();
         }
      }
      catch (LockException ex)
      {
         if (traceLogger.isLogging(LogLevel.ERROR))
            traceLogger.exception(LogLevel.ERROR, cachedClass != null?cachedClass:(cachedClass=BCIComponentBase.lookupClass("com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIComponentBase")),
                                  "cacheCallbackDefinition(IAppClassSelectionSet selectionSet, String[] callbackTypeNames, BCIComponentCallbackDefinition callbackDefinition)",
                                   ex);

         // Reported like a resolution error, so getCallbacks returns null for this call even
         // though resolution succeeded.
         throw new CallbackDefinitionException(ex.getMessage());
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
          traceLogger.exit(LogLevel.DEBUG_MAX, cachedClass != null?cachedClass:(cachedClass=BCIComponentBase.lookupClass("com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIComponentBase")),
                           "cacheCallbackDefinition(IAppClassSelectionSet selectionSet, String[] callbackTypeNames, BCIComponentCallbackDefinition callbackDefinition)");

   }

   /**
    * Turns the checked ClassNotFoundException into an error so it can be used inside field
    * initialisers and conditional expressions without a throws clause.
    */
   static Class lookupClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }


   /**
    * Filled on first use by the static trace calls; a racing assignment only repeats the same
    * Class.forName lookup.
    */
   static Class cachedClass;

}
