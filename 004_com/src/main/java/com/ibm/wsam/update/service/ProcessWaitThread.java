/*
 * Runs Process.waitFor on its own thread so a caller can bound the wait with join and then read
 * the exit code, which stays 0 if the thread is interrupted.
 */
package com.ibm.wsam.update.service;

public class ProcessWaitThread extends Thread
{
	private Process proc;
	private int	rc;

	ProcessWaitThread( Process proc )
	{
		this.proc = proc;
	}
	
	public void run()
	{
		try
		{
			rc = proc.waitFor();
		}
		catch( InterruptedException ignored )
		{
		}
	}

	int getRc()
	{
		return rc;
	}
}
