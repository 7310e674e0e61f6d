/*
 * Counts HTTP sessions for registered listeners: when a session of the expected class is created,
 * a weak RefToSession is attached to it through a named field on the session, and each turbo
 * listener is told of the creation. Deletion is reported either when invalidation is signalled or
 * when the garbage collector enqueues the weak reference, which a daemon thread drains. The
 * sessionDeleted flag on each reference, checked under its lock, lets deletion be reported at most
 * once per reference whichever path gets there first. One instance is built in the static
 * initializer, and the public static entry points delegate to it.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureSession;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectBase;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectConstants;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot.IAspectFamilyInfo;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboHTTPSessionEventListener;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import javax.servlet.http.HttpSession;

public class SessionCountCallback extends AspectBase implements IAspectConstants
{
   public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
   public static final String ID = "@(#)77 1.4.1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureSession/SessionCountCallback.java, gpe, camkit61fp5if11, 2010611_FP5IF11 1/5/09 10:34:48";
   public final static String MAINT = "@(#) 179065,180800,182926,184117,190669,190832,191467.2";
   /**
    * Logger name passed to ProxyLogger when the static initializer obtains traceLogger.
    */
   public final static String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureSession.SessionCountCallback";

   /**
    * Shared by every method here, static and instance alike; it is assigned in the static
    * initializer before the instance is constructed.
    */
   static ITraceLogger traceLogger;

   // Name of the field on the session object that holds its RefToSession.
   private final static String refToSessionRememberedObjectFieldName = "_cynRefToSession";

   /**
    * Set only by the logger-initialized callback, under the class lock, to whether DEBUG_MAX
    * tracing is on; entry, exit and debug tracing are skipped while it is false.
    */
   private static boolean traceEnabled = false;
   private static volatile boolean enabled = false;
   private IAspectManagerBoot mgr;
   private String familyName;

   /**
    * Read once from the aspect manager in the constructor; isTurboModeSupported never accepts a
    * listener while it is false.
    */
   private boolean turboMode;

   // Queue that receives RefToSession objects whose sessions have been garbage collected.
   ReferenceQueue refToDeletedSessionReferences;

   /**
    *
    * This thread monitors the reference queue and tells connected
    * turbo listeners that the sessions have been deleted when they are garbage
    * collected.
    */

   private static class MonitorSessionThread extends Thread
   {
      /**
       * The callback whose queue is drained and whose sessionDeleted is called for each dequeued
       * reference.
       */
      final SessionCountCallback outer;

      /**
       * The constructor starts the thread itself, so building the object is enough to begin
       * monitoring.
       */
      MonitorSessionThread(SessionCountCallback callback)
      {
         super("ITCAM Monitor Session Thread");
         outer = callback;
         // Daemon, so this endlessly blocking thread does not keep the JVM from exiting.
         setDaemon(true);
         start();
      }

      public void run()
      {
         if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
            traceLogger.entry(LogLevel.DEBUG_MIN, this, "run()");
         // The queue field is read once here; if it is still null the thread exits at once, which
         // is why the constructor assigns the queue before creating this thread.
         if (outer.refToDeletedSessionReferences != null)
         {
            try
            {
               for (;;)
               {
                  // remove() blocks until the garbage collector enqueues a RefToSession whose
                  // session is no longer strongly reachable.
                  RefToSession ref = (RefToSession)outer.refToDeletedSessionReferences.remove();
                  outer.sessionDeleted(ref);
               }
            }
            catch (Throwable t)
            {
               // Any Throwable, including an interrupt during remove(), ends the loop and the
               // thread after it is logged.
               if (traceLogger.isLogging(LogLevel.ERROR))
                  traceLogger.exception(LogLevel.ERROR, this, "run()", t);
            }
         }
         if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
            traceLogger.exit(LogLevel.DEBUG_MIN, this, "run()");
      }
   }

   /**
    *
    * Weak reference to a session, remembering whether its deletion has
    * already been reported to the listeners.
    */
   private static class RefToSession extends WeakReference
   {
      /**
       * Lets both the queue thread and finalize reach sessionDeleted on the owning callback.
       */
      final SessionCountCallback outer;
      /**
       * Guarded by this object's lock in sessionDeleted; once true, later reports for the same
       * session are dropped.
       */
      boolean sessionDeleted;

      RefToSession(SessionCountCallback callback, HttpSession session, ReferenceQueue refQueue)
      {
         // Registering with the queue is what lets the monitor thread see the session's
         // collection.
         super(session, refQueue);
         outer = callback;
         sessionDeleted = false;

         sessionDeleted = false;
      }

      /**
       * A second route to reporting deletion, used if this reference object is itself collected;
       * the flag in sessionDeleted prevents a double report.
       */
      protected void finalize()
      {
         outer.sessionDeleted(this);
      }

   }

  
   static
   {
      try
      {
         // The callback may run later, when the real logger is ready, so traceEnabled is refreshed
         // there instead of being computed only once here.
         traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient()
         {
            public void notifyTraceLoggerInitialized(ITraceLogger traceLogger)
            {
            	Class c = com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureSession.SessionCountCallback.class;

	            // Synchronizes on the class object while writing traceEnabled.
	            synchronized (c)
               {
            	   traceEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
               }
            }
         });

         BcmBootstrap.registerProductClass(com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureSession.SessionCountCallback.class);

         // The only place an instance is created; every static entry point delegates to it.
         instance = new SessionCountCallback(); // Create a new instance of this Callback
   }
      catch (Throwable t)
      {
         try
         {
            // This error will happen at most once for the lifetime of this classloader.

            BcmBootstrap.exceptionOccurred(com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureSession.SessionCountCallback.class,"static initializer", t);

           if (traceLogger.isLogging(LogLevel.ERROR))
              traceLogger.exception(LogLevel.ERROR, 
            	com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureSession.SessionCountCallback.class,"static initializer", t);
         }
         catch (Throwable t2)  // We can't do anything if traceLogger is unavailable.
         {
         }
      }
   }

   /**
    * The declaration has no initializer, so although it follows the static block it does not
    * overwrite the instance assigned there.
    */
   private static SessionCountCallback instance;
   
   SessionCountCallback()
   {
      try
      {
         if (traceEnabled)
        	 traceLogger.entry(LogLevel.DEBUG_MID, this, "SessionCountCallback()");

         // Takes the shared aspect manager, which supplies the turbo-mode setting, the family
         // definition and registration.
         mgr = AspectManagerBoot.getInstance();

         turboMode = mgr.turboModeEnabled();

         IAspectFamilyInfo info = mgr.getAspectDefinitionForClass(this.getClass().getName());

         if (info != null)
            familyName = info.getFamilyName();

         // Falls back to a fixed family name when no definition exists for this class or the
         // definition gives no name.
         if (familyName == null)
            familyName = "SERVLET"; // safety net will allow this aspect to be enabled

         // register ourselves with the aspect manager boot loader in this classloader.
         mgr.registerNewAspect(familyName, this);

         // If anything above throws, this queue stays null; afterSessionCreateInstance then
         // attaches no references and counts nothing.
         refToDeletedSessionReferences = 
              new ReferenceQueue();
         new MonitorSessionThread(this);
         if (traceEnabled)
        	 traceLogger.exit(LogLevel.DEBUG_MID, this, "SessionCountCallback()");
      }
      catch (Throwable t)
      {
         try
         {
        	 BcmBootstrap.exceptionOccurred(this.getClass(),"SessionCountCallback()", t);

           if (traceLogger.isLogging(LogLevel.ERROR))
              traceLogger.exception(LogLevel.ERROR, this,"SessionCountCallback()", t);
         }
         catch (Throwable t2)  // We can't do anything if traceLogger is unavailable.
         {
         }
      }
   }

   /**
    * This routine is called after the session has been created. If the session's class
    * matches typeName and the session has no RefToSession yet, it saves a RefToSession
    * object for this session and notifies the turbo listeners. If the session already
    * has a RefToSession it has already been counted, so nothing is updated.
    *
    */
   public static void afterSessionCreate(String typeName, HttpSession theSession, RefToSession refToSession)
   {
      instance.afterSessionCreateInstance(typeName,theSession,refToSession);
   }
   /**
    * The passed refToSession, or the one found on the session, marks the session as already
    * counted. Example: the first call for a session with no stored reference attaches one and
    * notifies each listener; a later call for the same session finds that reference and only
    * traces "already counted".
    */
   private void afterSessionCreateInstance(String typeName, HttpSession theSession, RefToSession refToSession)
   {
      try
      {
         if (traceEnabled)
            traceLogger.entry(LogLevel.DEBUG_MAX, this,"afterSessionCreateInstance(String typeName, HttpSession theSession, RefToSession refToSession)"
                 , new Object[] { typeName, theSession, refToSession });

         // An exact match on the runtime class name, so a subclass of the expected session class
         // is not counted; a null typeName throws and ends in the catch below.
         if (typeName.equals(theSession.getClass().getName()))
         {
            boolean countIt = true;
            if (refToSession == null)
            {
               refToSession = getRefToSession(theSession);
            }
            // If the weak reference has already been set,
            // don't count this.

            if (refToSession == null && refToDeletedSessionReferences != null)
            {
               // Storing the reference on the session is what makes later create and invalidate
               // calls recognize it.
               setRefToSession(theSession,new RefToSession(this, theSession, refToDeletedSessionReferences));
            }
            else
            {
               countIt = false;
               if (traceEnabled)
                  traceLogger.log(LogLevel.DEBUG_MAX,this, "afterSessionCreateInstance(String typeName, HttpSession theSession, RefToSession refToSession)",
                  	"Session ".concat(theSession.toString()).concat(" has already been counted"));
            }

            if (countIt)
            {
               if (traceEnabled)
                  traceLogger.log(LogLevel.DEBUG_MAX,this, "afterSessionCreateInstance(String typeName, HttpSession theSession, RefToSession refToSession)"
                       ,"Counting session ". concat(theSession.toString()));

               // Notify any listeners to this aspect.
               ITurboAspectEventListener[] tempTurboListeners = turboListeners;

               // The array is read once into a local, so the null check, the length and the loop
               // all see the same array. The cast assumes every listener implements
               // ITurboHTTPSessionEventListener, which is the type isTurboModeSupported checks
               // for.
               if (null != tempTurboListeners && tempTurboListeners.length > 0)
               {
                  int iNumListeners = tempTurboListeners.length;
                  ITurboHTTPSessionEventListener nextListener = null;

                  for (int i = 0; i < iNumListeners; i++)
                  {
                     nextListener = (ITurboHTTPSessionEventListener)tempTurboListeners[i];
                     // Listeners are told of creation in array order; for listeners A, B, C the
                     // order is A, B, C.
                     nextListener.httpSessionCreated(theSession, typeName,null,null);
                  }
               } // if (tempTurboListeners...
            } // if (countIt)
         }
         if (traceEnabled)
            traceLogger.exit(LogLevel.DEBUG_MAX, this,"afterSessionCreateInstance(String typeName, HttpSession theSession, RefToSession refToSession)");
      }
      catch (Throwable t)
      {
         try
         {
            BcmBootstrap.exceptionOccurred(this.getClass(),"afterSessionCreateInstance(String typeName, HttpSession theSession, RefToSession refToSession)", t);

           if (traceLogger.isLogging(LogLevel.ERROR))
              traceLogger.exception(LogLevel.ERROR, this,"afterSessionCreateInstance(String typeName, HttpSession theSession, RefToSession refToSession)", t);
         }
         catch (Throwable t2)  // We can't do anything if traceLogger is unavailable.
         {
         }
      }
   }


   /**
    * This routine is called after the session invalidate. If the session has a
    * RefToSession, the listeners are told that the session has been deleted.
    *
    * If the session doesn't have a weak reference, there are no updates to be made.
    *
    */
   public static void afterSessionInvalidate(HttpSession theSession, RefToSession refToSession)
   {
      instance.afterSessionInvalidateInstance(theSession, refToSession);
   }
   /**
    * Looks up the reference stored on the session rather than using the refToSession argument; a
    * session that never got one was never counted, so nothing is reported.
    */
   private void afterSessionInvalidateInstance(HttpSession theSession, RefToSession refToSession)
   {
      try
      {
         if (traceEnabled)
            traceLogger.entry(LogLevel.DEBUG_MAX, this,"afterSessionInvalidateInstance(HttpSession theSession, RefToSession refToSession)"
                 ,theSession,refToSession);

         RefToSession refToSess = getRefToSession(theSession);
         if (refToSess != null)
         {
            sessionDeleted(refToSess);
         }

         if (traceEnabled)
            traceLogger.exit(LogLevel.DEBUG_MAX, this,"afterSessionInvalidateInstance(HttpSession theSession, RefToSession refToSession)");
      }
      catch (Throwable t)
      {
      }
   }


  /**
    * Notifies the listeners once that the session of the given reference has been deleted.
    *
    */
   private void sessionDeleted(RefToSession ref)
   {
      if (traceEnabled)
         traceLogger.entry(LogLevel.DEBUG_MAX, this, "sessionDeleted(RefToSession ref)", ref);

      try
      {
         HttpSession theSession = null;
         boolean informListeners = false;
         synchronized(ref)
         {
            if (!ref.sessionDeleted)
            {
               // When the call comes through the queue the weak referent has usually been cleared,
               // so theSession and sessionClassName can both be null for the listeners.
               theSession = (HttpSession)ref.get();
               informListeners = true;
               ref.sessionDeleted = true;
            }
         }
         if (informListeners)
         {
            ITurboAspectEventListener[] tempTurboListeners = turboListeners;
            if (null != tempTurboListeners && tempTurboListeners.length > 0)
            {
               int iNumListeners = tempTurboListeners.length;
               ITurboHTTPSessionEventListener nextListener = null;

               // The listeners are processed in reverse order.

               String sessionClassName = null;
               if (theSession != null)
                  sessionClassName = theSession.getClass().getName();
               // Reverse of the creation order: with listeners A, B, C, deletion goes to C, then
               // B, then A.
               for (int i = iNumListeners-1; i >= 0; i--)
               {
                  nextListener = (ITurboHTTPSessionEventListener)tempTurboListeners[i];
                  nextListener.httpSessionInvalidated(theSession, sessionClassName, null, null);
               }
            }
         }
      }
      catch (Throwable t)
      {
         // A Throwable from any listener stops the loop, so listeners later in the loop are not
         // told; the flag is already set, so the deletion is not retried.
         if (traceLogger.isLogging(LogLevel.ERROR))
            traceLogger.exception(LogLevel.ERROR, this,"sessionDeleted(RefToSession ref)", t);
      }
      if (traceEnabled)
         traceLogger.exit(LogLevel.DEBUG_MAX, this,"sessionDeleted(RefToSession ref)");
   }

 	/**
 	 * Returns null when the stored field is unset, or when reading or casting it throws; the error
 	 * is logged.
 	 */
 	private static RefToSession getRefToSession(HttpSession theSession)
 	{
		if (traceEnabled)
       traceLogger.entry(LogLevel.DEBUG_MAX, com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureSession.SessionCountCallback.class,"getRefToSession(HttpSession theSession)", theSession);

     RefToSession returnObject = null;
		try
		{
			returnObject = (RefToSession)getReflectedFieldValue(theSession,refToSessionRememberedObjectFieldName);
		}
		catch (Throwable t)
		{
			if (traceLogger.isLogging(LogLevel.ERROR))
		      traceLogger.exception(LogLevel.ERROR, com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureSession.SessionCountCallback.class,"getRefToSession(HttpSession theSession)", t);
		}
		if (traceEnabled)
		   traceLogger.exit(LogLevel.DEBUG_MAX, com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureSession.SessionCountCallback.class,"getRefToSession(HttpSession theSession)",returnObject);

     return returnObject;
	}
	/**
	 * Errors are logged and swallowed; the session then stays unmarked, so a later create call for
	 * it would count it again.
	 */
	private static void setRefToSession(HttpSession theSession, RefToSession refToSession)
	{
		if (traceEnabled)
       traceLogger.entry(LogLevel.DEBUG_MAX, com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureSession.SessionCountCallback.class,"setRefToSession(HttpSession theSession, RefToSession refToSession)", theSession,refToSession);

		try
	   {
			setReflectedFieldValue(theSession,refToSessionRememberedObjectFieldName,refToSession);
		}
		catch (Throwable t)
		{
			if (traceLogger.isLogging(LogLevel.ERROR))
		      traceLogger.exception(LogLevel.ERROR, com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureSession.SessionCountCallback.class,"setRefToSession(HttpSession theSession, RefToSession refToSession)", t);
		}
   	if (traceEnabled)
   	   traceLogger.exit(LogLevel.DEBUG_MAX, com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureSession.SessionCountCallback.class,"setRefToSession(HttpSession theSession, RefToSession refToSession)");
	}


	/**
	 * True only when turbo mode was on at construction and the listener has the session event type
	 * that the listener loops cast to.
	 */
	public boolean isTurboModeSupported(ITurboAspectEventListener listener)
	  {
	    boolean bReturn = false;

	    if ((turboMode) && (listener instanceof ITurboHTTPSessionEventListener))
	     bReturn = true;

	    return bReturn;
	  }

	  /**
	   * The static volatile field is shared by every instance and visible across threads as soon
	   * as it is written.
	   */
	  public void enable(boolean setEnabled)
	  {
	    enabled = setEnabled;
	  }
	
}
