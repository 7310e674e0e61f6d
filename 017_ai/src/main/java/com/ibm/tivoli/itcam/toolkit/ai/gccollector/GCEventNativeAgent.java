package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

/**
 * The native agent's GC event queue, fed by the JVMTI GC monitor.
 */
public class GCEventNativeAgent
{
	/**
	 * Queues one GC cycle: start and end time (ms), type, heap used and heap total (bytes).
	 */
	public static native void putGCCycleToQueueNative(long startTime, long endTime, int type, long heapUsed, long heapTotal);
}
