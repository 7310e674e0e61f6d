package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCompacting;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCSweeping;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGarbageCollection;

/**
 * Holds one garbage collection action built from four snapshots: tenured and nursery space, each
 * before and after the action. The heap getters read all four snapshots and throw
 * NullPointerException if any is null. Call complete() first so that every one is set.
 */
public class IBMJ9GarbageCollectionImpl extends IBMGCActionImpl implements
        IBMGarbageCollection, IMemoryCounted {

    public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft"
            + "\n\n5724-L62\n\n(C) Copyright Examplesoft 2006 All Rights Reserved."
            + "\n\nUS Government Users Restricted Rights - Use, duplication or"
            + "\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft."
            + "\n\n@(#)48 1.2.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMJ9GarbageCollectionImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:29:00\n\n"; //$NON-NLS-1$

    private int timeElapsed;

    private IBMGCSweeping sweeping;

    private IBMGCCompacting compacting;

    private IBMJ9TenuredInfo startTenuredInfo, finalTenuredInfo;

    private IBMJ9NurseryInfo startNurseryInfo, finalNurseryInfo;

    private static Sizer sizer = new Sizer(IBMJ9GarbageCollectionImpl.class);


    /**
     * @param finalTenuredInfo The finalTenuredInfo to set.
     */
    public void setFinalTenuredInfo(IBMJ9TenuredInfo finalTenuredInfo) {
        this.finalTenuredInfo = finalTenuredInfo;
    }

    /**
     * @param startTenuredInfo The startTenuredInfo to set.
     */
    public void setStartTenuredInfo(IBMJ9TenuredInfo startTenuredInfo) {
        this.startTenuredInfo = startTenuredInfo;
    }

    /**
     * @param finalNurseryInfo The finalNurseryInfo to set.
     */
    public void setFinalNurseryInfo(IBMJ9NurseryInfo finalNurseryInfo) {
        this.finalNurseryInfo = finalNurseryInfo;
    }

    /**
     * @param startNurseryInfo The startNurseryInfo to set.
     */
    public void setStartNurseryInfo(IBMJ9NurseryInfo startNurseryInfo) {
        this.startNurseryInfo = startNurseryInfo;
    }

    /**
     * Return the number of KBytes freed in this GC cycle.
     * 
     * @return number of KBytes freed in this GC cycle
     */
    public int getKBytesFreed() {
        // Freed is the tenured drop plus the nursery drop, floored at 0. For example, tenured used
        // going from 800 to 500 KB and nursery going from 200 to 250 KB gives 300 + (-50) = 250. A
        // net growth reports 0, never a negative figure.
        return Math.max(0, 
                startTenuredInfo.getUsedKBytes() - finalTenuredInfo.getUsedKBytes()
                + (startNurseryInfo.getUsedKBytes() - finalNurseryInfo.getUsedKBytes()));
    }

    /**
     * Retrieves the information about heap compacting after a global sweep of
     * the heap.
     * 
     * @return The heap compacting information.
     */
    public IBMGCCompacting getCompacting() {
        return compacting;
    }

    /**
     * Set the information about heap compacting after a global sweep of
     * the heap.
     * 
     *@param compacting The heap compacting information
     */
    public void setCompacting(IBMGCCompacting compacting) {
        this.compacting = compacting;
    }

    /**
     * Return number of KBytes free after this GC cycle
     * 
     * @return number of KBytes free
     */
    public int getFinalHeapAvailable() {
        //available heap is the sum of nursery.free and tenured.free
        return finalTenuredInfo.getFreeKBytes() + finalNurseryInfo.getFreeKBytes();
    }

    /**
     * Return the total heap size in KBytes after this GC cycle completes.
     * 
     * @return total heap size in KBytes after this GC cycle completes
     */
    public int getFinalHeapTotal() {
        // heaptotal is the sum of nursery.total and tenured.total
        return finalTenuredInfo.getTotalKBytes() + finalNurseryInfo.getTotalKBytes();       
    }

    /**
     * Return the percentage free after this GC cycle completes.
     * 
     * @return percentage free after this GC cycle completes
     */
    public int getFinalPctBytesFree() {
        // An empty nursery (total 0) falls back to the tenured percent exactly as stored.
        // Otherwise the percent comes from the combined sums, so 250 KB free of 1000 KB gives 25.
        // Math.round yields a long here, so it is cast back to int.
        return (finalNurseryInfo.isEmpty() ? finalTenuredInfo.getPercent()  //use tenured percent
            : (int) Math.round(getFinalHeapAvailable() * 100.0 / (double) getFinalHeapTotal()));
    }

    /**
     * After a GC action completes, get the number of KBytes of memory used
     * in the tenured and nursery space.
     * 
     * @return The number of KByte of memory used.
     */
    public int getFinalHeapUsed() {
        //used heap is the sum of nursery.used and tenured.used
        return finalTenuredInfo.getUsedKBytes() + finalNurseryInfo.getUsedKBytes();
    }

    public int getInitHeapUsed() {
        // used heap is the sum of nursery.used and tenured.used
        return startTenuredInfo.getUsedKBytes() + startNurseryInfo.getUsedKBytes();
    }

    public int getInitHeapAvailable() {
        // available heap is the sum of nursery.free and tenured.free
        return startTenuredInfo.getFreeKBytes() + startNurseryInfo.getFreeKBytes();
    }

    /**
     * Retrieves the information about what was found during sweeping.
     * 
     * @return The sweeping information.
     */
    public IBMGCSweeping getSweeping() {
        return sweeping;
    }

    /**
     * Creates the information about what was found during sweeping.
     * 
     * @return The sweeping information.
     */
    public IBMJ9GCSweepingImpl createSweeping() {
        // Created once on first call, and later calls return the same object. Only this method
        // assigns sweeping, so the cast below always holds.
        if (sweeping == null) {
            sweeping = new IBMJ9GCSweepingImpl();
        }
        return (IBMJ9GCSweepingImpl) sweeping;
    }

    /** 
     * Time elapsed during this GC cycle
     * @return elapsed time
     */
    public int getTimeElapsed() {
        return timeElapsed;
    }

    /**
     * @param timeElapsed The timeElapsed to set.
     */
    public void setTimeElapsed(int timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    public IBMJ9GCCompactingImpl createCompacting() {
        // setCompacting can store any IBMGCCompacting. If it stored a different implementation,
        // this cast throws ClassCastException.
        if (compacting == null) {
            compacting = new IBMJ9GCCompactingImpl();
        }
        return (IBMJ9GCCompactingImpl) compacting;
    }

    /* 
     * Fills in missing start and nursery information; the action is complete
     * when the final tenured information is known.
     */
    public boolean complete() {
        // When only the final tenured snapshot is known, it is used as the start as well, so the
        // tenured part of the freed count is 0. This copy runs even when the final snapshot is
        // null.
        if (startTenuredInfo == null) {
            startTenuredInfo = finalTenuredInfo;
        }
        // The action counts as complete only once the final tenured snapshot exists. Nursery
        // defaults are filled in only in that case.
        boolean isComplete = finalTenuredInfo != null;
        if (isComplete) {
            if (finalNurseryInfo == null) {
                // The shared empty instance has total 0, so isEmpty() is true and
                // getFinalPctBytesFree uses the tenured percent.
                finalNurseryInfo = IBMJ9NurseryInfo.getEMPTY_INSTANCE();
            }
            if (startNurseryInfo == null) {
                // A missing start nursery equals the final one, so the nursery adds 0 to the
                // KBytes freed.
                startNurseryInfo = finalNurseryInfo;
            }
        }
        return isComplete;
    }

    /*
     * @see com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted#countMemoryUsed(com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter)
     */
    public void countMemoryUsed(MemoryCounter memCounter) {
        // Counts this object plus the four snapshots it refers to. The sweeping and compacting
        // objects are not counted here.
        memCounter.add(1, sizer.getSize(this));
        memCounter.add(startTenuredInfo);
        memCounter.add(finalTenuredInfo);
        memCounter.add(startNurseryInfo);
        memCounter.add(finalNurseryInfo);
    }

}
