/*
 * Models one J9 GC cycle made of a garbage-collection record and, optionally, expansion and
 * shrinkage records, each created lazily on first request. The parser calls the create methods
 * again and again while reading a cycle and always gets the same object back. The heap,
 * freed-space and timing figures are read from the garbage-collection record, so they need
 * createJ9GarbageCollection to have been called first.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCompacting;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCSweeping;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGarbageCollection;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapExpanding;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapShrinking;

/**
 * An IBM J9 GC cycle: its garbage collection reports the nursery and tenured areas
 * (IBMJ9GarbageCollectionImpl), and heap expansion and shrinkage use the J9 records.
 */
public class IBMJ9GCCycleImpl extends IBMGCCycleImpl {
	private IBMJ9GarbageCollectionImpl garbageCollection;
	private IBMJ9HeapExpandingImpl heapExpanding;
	private IBMJ9HeapShrinkingImpl heapShrinking;

	public String getEventType() {
		return "IBMJ9GCCycle";
	}

	/**
	 * Creates on first call and returns the same record afterwards, so several log lines can fill
	 * one collection.
	 */
	public IBMJ9GarbageCollectionImpl createJ9GarbageCollection() {
		if (garbageCollection == null) {
			garbageCollection = new IBMJ9GarbageCollectionImpl();
		}
		return garbageCollection;
	}

	public IBMJ9HeapExpandingImpl createJ9HeapExpanding() {
		if (heapExpanding == null) {
			heapExpanding = new IBMJ9HeapExpandingImpl();
		}
		return heapExpanding;
	}

	public IBMJ9HeapShrinkingImpl createJ9HeapShrinking() {
		if (heapShrinking == null) {
			heapShrinking = new IBMJ9HeapShrinkingImpl();
		}
		return heapShrinking;
	}

	/**
	 * Returns null until createJ9GarbageCollection has run; the other plain getters behave the
	 * same way for their records.
	 */
	public IBMGarbageCollection getGarbageCollection() {
		return garbageCollection;
	}

	public IBMHeapExpanding getHeapExpanding() {
		return heapExpanding;
	}

	public IBMHeapShrinking getHeapShrinking() {
		return heapShrinking;
	}

	public boolean isCompleted() {
		// Complete once a start time other than -1 has been set and a collection record exists.
		return getStartTime() != -1 && garbageCollection != null;
	}

	public int getFinalHeapAvailable() {
		return garbageCollection.getFinalHeapAvailable();
	}

	public int getFinalHeapTotal() {
		return garbageCollection.getFinalHeapTotal();
	}

	public int getFinalPctBytesFree() {
		return garbageCollection.getFinalPctBytesFree();
	}

	public int getInitHeapAvailable() {
		return garbageCollection.getInitHeapAvailable();
	}

	public int getKBytesFreed() {
		return garbageCollection.getKBytesFreed();
	}

	public int getInitHeapUsed() {
		return garbageCollection.getInitHeapUsed();
	}

	public int getFinalHeapUsed() {
		return garbageCollection.getFinalHeapUsed();
	}

	public double getTimeElapsed() {
		return garbageCollection.getTimeElapsed();
	}

	/**
	 * Sums the four reference counts the sweep recorded, for example soft 0, weak 2, phantom 0 and
	 * final 1 give 3; without a sweep record the result is 0.
	 */
	public int getObjectsFreed() {
		IBMGCSweeping sweepInfo = garbageCollection.getSweeping();
		return sweepInfo == null ? 0
				: sweepInfo.getFinalRefs() + sweepInfo.getPhantomRefs() + sweepInfo.getSoftRefs() + sweepInfo.getWeakRefs();
	}

	public int getObjectsMoved() {
		IBMGCCompacting compactInfo = garbageCollection.getCompacting();
		return compactInfo != null ? compactInfo.getObjectsMoved() : 0;
	}

	public void accept(IVisitor visitor) {
		visitor.visitIBMJ9GCCycle(this);
	}

	/**
	 * Adds the parent's count, then the three records; any of them may be null if it was never
	 * created.
	 */
	public void countMemoryUsed(MemoryCounter memCounter) {
		super.countMemoryUsed(memCounter);
		memCounter.add(garbageCollection);
		memCounter.add(heapExpanding);
		memCounter.add(heapShrinking);
	}
}
