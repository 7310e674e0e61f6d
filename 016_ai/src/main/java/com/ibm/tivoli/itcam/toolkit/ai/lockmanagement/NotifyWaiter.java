/*
 * Lets one thread block until another thread signals it, with an optional deadline. A timeout
 * given to the constructor becomes an absolute time of day, and the creating thread is recorded.
 * waitForNotify loops on the object's monitor until notified is true or that time passes, and
 * notifyWaiter sets notified and wakes it. Because notified is never cleared, a signal sent before
 * the wait is kept, and every later wait returns at once with true.
 */
package com.ibm.tivoli.itcam.toolkit.ai.lockmanagement;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

/*
 * Lightweight object to allow one thread to wait for a signal from another thread
 */
class NotifyWaiter
{
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62\n\n" +
      "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
   public static final String ID = "@(#)29 1.1.1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/lockmanagement/NotifyWaiter.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/19/08 18:21:44";
   public static final String MAINT ="@(#) 180964,189061,190669,190832";

   // Interface to ITM asset. Logger name := asset package + class name
   public static final String TRACE_COMPONENT =
      "CYN.trc.toolkit.ai.lockmanagement.NotifyWaiter";

   // Proxy for ITM Logger
   private static ITraceLogger traceLogger =
      ProxyLogger.getTraceLogger(TRACE_COMPONENT);

   /**
    * Set by notifyWaiter and never reset, so each instance carries a single signal.
    */
   private boolean notified = false;
   /**
    * Absolute deadline in milliseconds. A value of zero or less selects the unbounded wait in
    * waitForNotify.
    */
   private long timeOfDayToTimeout;
   Thread waitingThread;
   static boolean debugMidEnabled = false;
	static boolean debugMaxEnabled = false;

    /**
     * Replaces the logger taken in the field initializer with one whose init callback refreshes
     * both debug flags under the class lock.
     */
    static
	{
		traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT, new ITraceLoggerInitNotifyRecipient() {
			public void notifyTraceLoggerInitialized(ITraceLogger l)
			{
				synchronized(NotifyWaiter.class)
				{
					debugMidEnabled = l.isLogging(LogLevel.DEBUG_MID);
					debugMaxEnabled = l.isLogging(LogLevel.DEBUG_MAX);
				}
			}
		});
	}

    NotifyWaiter()
    {
        if (debugMidEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,
			                                 "NotifyWaiter()"
			                                );
 		// A zero deadline makes waitForNotify wait until it is signalled, however long that takes.
 		timeOfDayToTimeout = 0;
        this.waitingThread =  Thread.currentThread();

        if (debugMidEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this,
			                                 "NotifyWaiter()"
			                                );
	}
    NotifyWaiter(long timeout)
    {
        if (debugMidEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,
			                                 "NotifyWaiter(long timeout)",
                                                new Long(timeout)
			                                );
        // Example: a timeout of 200 at clock 5000 gives 5200. A timeout of 0 still gives a
        // positive deadline equal to the current time, so the wait ends at once instead of running
        // forever.
        this.timeOfDayToTimeout = System.currentTimeMillis() + timeout;
        this.waitingThread =  Thread.currentThread();

        if (debugMidEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this,
			                                 "NotifyWaiter(long timeout)"
			                                );
	}

	/*
	 * Wait for the notify
	 */
	synchronized boolean waitForNotify() throws InterruptedException
	{
        if (debugMidEnabled) traceLogger.entry(LogLevel.DEBUG_MAX, this,
			                                 "waitForNotify()"
			                                );

		{

            // Looping copes with spurious wakeups, and reading the clock on each pass shortens
            // every wait to the time that remains.
            while(notified == false)
            {
               if(timeOfDayToTimeout > 0)
               {
                   long timeToWait = timeOfDayToTimeout - System.currentTimeMillis();

                   if(timeToWait > 0)
                   {
                       wait(timeToWait);
                   }
                   else
                   {
                       // The deadline has passed, so the loop ends with notified still false, and
                       // that value is returned.
                       break;
                   }
               }
               else
               {
                   // An InterruptedException from either wait is passed on to the caller, with
                   // notified unchanged.
                   wait();
               }
            }


        }

        if (debugMidEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this,
			                                 "waitForNotify()",
			                                 notified
			                                );

		// True when the signal was seen, and false when the deadline passed first.
		return notified;
	}



	/*
	 * Notify the waiter
	 */
	synchronized void notifyWaiter()
	{
        if (debugMidEnabled)traceLogger.entry(LogLevel.DEBUG_MAX, this,
			                                 "notifyWaiter()"
			                                );
        // Setting the flag under the monitor before notify means a signal sent before
        // waitForNotify starts is not lost.
        notified = true;
		this.notify();

        if (debugMidEnabled)traceLogger.exit(LogLevel.DEBUG_MAX, this,
			                                 "notifyWaiter()"
			                                );
	}
}
