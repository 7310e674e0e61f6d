/*
 * Runs scheduled commands on one background thread, firing each when its time arrives and
 * re-queuing it with its next time. Commands sit in a sorted set whose first element is treated as
 * the next to run; addCommand and remove copy that element and its time into nextCommand and
 * nextInstance through update, which notifies the waiting thread. run holds the monitor and waits
 * until nextInstance, or without a timeout while it is -1, then fires the command, asks it to
 * reschedule and adds it back. The public methods all synchronize on the manager, and the worker's
 * wait releases that lock for callers.
 */
package com.welnomex.common.scheduler;

import java.util.TreeSet;

public class ScheduleManager implements Runnable
{
  public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n" +
                                         "\n(C) Copyright Acme Ltd. 2005 All Rights Reserved.\n\n" +
                                         "US Government Users Restricted Rights - Use, duplication or\n" +
                                         "disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n" +
                                         "@(#)85   1.3   common/src/java/com/welnomex/common/scheduler/ScheduleManager.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 9/23/06 17:51:48\n"; //$NON-NLS-1$
  
  private static final String copyright = "(c) 2002 " + //$NON-NLS-1$
                                      "Bluefin Labs Ltd." + //$NON-NLS-1$
                                      "\n" + //$NON-NLS-1$
                                      "All Rights Reserved" + //$NON-NLS-1$
                                      "\n"; //$NON-NLS-1$

  /**
   * A TreeSet with natural ordering, so ScheduledCommand must be Comparable, and two commands that
   * compare equal count as one entry.
   */
  protected TreeSet eventQueue   = new TreeSet();
  private   ScheduledCommand nextCommand;
  /**
   * -1 means nothing is pending, and run then waits without a timeout.
   */
  private   long             nextInstance = -1;
  private   boolean          done;
  private   Thread           thisInstance;

  public void start()
  {
  	// Only the first call creates and starts a thread; later calls do nothing.
  	if (thisInstance == null)
    {
  	  thisInstance = new Thread(this);
  	  thisInstance.start();
    }
  }

  public synchronized void addCommand(int minute, int hour, int dayOfMonth,
           							  int month, int dayOfWeek, CommandListener listener)
  {
    ScheduledCommand cmd = 
            		new ScheduledCommand(minute, hour, dayOfMonth, 
            							 month, dayOfWeek, listener);
    addCommand(cmd);
  }

  public synchronized void addCommand(ScheduledCommand cmd)
  {
  	
  	eventQueue.add(cmd);

      ScheduledCommand nextCommand = (ScheduledCommand)eventQueue.first();
  	  update(nextCommand);	
  }

  public synchronized void clearSchedule()
  {
  	eventQueue.clear();
  	nextInstance = -1;
  	nextCommand = null;
  	notify();
  }

  public synchronized ScheduledCommand[] getSchedule()
  {
  	return (ScheduledCommand[])eventQueue.toArray(new ScheduledCommand[0]);
  }

  public synchronized int getScheduleSize()
  {
  	return eventQueue.size();
  }

  private synchronized void fireEvent()
  {
    // The command is removed before scheduleTimer changes it and re-added afterwards; the finally
    // block re-queues it even if the listener throws.
    eventQueue.remove(nextCommand);
    try
    {
      nextCommand.fireEvent();
    }
    finally
    {
      nextCommand.scheduleTimer();
      addCommand(nextCommand);
    }
  }

  public synchronized void run()
  {

    while (!done) 
    {
      try
      {
		if (nextInstance == -1)
		{
		  wait();
		}
		else
		{
		  // A notify from update, clearSchedule or stop can end the wait early; the due check
		  // below runs either way.
		  long sleepTime = nextInstance - System.currentTimeMillis();
		  if (sleepTime > 0)
			wait(sleepTime);
		}          	
		if (nextInstance != -1 && nextInstance < System.currentTimeMillis())
		{
			nextInstance = -1;
			fireEvent();
		}
      }
      catch (InterruptedException e)
      {
      }
	  catch (Throwable exc)
	  {
	    exc.printStackTrace();
	  }
    }
  }

  public synchronized void stop()
  {
  	// The loop tests done only after the current wait returns, which this notify forces.
  	done = true;
  	notify();
  }

  public synchronized void update(ScheduledCommand nextCommand)
  {
		  this.nextInstance =  nextCommand.getNextExecutionTime();
		  this.nextCommand = nextCommand;
		  notify();
  }

  public synchronized void remove(ScheduledCommand command)
  {
  	try
    {
  	    eventQueue.remove(command);
    	if (eventQueue.size() <=0 )
    	{
    	  nextInstance = -1;
    	  nextCommand = null;
    	  notify();
    	}
    	else
    	{
	      ScheduledCommand nextCommand = 
    		(ScheduledCommand)eventQueue.first();
  		  update(nextCommand);
    	} 		
  	}
  	catch (Throwable thr)
  	{
  	  thr.printStackTrace();
    } 
  }
}
