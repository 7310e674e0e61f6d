package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCompacting;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCSweeping;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGarbageCollection;

/**
 * Implementation of {@link IBMGarbageCollection} interface for os400 JVM
 * platform and same time supports non-standart interface {@link IMemoryCounted}
 * for memory size consumption by data object.
 */
public class IBMOS400GarbageCollectionImpl implements IBMGarbageCollection, IMemoryCounted {
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM" +
        "\n\n" +
        "5724-L62" +
        "\n\n" +
        "(C) Copyright IBM Corp. 2006 All Rights Reserved." +
        "\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
        "\n\n" +
        "@(#)35 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMOS400GarbageCollectionImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:35:16" +
        "\n\n";
    
    /** amount of heap memory freed by GC cycle */
    private int kBytesFreed;
    
    /** amount of total heap memory after GC cycle */
    private int finalHeapTotal;
    
    /** elapsed time for GC cycle */
    private int timeElapsed;
    
    /** representative for sweeping phase of GC */
    private IBMGCSweeping sweeping;
    
    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGarbageCollection#getKBytesFreed()
     */
    public int getKBytesFreed() {
        return kBytesFreed;        
    }

    
    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGarbageCollection#getCompacting()
     */
    public IBMGCCompacting getCompacting() {
        //no compacting phase is recorded for os400 JVM
        return null;
    }

    
    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGarbageCollection#getFinalHeapAvailable()
     */
    public int getFinalHeapAvailable() {
        //available heap is not known, -1 marks the value as missing
        return -1;
    }

    
    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGarbageCollection#getFinalHeapTotal()
     */
    public int getFinalHeapTotal() {
        return finalHeapTotal;
    }

    
    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGarbageCollection#getFinalPctBytesFree()
     */
    public int getFinalPctBytesFree() {
        //free bytes info is not known, -1 marks the value as missing
        return -1;
    }

    
    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGarbageCollection#getSweeping()
     */
    public IBMGCSweeping getSweeping() {
        // Stays null until createSweeping is called, so callers must handle a missing sweeping
        // phase, just as getCompacting always returns null here.
        return sweeping;
    }
    
    /**
     * Creates representative for sweeping phase of GC cycle.
     * @return the created {@code IBMGCSweeping} object
     */
    public IBMGCSweepingImpl createSweeping() {
        // Lazy and idempotent: the first call creates the sweeping object and later calls return
        // that same instance, so values already set on it are never discarded.
        if(sweeping == null){
            sweeping = new IBMGCSweepingImpl();
        }    
        
        // The cast cannot fail because this method is the only place that assigns sweeping, and it
        // always assigns an IBMGCSweepingImpl.
        return (IBMGCSweepingImpl)this.sweeping;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGarbageCollection#getTimeElapsed()
     */
    public int getTimeElapsed() {
        return timeElapsed;
    }

    /**
     * Sets amount of total heap memory after GC cycle
     * @param finalHeapTotal final heap totals
     */
    public void setFinalHeapTotal(int finalHeapTotal) {
        this.finalHeapTotal = finalHeapTotal;
    }

    /**
     * Sets amount of heap memory freed by GC cycle
     * @param bytesFreed amount of kilobytes freed
     */
    public void setKBytesFreed(int bytesFreed) {
        // Stored as given with no range check; the getter returns it unchanged.
        this.kBytesFreed = bytesFreed;
    }

    /**
     * Sets elapsed time
     * @param timeElapsed elapsed time of GC cycle
     */
    public void setTimeElapsed(int timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    /**
     * One Sizer per class, built once at class initialization from this class and shared by every
     * instance.
     */
    private static Sizer sizer = new Sizer(IBMOS400GarbageCollectionImpl.class);
    public void countMemoryUsed(MemoryCounter memCounter)
    {
        // Adds a single entry for this object alone; the sweeping object is not passed to
        // memCounter here.
        memCounter.add(1, sizer.getSize(this));
    }

}
