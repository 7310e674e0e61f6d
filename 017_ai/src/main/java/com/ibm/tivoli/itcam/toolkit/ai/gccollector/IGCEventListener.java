package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMAllocationFailure;

/**
 * A listener of the GC events parsed from the verbose GC log. A listener implements the
 * nested interfaces of the events it wants.
 */
public interface IGCEventListener
{
	/** Receives IBM allocation failures (with their GC cycles). */
	public interface AF extends IGCEventListener
	{
		void handleAF(IBMAllocationFailure af);
	}

	/** Receives GC cycles. */
	public interface GC extends IGCEventListener
	{
		void handleGCCycle(GCCycle gcCycle);
	}

	/** Told when log data could not be read and events were lost. */
	public interface DataLost extends IGCEventListener
	{
		void handleDataLost();
	}

	/** Receives every kind of event. */
	public interface AllEvents extends AF, GC, DataLost
	{
	}
}
