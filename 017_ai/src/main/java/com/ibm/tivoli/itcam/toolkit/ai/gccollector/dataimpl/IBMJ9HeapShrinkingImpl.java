/*
 * Holds the outcome of one heap-shrink event: the KBytes removed and the heap total afterward,
 * each filled in by its setter and read back through the IBMHeapShrinking getters. It reports
 * itself to a MemoryCounter as a single object.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapShrinking;

public class IBMJ9HeapShrinkingImpl implements IBMHeapShrinking, IMemoryCounted {

	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft" + //$NON-NLS-1$
	                                       "\n\n5724-L62\n\n(C) Copyright Examplesoft 2006 All Rights Reserved." + //$NON-NLS-1$
	                                       "\n\nUS Government Users Restricted Rights - Use, duplication or" + //$NON-NLS-1$
	                                       "\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft." + //$NON-NLS-1$
	                                       "\n\n@(#)53 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMJ9HeapShrinkingImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:31:05\n\n"; //$NON-NLS-1$

	/**
	 * Stays 0 until setKBytesTakedOff is called, because no constructor sets it.
	 */
	private int kbytesTakedOff;

	/**
	 * KBytes in the heap once the shrink is done; also 0 until its setter runs.
	 */
	private int finalHeapTotal;

	/**
	 * Static, so every instance shares the one Sizer built for this class.
	 */
	private static Sizer sizer = new Sizer(IBMJ9HeapShrinkingImpl.class);


	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapShrinking#getKBytesTakedOff()
	 */
	public int getKBytesTakedOff() {
		return kbytesTakedOff;
	}

	/**
	 * @param kbytesTakedOff The kbytesTakedOff to set.
	 */
	public void setKBytesTakedOff(int kbytesTakedOff) {
		this.kbytesTakedOff = kbytesTakedOff;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapShrinking#getFinalHeapTotal()
	 */
	public int getFinalHeapTotal() {
		return finalHeapTotal;
	}

	/**
	 * @param finalHeapTotal The finalHeapTotal to set.
	 */
	public void setFinalHeapTotal(int finalHeapTotal) {
		this.finalHeapTotal = finalHeapTotal;
	}

	/**
	 * -1 indicating that the value is not defined
	 */
	public int getFinalPctBytesFree() {
		// No percentage is tracked for a shrink, so -1 is returned as a fixed marker; callers must
		// check for -1 before treating the value as a percentage.
		return -1;
	}

	/*
	 * @see com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted#countMemoryUsed(com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter)
	 */
	public void countMemoryUsed(MemoryCounter memCounter) {
		// Counts exactly one object, sized by the shared Sizer; this class holds no child objects
		// to add.
		memCounter.add(1, sizer.getSize(this));
	}

}
