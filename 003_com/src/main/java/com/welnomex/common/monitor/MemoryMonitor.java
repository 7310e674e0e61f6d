package com.welnomex.common.monitor;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

/**
 * This class is used to monitor the memory usage for an address space. It will
 * trigger (set a flag) when the percentage of free memory falls below a
 * specified level, or will attempt to call the Garbage Collction when the
 * specified level of free memory is reached.
 * 
 * To use the MemoryMonitor: 1) Call getInstance(); 2) If the trigger value is
 * desired, call setTriggerValue(); 2) If the interval time is desired, call
 * setIntervalTime(); 3) Call start(). Now you can poll for the different
 * status methods to find out how the memory is doing:
 * 
 * getTotalMemory() - last total memory reading getFreeMemory() - last free
 * memory reading getPercentAvailable() - last percent available reading
 * getLowestFreeMemory() - lowest free memory reading getLowestPercentAvailable() -
 * lowest percent available getAverageFreeMemory() - average free memory
 * getAveragePercentAvailable() - average percent available getLowMemoryFlag() - a
 * boolean flag check will be true if the free memory has reached the specified
 * trigger level
 * 
 * 4) When done, call stop();
 */
public class MemoryMonitor 
{

  private static final String copyright = "Licensed Materials - Property of Northwind\n5724-L62\n\n\n(C) Copyright Northwind 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Northwind.\n\n@(#)51   1.1   common/src/java/com/welnomex/common/util/Copyright.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 6/16/05 16:38:37\n";

  private static final String COPYRIGHT = "(c) 2002 Bluefin Labs";

  /*
   * Used for Trace or Log messages.
   */
  private static final String COMMON_TRC_COMPONENT = "CYN.trc.common";
  
  public static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(COMMON_TRC_COMPONENT);

  /**
   * Lazily created singleton; see getInstance() for how it is created.
   */
  private static MemoryMonitor cMemoryMonitor = null;

  /**
   * Milliseconds between samples (10 seconds).
   */
  static final long DEFAULT_INTERVAL_TIME = 10000L;

  /**
   * Fraction of total memory, not a percentage: 0.01 means 1% free. Setting the trigger to 0 turns
   * off the collection and low-memory flag logic.
   */
  static final double DEFAULT_TRIGGER_LEVEL = 0.01D;

  private MemoryMonitorThread mMonitorThread;

  /**
   * Static, so the flag belongs to the class rather than to one instance; every MemoryMonitor
   * reads and writes the same value.
   */
  private static volatile boolean lowMemoryFlag = false;

  private long mTotalMemory;

  private long mFreeMemory;

  private long mLowestFreeMemory;

  private double mPercentAvailable;

  private double mLowestPercentAvailable;

  private double mAverageFreeMemory;

  private double mAveragePercentAvailable;

  private long mIntervalTime = DEFAULT_INTERVAL_TIME;

  private double mTriggerValue = DEFAULT_TRIGGER_LEVEL;

  /**
   * Starting again while a thread is running does nothing, so only one sampler runs per monitor.
   */
  public synchronized void start() 
  {
    if (mMonitorThread == null) 
    {
      mMonitorThread = createMemoryMonitorThread();
      mMonitorThread.start();
    }
  }

  /**
   * Only asks the thread to finish. It leaves the loop after its current sleep, which can last a
   * full interval, so a start() right after stop() can briefly leave two threads running.
   */
  public synchronized void stop() 
  {
    if (mMonitorThread != null) 
    {
      mMonitorThread.setIsAlive(false);
      mMonitorThread = null;
    }
  }

  /**
   * Protected so a subclass can supply a different thread; the returned thread must not be started
   * yet, because start() starts it.
   */
  protected MemoryMonitorThread createMemoryMonitorThread() 
  {
    MemoryMonitorThread memThread = new MemoryMonitorThread(this);
    // Set the thread priority to below normal so it doesn't take most of
    // the CPU.
    memThread.setPriority(Thread.MIN_PRIORITY);
    return memThread;
  }

  public long getTotalMemory() 
  {
    return mTotalMemory;
  }

  /**
   * The package-private setters are written by the monitor thread. Apart from lowMemoryFlag, the
   * fields are not volatile or synchronized, so other threads may read stale values.
   */
  void setTotalMemory(long totMem) 
  {
    mTotalMemory = totMem;
  }

  public boolean getLowMemoryFlag() 
  {
    return lowMemoryFlag;
  }

  void setLowMemoryFlag(boolean memFlag) 
  {
    lowMemoryFlag = memFlag;
  }

  public long getFreeMemory() 
  {
    return mFreeMemory;
  }

  void setFreeMemory(long freeMem)
   {
    mFreeMemory = freeMem;
  }

  public double getPercentAvailable()
   {
    return mPercentAvailable;
  }

  void setPercentAvailable(double percentAvail) 
  {
    mPercentAvailable = percentAvail;
  }

  public long getLowestFreeMemory() 
  {
    return mLowestFreeMemory;
  }

  void setLowestFreeMemory(long lowFree) 
  {
    mLowestFreeMemory = lowFree;
  }

  public double getLowestPercentAvailable()
   {
    return mLowestPercentAvailable;
  }

  void setLowestPercentAvailable(double lowPercent) 
  {
    mLowestPercentAvailable = lowPercent;
  }

  public double getAverageFreeMemory() 
  {
    return mAverageFreeMemory;
  }

  void setAverageFreeMemory(double avgFree) 
  {
    mAverageFreeMemory = avgFree;
  }

  public double getAveragePercentAvailable() 
  {
    return mAveragePercentAvailable;
  }

  void setAveragePercentAvailable(double avgPercent)
   {
    mAveragePercentAvailable = avgPercent;
  }

  public long getIntervalTime() 
  {
    return mIntervalTime;
  }

  /**
   * Read again before every sleep, so a change applies from the next pass; it is not validated,
   * and a negative value makes Thread.sleep throw.
   */
  public void setIntervalTime(long intervalTime) 
  {
    mIntervalTime = intervalTime;
  }

  public double getTriggerValue()
   {
    return mTriggerValue;
  }

  /**
   * A ratio in 0..1 that is compared against free/total memory; 0 turns off collection and the
   * low-memory flag.
   */
  public void setTriggerValue(double trigger) 
  {
    mTriggerValue = trigger;
  }

  /**
   * Synchronized, so two threads calling this at the same time on first use share one instance.
   */
  public static synchronized MemoryMonitor getInstance() 
  {
    if (cMemoryMonitor == null)
      cMemoryMonitor = new MemoryMonitor();

    return cMemoryMonitor;
  }
}
