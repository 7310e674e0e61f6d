/*
 * Collects GC events through native calls on a background thread and forwards each one, with the
 * current heap usage from Runtime, to the native event queue. One shared instance starts at most
 * one monitor thread at a time. startCollecting and stopCollecting are synchronized, so a repeated
 * call does nothing while a monitor already exists or is already absent. The thread runs until it
 * is stopped or until the native wait for the next event returns false.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.log.LogUtils;

import java.util.Date;

/**
 * This class implements interface with JVMTI routines
 */
public class JVMTIGCProcessor
{

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Examplesoft\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright Examplesoft 2008 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n" +
		"@(#)40 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/JVMTIGCProcessor.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/14/08 18:01:52\n\n";


	public static String ID = "@(#) @(#)40 " + 
		"1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/JVMTIGCProcessor.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/14/08 18:01:52"; 
	public static String MAINT = "@(#) PK67674";
	/**
	 * CLASS, used in Trace mechanism
	 */
	public static final String CLASS = JVMTIGCProcessor.class.getName();

	static class GCEventMonitor extends Thread
	{
		/**
		 * CLASS, used in Trace mechanism
		 */
		public static final String CLASS = GCEventMonitor.class.getName();

		private volatile boolean started = false;

		public GCEventMonitor()
		{
			// started is set before the thread starts, so the loop condition in run holds on its
			// first check; startNative runs before start, so the native side is started before the
			// first getGCEvent call.
			started = true;
			startNative();
			start();
		}

		public void run()
		{
			long[] gcTimes = new long[2];
			Runtime runtime = Runtime.getRuntime();
			// getGCEvent fills gcTimes with the event's start and end, which the log below reads
			// as milliseconds; the elapsed time is end minus start, so 1000 and 1250 give 250.
			while(isStarted() && getGCEvent(gcTimes))
			{
				long totalMem = runtime.totalMemory();
				long freeMem = runtime.freeMemory();
                // Heap used is total minus free at the moment the event is read, not the value
                // during the collection; the third argument is always 0.
                GCEventNativeAgent.putGCCycleToQueueNative(gcTimes[0], gcTimes[1], 0, totalMem-freeMem, totalMem);

                if( LogUtils.TRC_LOGGER.isLogging(LogUtils.DEBUG_MIN) ) 
				{
					LogUtils.TRC_LOGGER.log(LogUtils.DEBUG_MIN, CLASS, "run", 
							"GCEvent: "+new Date(gcTimes[0])+" elapsed: "+Long.toString(gcTimes[1]-gcTimes[0])+
							" totalMem: "+totalMem+" freeMem: "+freeMem);
				}
			}
		}

		public void stopMonitor()
		{
			// The flag is cleared first so that run leaves its loop once getGCEvent returns.
			started = false;
			stopNative();
		}

		public synchronized boolean isStarted()
		{
			return started;
		}
	}

	private static JVMTIGCProcessor instance = new JVMTIGCProcessor();
	public static JVMTIGCProcessor getInstance()
	{
		return instance;
	}

	private JVMTIGCProcessor()
	{
	}

	private GCEventMonitor monitor;

	public synchronized void stopCollecting()
	{
		if( monitor!=null )
		{
			monitor.stopMonitor();
			// Clearing the field lets a later startCollecting create a fresh monitor thread.
			monitor = null;
		}
	}

	public synchronized void startCollecting()
	{
		if( monitor==null )
		{
			monitor = new GCEventMonitor();
		}
	}

	private static native boolean getGCEvent(long[] gcTimes);
	private static native void stopNative();
	private static native void startNative();
}
