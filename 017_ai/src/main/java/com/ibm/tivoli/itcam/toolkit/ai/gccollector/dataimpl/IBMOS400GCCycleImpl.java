package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMClassesUnloading;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCycle;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGarbageCollection;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapExpanding;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapShrinking;

/**
 * One GC cycle on this platform. The garbage collection part always exists from construction.
 * Figures this cycle does not collect are reported as -1 (undefined), as 0, or as null for expand
 * and shrink.
 */
public class IBMOS400GCCycleImpl implements IBMGCCycle, IVisitable, IMemoryCounted {

	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft" + //$NON-NLS-1$
											"\n\n5724-L62\n\n(C) Copyright Examplesoft 2006 All Rights Reserved." + //$NON-NLS-1$
											"\n\nUS Government Users Restricted Rights - Use, duplication or" + //$NON-NLS-1$
											"\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft." + //$NON-NLS-1$
											"\n\n@(#)36 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMOS400GCCycleImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:35:42\n\n"; //$NON-NLS-1$

	private int number;
	private IBMOS400GarbageCollectionImpl garbageCollection;
	private long startTime;
	private IBMClassesUnloadingImpl classesUnloading;
	private int objectsFreed;
	private boolean isCompleted = false;
	
	private static Sizer sizer = new Sizer(IBMOS400GCCycleImpl.class);
			
	public IBMOS400GCCycleImpl(){
		garbageCollection = new IBMOS400GarbageCollectionImpl();
		// -1 means the start time has not been set yet, and isCompleted() relies on that marker.
		startTime = -1; //initialize
	}
	
	public String getEventType() {
		return "IBMGCCycle"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCycle#getAFNumber()
	 */
	public int getAFNumber() {
		//AF number is not defined here
		return -1;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCycle#getClassesUnloading()
	 */
	public IBMClassesUnloading getClassesUnloading() {

		return classesUnloading;

	}

	/**
	 * Create the information about unloading classes.
	 * 
	 * @return The classes unloading information.
	 */
	public IBMClassesUnloadingImpl createClassesUnloadingImpl() {
		// Created once on demand. Until then getClassesUnloading() returns null and
		// getClassesUnloaded() returns 0.
		if(classesUnloading == null) {
			classesUnloading = new IBMClassesUnloadingImpl();
		}
		
		return classesUnloading;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCycle#getHeapShrinking()
	 */
	public IBMHeapShrinking getHeapShrinking() {
		// This cycle never records a heap shrink, so callers must handle null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCycle#getGarbageCollection()
	 */
	public IBMGarbageCollection getGarbageCollection() {
		return garbageCollection;
	}

	public IBMOS400GarbageCollectionImpl getGarbageCollectionImpl() {
		return garbageCollection;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCycle#getHeapExpanding()
	 */
	public IBMHeapExpanding getHeapExpanding() {
		// This cycle never records a heap expansion, so callers must handle null.
		return null;
	}

	public int getMarkStackOverflows() {

		// Mark stack overflows are not collected, so the value is always 0.
		return 0;

	}

	public long getStartTime() {
		return startTime;
	}

	public int getKBytesFreed() {
		// garbageCollection is set in the constructor and never reassigned, so delegating here
		// cannot hit null.
		return garbageCollection.getKBytesFreed();
	}

	public double getTimeElapsed() {
		return garbageCollection.getTimeElapsed();
	}

	public int getInitHeapUsed() {
		// -1 indicating that the value is not defined
		return -1;
	}

	public int getInitHeapAvailable() {
		// -1 indicating that the value is not defined
		return -1;
	}

	public int getFinalHeapAvailable() {
		// -1 indicating that the value is not defined
		return -1;
	}

	public int getFinalHeapUsed() {
		// -1 indicating that the value is not defined
		return -1;
	}

	public int getFinalHeapTotal() {
		return garbageCollection.getFinalHeapTotal();
	}

	public int getFinalPctBytesFree() {
		// -1 indicating that the value is not defined
		return -1;
	}

	public int getNumber() {
		return number;
	}

	/**
	 * @param startTime The startTime to set.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * @param number The number to set.
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	/* (non-Javadoc)
	 * @see IVisitable#accept(IVisitor)
	 */
	public void accept(IVisitor visitor) {
		visitor.visitIBMOS400GCCycle(this);
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCycle#getClassesUnloaded()
	 */
	public int getClassesUnloaded() {
		
		if (classesUnloading != null) {
			return classesUnloading.getClassesUnloaded();
		} else {
			return 0;
		}

	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCycle#getObjectsFreed()
	 */
	public int getObjectsFreed() {
		return objectsFreed;
	}

	/**
	 * @param objectsFreed The objectsFreed to set.
	 */
	public void setObjectsFreed(int objectsFreed) {
		this.objectsFreed = objectsFreed;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCycle#getObjectsMoved()
	 */
	public int getObjectsMoved() {
		//no data collected
		return 0;
	}
	
	public boolean isCompleted(){
		// Needs both setCompleted() and a start time other than -1. The two may be set in either
		// order.
		return  isCompleted && (startTime != -1);
	}
	
	public void setCompleted() {
		isCompleted = true;
	}
	
	/*
	 * @see com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted#countMemoryUsed(com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter)
	 */
	public void countMemoryUsed(MemoryCounter memCounter) {
		memCounter.add(1, sizer.getSize(this));
		memCounter.add(garbageCollection);
		// Counts this object, its garbage collection part and the classes unloading information.
		// The last is null until createClassesUnloadingImpl() runs.
		memCounter.add(classesUnloading);
	}

}
