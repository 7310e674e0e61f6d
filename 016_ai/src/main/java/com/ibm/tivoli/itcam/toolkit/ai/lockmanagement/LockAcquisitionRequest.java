/*
 * Records one thread's pending request for a lock and lets that thread block until another thread
 * signals it or a deadline passes. The constructor captures the calling thread and turns a
 * positive timeout into an absolute deadline. waitForLock blocks on this object's monitor, and
 * lockNowAvailable, called from another thread, sets posted and wakes it. The posted flag is
 * shared under the object's monitor and is cleared after each wait, so one post satisfies one
 * wait. createLockHolder builds a LockHolder from the captured thread, request type and lock.
 */
package com.ibm.tivoli.itcam.toolkit.ai.lockmanagement;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

/**
 * Represents the request to acquire a lock
 *
 */
@SuppressWarnings({"StaticVariableMayNotBeInitialized"})
class LockAcquisitionRequest
{
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62\n\n" +
      "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
   public static final String ID = "@(#)82 1.2.1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/lockmanagement/LockAcquisitionRequest.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/19/08 18:21:41";
   public static final String MAINT ="@(#) 179751,185130,189061,190669,190832";

   // Interface to ITM asset. Logger name := asset package + class name
   public static final String TRACE_COMPONENT =
      "CYN.trc.toolkit.ai.lockmanagement.LockAcquisitionRequest";

   // Proxy for ITM Logger
   private static ITraceLogger traceLogger = null;
   // Performance tunings
   static boolean debugMidEnabled = false;
   // Cached trace levels, so each trace call costs only a boolean test; both stay false until the
   // logger callback below runs.
   static boolean debugMaxEnabled = false;

