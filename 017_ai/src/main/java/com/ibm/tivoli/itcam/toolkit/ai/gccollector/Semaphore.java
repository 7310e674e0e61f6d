/*
 * Single-flag wait and notify helper in which every method synchronizes on the instance. lock and
 * unlock set the flag without waking anyone, while release clears it and wakes one waiter.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

/**
 * Semaphore object  provides simple synchronization
 * (Single wait notify)
 *
 */
public class Semaphore
{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Examplesoft\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright Examplesoft 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n" +
		"@(#)01 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/Semaphore.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:43:59\n\n";
	
	private boolean isLocked;

	Semaphore()
	{
		isLocked = false;
	}
	
	Semaphore(boolean isLocked)
	{
		this.isLocked = isLocked;
	}

	public synchronized void lock()
	{
		isLocked = true;
	}
	
	public synchronized void unlock()
	{
		isLocked = false;
	}
	
	public synchronized void waitFor()
	{
		// Waits only once, without rechecking the flag, and an interrupt just ends the wait; the
		// flag is then cleared whether or not release was called.
		if(isLocked)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
			}
		}
		isLocked = false;
	}
	
	public synchronized void waitForAndLock(long timeout)
	{
		// wait(timeout) returns after at most timeout ms, with 0 meaning no limit, and the caller
		// then takes the lock even if no release came.
		if(isLocked)
		{
			try
			{
				wait(timeout);
			}
			catch (InterruptedException e)
			{
			}
		}
		isLocked = true;
	}
	
	public synchronized void release()
	{
		isLocked = false;
		notify();
	}
}
