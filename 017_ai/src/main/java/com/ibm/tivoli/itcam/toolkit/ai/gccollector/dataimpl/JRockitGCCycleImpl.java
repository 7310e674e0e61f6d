package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.JRockitGCCycle;

/**
 * Implementation of {@link JRockitGCCycle} interface and same time
 * supports non-standart interfaces: {@link IMemoryCounted} for calculation of
 * memory consumption by this object and {@link IVisitable} for using Visitor
 * GOF Pattern with a goals to eliminate instanceof operations and make adding/removing data type
 * as easy as possible.
 *
 */
public class JRockitGCCycleImpl implements JRockitGCCycle, IVisitable, IMemoryCounted {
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
        "@(#)57 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/JRockitGCCycleImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:32:00" +
        "\n\n"; 

    /** true if GC is NurseryGC type */
    private boolean isNurseryGC;
    
    /** start time of GC cycle */
    private long startTime;
    
    /** amount of used heap memory before GC cycle */
    private int initHeapUsed;
    
    /** amount of used heap memory after GC cycle */
    private int finalHeapUsed;
    
    /** amount of total heap memory after GC cycle */
    private int finalHeapTotal;
    
    /** elapsed time for GC cycle */
    private double timeElapsed;
    
    /** time of jvm pause for GC cycle */
    private double timePaused;
    
    /**
     * Fixed label for this event kind, returned verbatim, so editing the text changes what every
     * consumer of getEventType receives.
     */
    public String getEventType() {
         return "JRocketGCCycle";
    }
 
    
    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.JRockitGCCycle#isNurseryGC()
     */
    public boolean isNurseryGC() {
        return isNurseryGC;
    }

    /**
     * Sets if GC Cycle is Nursery GC type
     * @param isNurseryGC if GC cycle is Nursery GC type
     */    
    public void setNurseryGC(boolean isNurseryGC) {
        this.isNurseryGC = isNurseryGC;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle#getKBytesFreed()
     */
    public int getKBytesFreed() {
        // Clamped at 0 when heap use did not drop. For example, 800 before and 500 after gives
        // 300, while 500 before and 800 after gives 0. The result is in the same units as the heap
        // fields.
        return initHeapUsed > finalHeapUsed ? initHeapUsed - finalHeapUsed : 0;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle#getFinalHeapTotal()
     */
    public int getFinalHeapTotal() {
        return finalHeapTotal;
    }

    /**
     * Sets amount of total heap memory after GC cycle
     * @param finalHeapTotal final heap totals
     */    
    public void setFinalHeapTotal(int finalHeapTotal) {
        this.finalHeapTotal = finalHeapTotal;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.JRockitGCCycle#getFinalHeapUsed()
     */
    public int getFinalHeapUsed() {
       return finalHeapUsed;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.JRockitGCCycle#getFinalHeapAvailable()
     */
    public int getFinalHeapAvailable() {
        // Clamped at 0 when used exceeds total. For example, a total of 1024 and used 500 gives
        // 524.
        return finalHeapTotal > finalHeapUsed ? finalHeapTotal - finalHeapUsed : 0;
     }

    /**
     * Sets amount of used heap memory after GC cycle
     * @param finalHeapUsed heap used after GC cycle
     */     
    public void setFinalHeapUsed(int finalHeapUsed) {
        this.finalHeapUsed = finalHeapUsed;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle#getFinalPctHeapFree()
     */
    public int getFinalPctHeapFree() {
        // Computed in double, then rounded half up: 524 / 1024 * 100 = 51.17 gives 51. With a
        // total of 0 the available value is also 0, so 0/0 is NaN and Math.round turns it into 0.
        return (int)Math.round((double) getFinalHeapAvailable() / finalHeapTotal * 100d);
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle#getInitHeapUsed()
     */
    public int getInitHeapUsed() {
        return initHeapUsed;
    }

    /**
     * Sets amount of used heap memory before GC cycle
     * @param initHeapUsed initial heap used 
     */    
    public void setInitHeapUsed(int initHeapUsed) {
        this.initHeapUsed = initHeapUsed;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle#getStartTime()
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Sets start time of GC cycle
     * @param startTime start time of GC cycle
     */    
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle#getTimeElapsed()
     */
    public double getTimeElapsed() {
        return timeElapsed;
    }

    /**
     * Sets elapsed time
     * @param timeElapsed elapsed time of GC cycle
     */    
    public void setTimeElapsed(double timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.JRockitGCCycle#getTimePaused()
     */
    public double getTimePaused() {
        return timePaused;
    }

    /**
     * Sets time of JVM pause during GC cycle
     * @param timePaused time of jvm paused for GC cycle
     */  
    public void setTimePaused(double timePaused) {
        this.timePaused = timePaused;
    }

    /**
     * Returns % of free complete heap space
     * @return % of free complete heap space after GC cycle  
     */
    public int getFinalPctBytesFree() {
        // Gives the same value as getFinalPctHeapFree, with the multiplication done first.
        return (int) Math.round(100d * getFinalHeapAvailable() / getFinalHeapTotal());            
    }
    
    public void accept(IVisitor aVisitor) {
        // Dispatches to visitJRockitGCCycle so the visitor receives the concrete type.
        aVisitor.visitJRockitGCCycle(this);
    }

    public int getInitHeapAvailable() {
        // Estimates free heap before the cycle as free after minus what the cycle freed, e.g. 524
        // - 300 = 224, floored at 0.
        return Math.max(getFinalHeapAvailable() - getKBytesFreed(), 0);
    }

    /**
     * Built once from this class and shared. countMemoryUsed below adds one entry for this object
     * alone.
     */
    private static Sizer sizer = new Sizer(JRockitGCCycleImpl.class);
    public void countMemoryUsed(MemoryCounter memCounter)
    {
        memCounter.add(1, sizer.getSize(this));
    }
}
