package com.welnomex.common.monitor;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Date;

/**
 * This thread is used to monitor and log free, total, and free percent memory
 * stats. It calculates a running total and average of: - Free Memory - Total
 * Memory - Percentage Available Memory
 * 
 * It keeps the lowest value of: - Free Memory It also keeps a lowest value of:
 * - Percent Available
 * 
 * If the Percentage Available drops below a specified value, then it issues
 * the Garbage Collector to clear out unused objects.
 * 
 * NOTE: To cause a gc, we issue a runny.gc(). This is not a guarantee that
 * runny.gc() will collect garbage. It is guaranteed that the virtual machine
 * has done its best to liberate unused objects when the function returns.
 */
class MemoryMonitorThread extends Thread 
{

  private static final String copyright = "Licensed Materials - Property of Northwind\n5724-L62\n\n\n(C) Copyright Northwind 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Northwind.\n\n@(#)51   1.1   common/src/java/com/welnomex/common/util/Copyright.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 6/16/05 16:38:37\n";

  private static final String COPYRIGHT = "(c) 2002 Bluefin Labs";

  private MemoryMonitor mMonitor;

  /**
   * Written by stop() on another thread and volatile, so the loop sees the change promptly.
   */
  private volatile boolean mIsAlive = true;

  private long mRunningTotalFreeMemory = 0;

  private long mRunningTotalTotalMemory = 0;

  /**
   * Counts completed passes and is used as the divisor for the average; a pass ended by the
   * continue after a collection still counts.
   */
  private int mIntervalCount = 0;

  /**
   * Consecutive passes that stayed low after a collection; it controls how often INFO and WARN
   * messages are written.
   */
  private int mLowMemCount = 0;

  private static final String COMMON_TRC_COMPONENT = "CYN.trc.common";

  /* Used for Trace or Log messages. */
  private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(COMMON_TRC_COMPONENT);

  public MemoryMonitorThread(MemoryMonitor memMonitor) 
  {
    mMonitor = memMonitor;
  }

  public boolean getIsAlive() 
  {
    return mIsAlive;
  }

  public void setIsAlive(boolean isAlive)
   {
    mIsAlive = isAlive;
  }

  public long getRunningTotalFreeMemory()
   {
    return mRunningTotalFreeMemory;
  }

  public void setRunningTotalFreeMemory(long runningTotal) 
  {
    mRunningTotalFreeMemory = runningTotal;
  }

  public long getRunningTotalTotalMemory() 
  {
    return mRunningTotalTotalMemory;
  }

  public void setRunningTotalTotalMemory(long runningTotal)
   {
    mRunningTotalTotalMemory = runningTotal;
  }

  public int getIntervalCount() 
  {
    return mIntervalCount;
  }

  public void setIntervalCount(int cnt) 
  {
    mIntervalCount = cnt;
  }

  public MemoryMonitor getMonitor()
   {
    return mMonitor;
  }

