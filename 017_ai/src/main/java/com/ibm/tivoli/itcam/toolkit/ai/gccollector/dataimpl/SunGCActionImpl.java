package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.SunGCAction;

/**
 * Implementation of {@link SunGCAction} interface and same time
 * supports non-standart interface: {@link IMemoryCounted} for calculation of
 * memory consumption by this object.
 *
 */
public class SunGCActionImpl implements SunGCAction, IMemoryCounted {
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
        "@(#)59 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/SunGCActionImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:32:55" +
        "\n\n"; 

    /** type of sun gc cycle action */
    private String type;
    
    /** start time of GC action */
    private long startTime;
    
    /** amount of heap memory used before GC action */
    private int initHeapUsed;
    
    /** amount of heap memory used after GC action */
    private int finalHeapUsed;
    
    /** amount of total heap memory after GC action */
    private int finalHeapTotal;
    
    /** elapsed time for GC action */
    private double timeElapsed;
    
    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCAction#getStartTime()
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Sets start time of GC action
     * @param startTime start time of GC action
     */    
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCAction#getFinalHeapAvailable()
     */
    public int getFinalHeapAvailable() {
        // Not clamped, unlike getKBytesFreed: used above total gives a negative value, which then
        // flows into the percentage getters. Example: 1024 - 500 = 524.
        return finalHeapTotal - finalHeapUsed;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCAction#getFinalHeapTotal()
     */
    public int getFinalHeapTotal() {
        return finalHeapTotal;
    }

    /**
     * Sets amount of total heap memory after GC action
     * @param finalHeapTotal final heap totals
     */    
    public void setFinalHeapTotal(int finalHeapTotal) {
        this.finalHeapTotal = finalHeapTotal;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCAction#getFinalHeapUsed()
     */
    public int getFinalHeapUsed() {
        return finalHeapUsed;
    }

    /**
     * Sets amount of used heap memory after GC action
     * @param finalHeapUsed heap used after GC action
     */     
    public void setFinalHeapUsed(int finalHeapUsed) {
        this.finalHeapUsed = finalHeapUsed;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCAction#getFinalPctHeapFree()
     */
    public int getFinalPctHeapFree() {
        // Computed in double so the fraction is kept, then rounded half up: 524 / 1024 * 100 =
        // 51.17 gives 51.
        return (int)Math.round((double) getFinalHeapAvailable() / finalHeapTotal * 100d);
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCAction#getInitHeapUsed()
     */
    public int getInitHeapUsed() {
        return initHeapUsed;
    }

    /**
     * Sets amount of used heap memory before GC action
     * @param initHeapUsed initial heap used 
     */    
    public void setInitHeapUsed(int initHeapUsed) {
        this.initHeapUsed = initHeapUsed;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCAction#getTimeElapsed()
     */
    public double getTimeElapsed() {
        return timeElapsed;
    }
    
    /**
     * Sets elapsed time
     * @param timeElapsed elapsed time of GC action
     */    
    public void setTimeElapsed(double timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    public int getKBytesFreed() {
        // Floored at 0 when heap use grew during the action. For example, 800 before and 500 after
        // gives 300, while 500 before and 800 after gives 0.
        return Math.max(getInitHeapUsed() - getFinalHeapUsed(), 0);
    }

	/**
	 * Returns whatever setType stored, which is null until then.
	 */
	public String getType() {
		return type;
	}
	
    /**
     * Sets type of gc action
     * @param type of gc action
     */     
	public void setType(String type) {
		this.type = type;
	}
	

    /**
     * One Sizer built from this class. Subclasses need their own, since this field is private and
     * sized for this class.
     */
    private static Sizer sizer = new Sizer(SunGCActionImpl.class);    
    public void countMemoryUsed(MemoryCounter memCounter)
    {
        // Adds one entry for this object alone.
        memCounter.add(1, sizer.getSize(this));
    }
    
}
