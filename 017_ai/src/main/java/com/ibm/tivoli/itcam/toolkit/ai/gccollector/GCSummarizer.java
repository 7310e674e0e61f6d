package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.GCSummaryImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IBMAllocationFailureImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IBMGCCycleImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IBMJ9AllocationFailureImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IBMJ9GCCycleImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IBMOS400GCCycleImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IVisitor;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.JRockitGCCycleImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.SunGCCycleImpl;

import java.util.Iterator;

/**
 * Adds GC events up into a summary. A store sets summary (made by createSummary) and lets each
 * event accept the summarizer.
 */
public abstract class GCSummarizer implements IVisitor
{
	protected GCSummaryImpl summary;

	protected abstract GCSummaryImpl createSummary();

	/**
	 * The accounting common to every cycle: one more run, the KBytes freed and the time taken
	 * are added; heap used and free are those after the latest cycle.
	 */
	protected void visitGCCycle(GCCycle gc)
	{
		summary.addTimesRun(1);
		summary.addKBytesTotalFreed(gc.getKBytesFreed());
		summary.addRealTime(gc.getTimeElapsed());
		summary.setKBytesUsed(gc.getFinalHeapUsed());
		summary.setKBytesFree(gc.getFinalHeapAvailable());
	}

	public void visitSunGCCycle(SunGCCycleImpl x)
	{
		visitGCCycle(x);
	}

	public void visitJRockitGCCycle(JRockitGCCycleImpl x)
	{
		visitGCCycle(x);
	}

	public void visitIBMGCCycle(IBMGCCycleImpl x)
	{
		visitGCCycle(x);
	}

	public void visitIBMJ9GCCycle(IBMJ9GCCycleImpl x)
	{
		visitGCCycle(x);
	}

	public void visitIBMOS400GCCycle(IBMOS400GCCycleImpl x)
	{
		visitGCCycle(x);
	}

	public void visitIBMAF(IBMAllocationFailureImpl x)
	{
		for (Iterator i = x.getGCCycleList().iterator(); i.hasNext();) {
			((IBMGCCycleImpl) i.next()).accept(this);
		}
	}

	public void visitIBMJ9AF(IBMJ9AllocationFailureImpl x)
	{
		visitIBMAF(x);
	}
}