  public void run() 
  {
    String method = "run()";

    if (this.traceLogger.isLogging(LogLevel.DEBUG_MID)) 
    {
      this.traceLogger.entry(LogLevel.DEBUG_MID, this, method);
    }

    // Each pass takes a sample, updates the statistics, checks the trigger and then sleeps.
    while (getIsAlive()) 
    {
      // Get the current totals.
      // Calculate the info for this pass: - free memory
      // - total memory
      // - percent available
      Runtime runny = Runtime.getRuntime();
      long freeMemory = runny.freeMemory();
      getMonitor().setFreeMemory(freeMemory);

      long totalMemory = runny.totalMemory();
      getMonitor().setTotalMemory(totalMemory);

      double percentAvail;
      // The zero check guards the division; with no total memory the reading counts as 0% free.
      if (totalMemory != 0) 
      {
        percentAvail = ((double) freeMemory) / totalMemory;
      }
      else 
      {
        percentAvail = 0;
      }
      getMonitor().setPercentAvailable(percentAvail);

      // See if the lowest levels need to be changed; the first pass always
      // records its readings.
      if (getIntervalCount() == 0 || freeMemory <= getMonitor().getLowestFreeMemory())
        getMonitor().setLowestFreeMemory(freeMemory);

      // Uses <=, so equal readings also rewrite the lowest value; the count is 0 only on the very
      // first pass.
      if (getIntervalCount() == 0 || percentAvail <= getMonitor().getLowestPercentAvailable())
        getMonitor().setLowestPercentAvailable(percentAvail);

      // Update the running totals, calculate the averages.
      long newTotalFree = getRunningTotalFreeMemory() + freeMemory;
      setRunningTotalFreeMemory(newTotalFree);

      int intervalCount = getIntervalCount() + 1;
      setIntervalCount(intervalCount);

      // intervalCount was just incremented and is at least 1, so this division never divides by
      // zero.
      double avgFreeMemory = ((double) newTotalFree) / intervalCount;

      getMonitor().setAverageFreeMemory(avgFreeMemory);

      long newTotalTotal = getRunningTotalTotalMemory() + totalMemory;
      setRunningTotalTotalMemory(newTotalTotal);

      // This is the ratio of summed free memory to summed total memory, not the mean of the
      // individual ratios. For example, readings of 10/100 and 90/300 give 100/400 = 0.25, while
      // the mean of the ratios would be 0.2.
      double avgPercentAvail = ((double) newTotalFree) / newTotalTotal;

      getMonitor().setAveragePercentAvailable(avgPercentAvail);

      // Nice output of the data for the trace log.

      MemoryMonitor.traceLogger.log(LogLevel.DEBUG_MAX, this, method, "Time is "
          + new Date());
      MemoryMonitor.traceLogger.log(LogLevel.DEBUG_MAX, this, method,
          "FreeMemory = " + freeMemory);
      MemoryMonitor.traceLogger.log(LogLevel.DEBUG_MAX, this, method,
          "TotalMemory = " + totalMemory);
      MemoryMonitor.traceLogger.log(LogLevel.DEBUG_MAX, this, method,
          "Percent Available = " + percentAvail);
      MemoryMonitor.traceLogger.log(LogLevel.DEBUG_MAX, this, method,
          "Average Free Memory = " + avgFreeMemory);
      MemoryMonitor.traceLogger.log(LogLevel.DEBUG_MAX, this, method,
          "Average Percentage Available = " + avgPercentAvail);
      MemoryMonitor.traceLogger.log(LogLevel.DEBUG_MAX, this, method,
          "Lowest Free Memory = " + getMonitor().getLowestFreeMemory());
      MemoryMonitor.traceLogger.log(LogLevel.DEBUG_MAX, this, method,
          "Lowest Percent Available = "
              + getMonitor().getLowestPercentAvailable());

      // If the percent-available is greater than the trigger value,
      // all is well. Otherwise, try a Garbage Collection, and then
      // reset the public variables.
      double trigger = getMonitor().getTriggerValue();

      // If the trigger value is 0, then don't do any of the Garbage
      // Collection stuff.
      if (trigger != 0) 
      {
        // The collection and re-read happen only when the first reading is at or below the
        // trigger; the flag is decided from the reading taken after the collection.
        if (percentAvail <= trigger)
        {

          runny.gc(); // No guarantee that the Garbage Collector did
          // something, but it did try!

          freeMemory = runny.freeMemory();
          totalMemory = runny.totalMemory();
          if (totalMemory != 0)
            percentAvail = ((double) freeMemory) / totalMemory;
          else
            percentAvail = 0;

          // If the percent available is still at or below the trigger
          // value, set the low memory flag. Otherwise just log that the
          // collection helped and start the next pass right away.
          if (percentAvail <= trigger) 
          {
            getMonitor().setLowMemoryFlag(true);
            mLowMemCount++;

            // INFO is used on the first low pass and every fifth one after it (1, 5, 10, ...); the
            // others drop to DEBUG_MIN to limit noise.
            if (mLowMemCount == 1 || (mLowMemCount > 0 && mLowMemCount % 5 == 0)) 
            {
              MemoryMonitor.traceLogger.log(LogLevel.INFO, this, method, "Setting Low Memory Flag to true");
              MemoryMonitor.traceLogger.log(LogLevel.INFO, this, method, "Free Memory = "
                      + freeMemory + ", TotalMemory = " + totalMemory
                      + ", Percent Available = " + percentAvail);
            }
            else 
            {
              MemoryMonitor.traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Setting Low Memory Flag to true");
              MemoryMonitor.traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Free Memory = "
                      + freeMemory + ", TotalMemory = " + totalMemory
                      + ", Percent Available = " + percentAvail);
            }
          }
          else 
          {
            MemoryMonitor.traceLogger.log(LogLevel.INFO, this, method,
                "Low Memory Detected. Garbage Collection has cleared unused objects.");
            // Skips the WARN check and the sleep, so sampling resumes at once. mLowMemCount and
            // the low-memory flag stay as they were.
            continue;
          }
        }
        else 
        {
          getMonitor().setLowMemoryFlag(false);
          if (mLowMemCount > 0) 
          {
            MemoryMonitor.traceLogger.log(LogLevel.INFO, this, method,
                "Resetting Low Memory Flag to false");
            MemoryMonitor.traceLogger.log(LogLevel.INFO, this, method, "Free Memory = "
                + freeMemory + ", TotalMemory = " + totalMemory
                + ", Percent Available = " + percentAvail);
          }
          else 
          {
            MemoryMonitor.traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Free Memory = "
                + freeMemory + ", TotalMemory = " + totalMemory
                + ", Percent Available = " + percentAvail);
          }
          // Reset only after the INFO check above, so the "Resetting" message appears only when
          // leaving a low streak.
          mLowMemCount = 0;
        }
      }
      // Uses the same 1-then-every-5 schedule as the INFO message. This check runs when the
      // trigger is 0 as well, but mLowMemCount then never changes.
      if (mLowMemCount == 1 || (mLowMemCount > 0 && mLowMemCount % 5 == 0))
      {
        MemoryMonitor.traceLogger.log(LogLevel.WARN, this, method, "Free Memory is less. Please increase the maximum heap size of the process.");
      }
      // Sleep for a while
      try
      {
        long intTime = getMonitor().getIntervalTime();
        
        // If the low memory flag is set, sleep for a fifth of the interval,
        // kept between one and five minutes.
        if(getMonitor().getLowMemoryFlag())
        {
          // A fifth of the interval, limited to between 60000 and 300000 ms. For example, the
          // 10000 ms default gives 2000, which is raised to 60000, so a low-memory pass sleeps
          // longer than a normal one.
          intTime = Math.min(Math.max((long)(getMonitor().getIntervalTime() / 5.0), (long)1000*60),
              (long)1000*60*5);
        }
        
        MemoryMonitor.traceLogger.log(LogLevel.DEBUG_MIN, this, method,
            "Memory Monitor sleeping for " + intTime + " msec");

        // An interrupt only ends the sleep early; the loop continues unless stop() has cleared
        // mIsAlive.
        Thread.sleep(intTime);
      }
      catch (InterruptedException interrup) 
      {
        // Do nothing if interrupted
      }
    }

    if (this.traceLogger.isLogging(LogLevel.DEBUG_MID)) 
    {
      this.traceLogger.exit(LogLevel.DEBUG_MID, this, method);
    }
  }
}
