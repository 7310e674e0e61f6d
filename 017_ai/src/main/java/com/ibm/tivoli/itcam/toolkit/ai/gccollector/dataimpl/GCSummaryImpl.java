/*
 * Mutable summary of collection activity. Some figures build up through add methods and others are
 * overwritten by setters, and every field starts at zero or false until it is set. It also reports
 * its own footprint to a MemoryCounter, using one Sizer shared by all instances.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCSummary;

public class GCSummaryImpl implements GCSummary, IMemoryCounted {
    public static final String COPYRIGHT=
"Licensed Materials - Property of IBM\n\n" +
"5724-L62\n\n" +
"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
"@(#)34 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/GCSummaryImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:21:31\n\n";

	
	private int timesRun;
	/**
	 * Kept as a long so that many int increments from addKBytesTotalFreed can sum past the int
	 * range: two additions of 2,000,000,000 give 4,000,000,000 here.
	 */
	private long kbytesTotalFreed;
	private int kbytesUsed;
	private int kbytesFree;
	private long intervalTime;
	private double realTime;
    private boolean incomplete;

	public int getTimesRun() {
		return timesRun;
	}

	public long getKBytesTotalFreed() {
		return kbytesTotalFreed;
	}

	public int getKBytesUsed() {
		return kbytesUsed;
	}

	public int getKBytesFree() {
		return kbytesFree;
	}

	public double getRealTime() {
		return realTime;
	}

	public long getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(long intervalTime) {
		this.intervalTime = intervalTime;
	}

	public void setKBytesFree(int kbytesFree) {
		this.kbytesFree = kbytesFree;
	}

	/**
	 * Adds to the running total instead of replacing it, so each call should pass only the newly
	 * freed amount; the cast widens the value before the sum.
	 */
	public void addKBytesTotalFreed(int kbytesTotalFreed) {
		this.kbytesTotalFreed += (long)kbytesTotalFreed;
	}

	public void setKBytesUsed(int kbytesUsed) {
		this.kbytesUsed = kbytesUsed;		
	}

	public void addRealTime(double realTime) {
		this.realTime += realTime;
	}

	public void addTimesRun(int timesRun) {				
		this.timesRun += timesRun;
	}
    
    public boolean isIncomplete() {
        return incomplete;
    }

    public void setIncomplete(boolean incomplete) {
        this.incomplete = incomplete;
    }
    
	private static Sizer sizer;
	static { // initialize just once
		sizer = new Sizer(GCSummaryImpl.class);
	}

	/**
	 * Reports a count of one and the size the class-wide Sizer gives for this object; the fields
	 * are all primitives, so nothing else is added.
	 */
	public void countMemoryUsed(MemoryCounter memCounter) {
		memCounter.add(1, sizer.getSize(this));
	}

}
