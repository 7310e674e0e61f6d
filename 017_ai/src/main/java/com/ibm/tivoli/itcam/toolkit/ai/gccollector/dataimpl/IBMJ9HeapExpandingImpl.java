package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapExpanding;

/**
 * Records one heap expansion: the KBytes added and the heap total afterwards. Both stay 0 until
 * their setters are called.
 */
public class IBMJ9HeapExpandingImpl implements IBMHeapExpanding, IMemoryCounted {

	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft" + //$NON-NLS-1$
											"\n\n5724-L62\n\n(C) Copyright Examplesoft 2006 All Rights Reserved." + //$NON-NLS-1$
											"\n\nUS Government Users Restricted Rights - Use, duplication or" + //$NON-NLS-1$
											"\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft." + //$NON-NLS-1$
											"\n\n@(#)52 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMJ9HeapExpandingImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:30:43\n\n"; //$NON-NLS-1$

	private int kbytesAdded;
	
	private int finalHeapTotal;
	
	private static Sizer sizer = new Sizer(IBMJ9HeapExpandingImpl.class);
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapExpanding#getKBytesAdded()
	 */
	public int getKBytesAdded() {
		return kbytesAdded;
	}
	
	/**
	 * Set the kbytesAdded expanding the current heap.
	 * 
	 * @param kbytesAdded to set
	 */
	public void setKBytesAdded(int kbytesAdded) {
		this.kbytesAdded = kbytesAdded;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapExpanding#getFinalHeapTotal()
	 */
	public int getFinalHeapTotal() {
		return finalHeapTotal;
	}
	
	/**
	 * Sets the finalHeapTotal  after expanding the current heap.
	 * 
	 * @param finalHeapTotal to set
	 */
	public void setFinalHeapTotal(int finalHeapTotal) {
		this.finalHeapTotal = finalHeapTotal;
	}
	
	/**
	 * -1 indicating that the value is not defined
	 */
	public int getFinalPctBytesFree() {	
		// An expansion carries no free-space figure, so -1 marks the percent as undefined. Callers
		// must test for -1 before using the value as a percentage.
		return -1;
	}
	
	/*
	 * @see com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted#countMemoryUsed(com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter)
	 */
	public void countMemoryUsed(MemoryCounter memCounter) {
		// Only this object is counted, because it refers to no other counted objects.
		memCounter.add(1, sizer.getSize(this));
	}

}
