/*
 * Records how many classes a collection action unloaded. It carries no heap figures, so each of
 * its three final-heap methods returns -1, and its memory report counts only this object through a
 * Sizer shared by the class.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMClassesUnloading;

public class IBMClassesUnloadingImpl extends IBMGCActionImpl implements IBMClassesUnloading, IMemoryCounted {
    public static final String COPYRIGHT=
"Licensed Materials - Property of IBM\n\n" +
"5724-L62\n\n" +
"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
"@(#)37 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMClassesUnloadingImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:23:14\n\n";

	/**
	 * Stays 0 until setClassesUnloaded is called.
	 */
	private int classesUnloaded;

	public int getClassesUnloaded() {
		return classesUnloaded;
	}

	public void setClassesUnloaded(int classesUnloaded) {
		this.classesUnloaded = classesUnloaded;
	}
	
	/**
	 * -1 is the same marker IBMAllocationFailureImpl and IBMAFActionImpl use for a missing heap
	 * value, so a caller that checks for -1 treats this as absent.
	 */
	public int getFinalHeapAvailable() {
		return -1;
	}

	public int getFinalHeapTotal() {
		return -1;
	}

	public int getFinalPctBytesFree() {
		return -1;
	}

	private static Sizer sizer;
	static { // initialize just once
		sizer = new Sizer(IBMClassesUnloadingImpl.class);
	}

    public void countMemoryUsed(MemoryCounter memCounter) {
  	    memCounter.add(1, sizer.getSize(this));
      }
}