    static
    {
        traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT, new ITraceLoggerInitNotifyRecipient() {
            public void notifyTraceLoggerInitialized(ITraceLogger l)
            {
                synchronized(LockAcquisitionRequest.class)
                {
                    debugMidEnabled = l.isLogging(LogLevel.DEBUG_MID);
                    debugMaxEnabled = l.isLogging(LogLevel.DEBUG_MAX);
                }
            }
        });
    }

    // Values for ifUnavailableAction; this class only stores the value and prints it in toString.
    static final byte IF_UNAVAILABLE_WAIT = 1;
    static final byte IF_UNAVAILABLE_RETURN = 2;

    Thread requestingThread;
    byte requestType;
    byte ifUnavailableAction;
    boolean throwExceptionIfUnavailable;
    // Absolute deadline in milliseconds since the epoch; zero means no timeout, because it is
    // assigned only for a positive timeout.
    long timeoutTOD;
    boolean lockAcquired;
    Lock lockRequested;
    // Set by lockNowAvailable and cleared at the end of each waitForLock, so a post that arrives
    // before the wait starts is kept and the waiter does not block.
    boolean posted = false;


    LockAcquisitionRequest(Lock lockRequested,
                           byte requestType,
                           byte ifUnavailableAction,
                           boolean  throwExceptionIfUnavailable,
                           long timeout
    )
    {
        if (debugMaxEnabled)
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                                                "LockAcquisitionRequest(Lock lockRequested," +
                                                                        " byte requestType," +
                                                                        " byte ifUnavailableAction," +
                                                                        " boolean throwExceptionIfUnavailable," +
                                                                        " long timeout)",
                                                                        new Object[]{lockRequested, new Byte(requestType),  new Byte(ifUnavailableAction), new Boolean(throwExceptionIfUnavailable), new Long(timeout)}
                                                    );
        this.lockRequested = lockRequested;
        // The calling thread becomes the requester, and createLockHolder later passes it on to the
        // LockHolder.
        this.requestingThread =  Thread.currentThread();
        this.requestType = requestType;
        this.ifUnavailableAction = ifUnavailableAction;
        this.throwExceptionIfUnavailable = throwExceptionIfUnavailable;
        // Only calculate tod to timeout if timeout greater than zero
        if(timeout > 0)
        {
            // Example: a timeout of 500 at clock 1000 gives a timeoutTOD of 1500. A zero or
            // negative timeout leaves timeoutTOD at 0, which waitForLock treats as waiting without
            // limit.
            this.timeoutTOD = System.currentTimeMillis() + timeout;
        }

        if (debugMaxEnabled)
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                                                "LockAcquisitionRequest(Lock lockRequested," +
                                                                        " byte requestType," +
                                                                        " byte ifUnavailableAction," +
                                                                        " boolean throwExceptionIfUnavailable," +
                                                                        " long timeout)"
                                                );

    }

    /**
     * Wait for the lock to become available
     */
    synchronized boolean waitForLock()
    {
        if (debugMaxEnabled)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "waitForLock()");
        // Remaining time. It stays 0 when there is no deadline, and it is zero or negative once
        // the deadline has passed.
        long maxTimeToWait = 0;
        if(this.timeoutTOD != 0)
        {
            maxTimeToWait = this.timeoutTOD - System.currentTimeMillis();
        }

        boolean interrupted = false;
        // Skips the wait when already posted or when the deadline has passed. Since wait(0) means
        // forever, a non-positive remaining time must never reach wait(maxTimeToWait).
        if((timeoutTOD == 0 || maxTimeToWait > 0) && !posted)
        {
            try
            {
                // A single wait, not a loop; the result below does not test posted, so it is
                // decided only by the deadline and by whether an interrupt occurred.
                if(timeoutTOD == 0)
                    this.wait();
                else
                    this.wait(maxTimeToWait);
            }
            catch(InterruptedException ie)
            {
                // A request with a timeout reports the interrupt as not obtained. One without a
                // timeout cannot fail (obtainExclusive and obtainShared ignore the result), so it
                // waits on until posted; either way the interrupt status is kept.
                interrupted = true;
                while(timeoutTOD == 0 && !posted)
                {
                    try
                    {
                        this.wait();
                    }
                    catch(InterruptedException ie2)
                    {
                    }
                }
                Thread.currentThread().interrupt();
            }
            catch(Throwable t)
            {
            }
        }

        // Without a timeout the result is true, even after an interrupt. With a timeout, an
        // interrupt makes it false.
        boolean bReturn = timeoutTOD == 0 || !interrupted;

        // Note: if timeoutTOD is zero then there is no timeout specified.
        //       so signalling that the wait has been completed successfully
        //       is required no matter what the posted flag states.

        if(timeoutTOD != 0)
        {
            // Example: with a deadline of 1500, a wake at 1400 gives true; a wake at or after 1500
            // gives false, even if posted was set just before.
            bReturn = bReturn && (timeoutTOD > System.currentTimeMillis());
        }

        // Reset posted flag for the benefit of a future invocation
        posted = false;


        if (debugMaxEnabled)
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "waitForLock()",bReturn);

        return bReturn;

    }

    /**
     * Signal that the requested lock is now available
     */
    synchronized void lockNowAvailable()
    {
        if (debugMaxEnabled)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "lockNowAvailable()");

        // posted is set before notify and under the same monitor, so a requester that has not yet
        // entered waitForLock sees it and skips the wait. notify wakes a single waiter on this
        // object.
        posted = true;
        this.notify();

        if (debugMaxEnabled)
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "lockNowAvailable()");

    }

    // return a LockHolder instance that represents this request
    LockHolder createLockHolder()
     {
        if (debugMaxEnabled)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "createLockHolder()");

        // Not synchronized. It reads only fields that the constructor sets and that this class
        // does not change afterwards.
        LockHolder returnObject = new LockHolder(this.requestingThread, this.requestType, this.lockRequested );

        if (debugMaxEnabled) traceLogger.exit(LogLevel.DEBUG_MAX, this, "createLockHolder()", returnObject);
        return returnObject;
    }

    public String toString()
    {
        // Falls back to the default Object form when no requesting thread is recorded.
        if(requestingThread == null)
            return super.toString();
        String returnString = super.toString();
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("requestingThread=").append(requestingThread.toString());
            sb.append("  lockRequested=").append(lockRequested.toString());
            sb.append("  requestType=").append(Byte.toString(requestType));
            sb.append("  ifUnavailableAction=").append(Byte.toString(ifUnavailableAction));
            sb.append("  timeoutTOD=").append(Long.toString(timeoutTOD));
            sb.append("  lockAcquired=").append(Boolean.toString(lockAcquired));
            sb.append("  posted=").append(Boolean.toString(posted));
            returnString = sb.toString();
        }
        catch (Throwable t)
        {
            // Any failure while building the string, such as a null lockRequested, is logged at
            // ERROR, and the default Object form is returned instead.
            if (traceLogger.isLogging(LogLevel.ERROR)) traceLogger.exception(LogLevel.ERROR, LockHolder.class,
                                               "toString()", t);

        }
        return returnString;
    }

}
