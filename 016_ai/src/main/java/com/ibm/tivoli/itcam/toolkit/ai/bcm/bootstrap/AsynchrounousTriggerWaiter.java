package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IAsynchronousEventPostProcessor;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IAsynchronousTriggerWaiter;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IInitWaiter;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAsynchronousTriggerConfigInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * Waits on a background thread for the configured trigger (a timer, a log file
 * message or a user supplied class) before calling the event post processor.
 */
class AsynchrounousTriggerWaiter implements IAsynchronousTriggerWaiter
   {
   public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Holdings\n\n5724-L62\n\n(C) Copyright Northwind Holdings 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Holdings.\n";
   public static final String ID = "@(#)18 1.6 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/AsynchrounousTriggerWaiter.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/17/07 11:24:40";
   public static final String MAINT = "@(#) 150689,165187,167440,169134,176135";
   
   final public static String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.bootstrap.AsynchrounousTriggerWaiter";
   static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);
   static
      {
      BcmBootstrap.registerProductClass(AsynchrounousTriggerWaiter.class);
      }
    
   IAsynchronousTriggerConfigInfo startupInfo;
   IAsynchronousEventPostProcessor starter;
   private WaiterThread waiterThread;
   boolean waiterThreadIsDone;


   AsynchrounousTriggerWaiter()
      {
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         {
         traceLogger.entry(LogLevel.DEBUG_MID, this, "AsynchrounousTriggerWaiter()");
         traceLogger.exit(LogLevel.DEBUG_MID, this, "AsynchrounousTriggerWaiter()");
         }
      }

   public void  waitUntilReady(IAsynchronousTriggerConfigInfo configInfo, IAsynchronousEventPostProcessor  starter)
      {
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         {
         traceLogger.entry(LogLevel.DEBUG_MID, this, "waitUntilReady(IAsynchronousTriggerConfigInfo configInfo, IAsynchronousEventPostProcessor starter)",
               configInfo, starter) ;
         }
      
      // Both fields must be set before the thread starts, because run() reads them straight away.
      this.startupInfo = configInfo;
      this.starter = starter;
      // A new WaiterThread replaces any earlier one, so notifyReady only reaches the thread from
      // the latest call.
      waiterThread = new WaiterThread(this);
      // As a daemon thread it never keeps the JVM alive while waiting for a trigger that may never
      // come.
      waiterThread.setDaemon(true);
      waiterThread.start();

      traceLogger.exit(LogLevel.DEBUG_MID, this, "waitUntilReady(IAsynchronousTriggerConfigInfo configInfo, IAsynchronousEventPostProcessor starter)") ;
      }

   /**
    * Used to notify that the initialization is complete.
    * 
    * @param objectToNotify - Optional object that is passed to the event post processor
    *                        when the waiter thread finishes.
    * @return true if the waiter thread was notified, false if no wait was started.
    */
   public boolean  notifyReady(Object objectToNotify)
      {
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         {
         traceLogger.entry(LogLevel.DEBUG_MID, this, "notifyReady()");
         }
      
      boolean bReturn = false;
      // Before waitUntilReady has run there is no thread to wake, so the call returns false.
      if (waiterThread != null)   
         bReturn = waiterThread.notifyFinish(false, objectToNotify);
         
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         {
         traceLogger.exit(LogLevel.DEBUG_MID, this, "notifyReady()", bReturn) ;
         }   
      
      return bReturn;
      }


   static class WaiterThread extends Thread
      {
      private Object notifyObject;
      private volatile boolean doneWaiting;
      private volatile boolean failure;

      final AsynchrounousTriggerWaiter outer;

      WaiterThread(AsynchrounousTriggerWaiter waiter)
         {
         super("ITCAM Toolkit AsynchrounousTriggerWaiter");
         outer = waiter;
         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "markAsApplicationClass(byte[] classBytes)") ;
            traceLogger.exit(LogLevel.DEBUG_MID, this, "markAsApplicationClass(byte[] classBytes)") ;
            }            
         }

      synchronized boolean notifyFinish(boolean failure, Object notificationObject)
         {
         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
           {
           traceLogger.entry(LogLevel.DEBUG_MID, this, "notifyFinish(boolean failure, Object notificationObject)", new Boolean(failure), notificationObject) ;
           }            
         
         // The object and flags are set under the monitor before notify(), so a thread woken from
         // wait() in waitForTimeout sees them.
         notifyObject = notificationObject;
         this.doneWaiting = true;
         this.failure = failure;
         // Only one thread waits on this monitor, so notify() is enough; a call made when no wait
         // is in progress is kept in doneWaiting, so the next wait returns at once.
         notify();
         
         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "notifyFinish(boolean failure, Object notificationObject)", true) ;
            }               
         
         return true;
         }


      public void run()
         {
         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "run()") ;
            }         
         
         // A timer value of 0 skips every wait, and the post processor is called at once with a
         // null object.
         if (outer.startupInfo.getWaitForTimer() != 0)
            {
            switch (outer.startupInfo.getWaitForEvent())
               {
            case  3: // wait for a message in a log file
               waitForLogMessage();
            break;
            case  4: // wait for a user supplied class
               // The user class only starts its own thread here; the timer wait below is what
               // actually blocks until notifyFinish or the timeout.
               waitForUserClass();
               // Seconds to milliseconds, so a timer of 30 waits 30000 ms. The product is int
               // arithmetic and overflows for values above about 2147483.
               waitForTimeout(outer.startupInfo.getWaitForTimer() * 1000, 0);
            break;
            default:
               // A negative timer gives a negative wait, which waits with no limit until
               // notifyFinish.
               waitForTimeout(outer.startupInfo.getWaitForTimer() * 1000, 0);
            break;
            }
         }
            
         // A trigger that failed suppresses the post processor, but a plain timeout does not, so a
         // timeout still starts processing.
         if (! failure)
            outer.starter.eventPostProcessor(notifyObject);

         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "run()") ;
            }   
         }

      /**
       * Calculates the timeout time and interval then waits until the message
       * specified by the user is detected in the log file. This call may return if
       * an error occured. 
       */
      private void waitForLogMessage()
         {
         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "waitForLogMessage()") ;
            }
         
         FileInputStream fis = null;
         InputStreamReader isr;
         LineNumberReader lnr;
         
         try
            {
            long timeoutTime = 0;
            
            int timeoutInterval = outer.startupInfo.getWaitForTimer();
            String fileName = outer.startupInfo.waitForLogFileName();

            // With a timer of 0 or less, timeoutTime stays 0 and the log scan runs until the
            // message is found or an error occurs.
            if (timeoutInterval > 0)
               timeoutTime = System.currentTimeMillis() + (timeoutInterval * 1000);

            String message = outer.startupInfo.waitForLogFileMessage();

            // It becomes true once the file has been missing. A file that turns up later is then
            // read from the start, so its first lines are not skipped.
            boolean fileIsNew = false;  // Have we seen the file during this scan?
            do
               {
               File f = new File(fileName);
               if (f.exists())
                  {
                  fis = new FileInputStream(f);     // Open the file.
                  if (! fileIsNew)                  // We've seen this file before.
                  fis.skip(f.length());         //   Make sure we don't read it's current data.
                  do
                     {
                     // The log is polled every 10 seconds, or less when the overall timeout is
                     // nearer.
                     waitForTimeout(1 * 1000 * 10,timeoutTime);  // Wait a little bit
                     if  (doneWaiting)
                        break;                     // Give up if we timed out.
                     // New readers over the same stream go on from where the last scan stopped.
                     // Text buffered but unread by an earlier reader is lost.
                     isr = new InputStreamReader(fis); // Grab the file stream.
                     lnr = new LineNumberReader(isr);
                     for  ( ;  ! doneWaiting; ) // Scan all the current log file entries.
                        {
                        String nextLine = lnr.readLine();
                        if  (nextLine == null) // End of file reached: break.
                           break;

                        // A plain substring match, so the message may sit anywhere in a line. An
                        // empty message matches the first line read.
                        if  (nextLine.indexOf(message) >= 0)
                           doneWaiting = true; // We found the message we are wait for
                        } // for
                     } // do
                  while  (! doneWaiting);
                  } //if exists
               else
                  {
                  // File not found yet.
                  fileIsNew = true;
                  waitForTimeout(1 * 1000 * 10,timeoutTime);  // Wait a little bit
                  }
               } // do
            while  (! doneWaiting);
            }
         catch(Throwable e)
            {
            BcmBootstrap.exceptionOccurred(getClass(), "waitForLogMessage()", e);
            if (traceLogger.isLogging(LogLevel.ERROR))
               {
               traceLogger.exception(LogLevel.ERROR, this, "waitForLogMessage()", e);
               }
                   
            // Any error while scanning ends the wait as a failure, so the post processor is
            // skipped.
            failure = true;
            }
         finally
            {
            // Clean up the open file resources.
            if  (fis != null)
               try
                  {
                  fis.close();
                  }
               catch(Throwable e)
                  {
                  if (traceLogger.isLogging(LogLevel.ERROR))
                     {
                     traceLogger.exception(LogLevel.ERROR, this, "waitForLogMessage()", e);
                     }

                  failure = true;
                  }
            }

         // Set on every exit path, so later waits see the trigger as finished even after an error.
         doneWaiting = true;
         if  (traceLogger.isLogging(LogLevel.DEBUG_MID))
            {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "waitForLogMessage()") ;
            }
         }

      /**
       * Wait for number of milliseconds specified giving consideration to the
       * ending timeout times. This call may return early if an error occurs.
       * 
       * @param timeToWait milliseconds to wait; a negative value waits until notified
       * @param timeoutTime absolute time in milliseconds after which waiting is done, or 0 for none
       */
      private void waitForTimeout(long timeToWait, long timeoutTime)
         {
         if (traceLogger.isLogging(LogLevel.DEBUG_MID)){
            traceLogger.entry(LogLevel.DEBUG_MID, this, "waitForTimeout(long timeToWait, long timeoutTime)", new Long(timeToWait), new Long(timeoutTime));
         }
         
         // Determine if we have a more recent timeout.
         if  ((timeoutTime > 0) && (timeoutTime - System.currentTimeMillis()) < timeToWait)
            {
            // The wait is cut short to the overall deadline. A deadline already past gives 0,
            // which skips the wait below.
            timeToWait = timeoutTime - System.currentTimeMillis();
            if  (timeToWait < 0)
               timeToWait = 0;
            }

         // Wait for any explicitly supplied wait period..
         if  (timeToWait != 0)
            {
            synchronized(this) { 
               try
                  {
                  // A negative time means wait until notified, with no timeout.
                  long waitEnd = System.currentTimeMillis() + timeToWait;
                  while  (! doneWaiting)
                     {
                     if  (timeToWait < 0)
                        wait();
                     else
                        {
                        long remaining = waitEnd - System.currentTimeMillis();
                        if  (remaining <= 0)
                           break;
                        wait(remaining);
                        }
                     }
                  }
               catch  (Throwable e)
                  {
                  // An interrupt or other wait error is logged only. The caller then goes on as if
                  // the wait had ended.
                  BcmBootstrap.exceptionOccurred(getClass(), "waitForTimeout(long timeToWait, long timeoutTime)" , e);
                  if  (traceLogger.isLogging(LogLevel.ERROR))
                     {
                     traceLogger.exception(LogLevel.ERROR, this, "waitForTimeout(long timeToWait, long timeoutTime)", e);
                     }
                  }
            }
         }

         // Determine if we actually timed out..
         if  (timeoutTime > 0 && System.currentTimeMillis() >= timeoutTime)
            doneWaiting = true;
         
         if (traceLogger.isLogging(LogLevel.DEBUG_MID)){
            traceLogger.exit(LogLevel.DEBUG_MID, this, "waitForTimeout(long timeToWait, long timeoutTime)");
         }
}
      
      /**
       * wait for an instance of the user supplied class implementing the
       * IInitWaiter interface to be notified of completion. 
       */
      private void waitForUserClass()
         {
         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "waitForUserClass()") ;
            }
         
         try
            {
            // The class is resolved through the class loader of this class, and it must have a
            // public no-argument constructor.
            Class userClass = Class.forName(outer.startupInfo.waitForUserClass());

            final IInitWaiter userInitWaiter = (IInitWaiter)userClass.newInstance(); 

            Thread userThread = new AsynchrounousTriggerWaiterClosure(this, userInitWaiter);
            userThread.setName("User Wait For Initialization Thread");
            userThread.setDaemon(true);
            userThread.start();
            }
         catch(Throwable e)
            {
            BcmBootstrap.exceptionOccurred(getClass(), "waitForUserClass()", e);
            if (traceLogger.isLogging(LogLevel.ERROR))
               {
               traceLogger.exception(LogLevel.ERROR, this, "waitForUserClass()", e);
               }
            
            // If the user class cannot be loaded or made, the timer wait in run() is skipped and
            // the post processor is not called.
            failure = true;
            doneWaiting = true;
            }
         
         if (traceLogger.isLogging(LogLevel.DEBUG_MID))
            {
            traceLogger.exit(LogLevel.DEBUG_MID, this, "waitForUserClass()") ;
            }            
         }         
      }  // class WaiterThread
   }  // class AsynchrounousTriggerWaiter
