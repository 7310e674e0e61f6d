package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.JRockitGCSummary;

/**
 * Implementation of {@link JRockitGCSummary} interface and same time
 * supports non-standart interfaces: {@link IMemoryCounted} for calculation of
 * memory consumption by this object.
 **/
public class JRockitGCSummaryImpl extends GCSummaryImpl 
    implements JRockitGCSummary, IMemoryCounted 
{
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
        "@(#)58 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/JRockitGCSummaryImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:32:29" +
        "\n\n"; 

    /**
     * Running total of pause time, 0.0 until addPauseTime is first called; nothing shown resets
     * it.
     */
    private double pauseTime;
    
    
    /**
     * Returns the accumulated pause time of the JVM over GC cycles
     * @return time of pause of the Jvm
     */
    public double getPauseTime() {
        return pauseTime;
    }

    /**
     *    
     * Adds to current pause time pause time of one GC
     * @param aPauseTime pause time of one GC
     */
    public void addPauseTime(double aPauseTime) {
        // Accumulates rather than replaces. Each call adds one cycle's pause, and a negative
        // argument lowers the total.
        this.pauseTime += aPauseTime;
    }
    
    public void countMemoryUsed(MemoryCounter memCounter)
    {
        memCounter.add(1, sizer.getSize(this));
    }
    
    /**
     * Declared after countMemoryUsed but static, so it is initialized before any instance can call
     * that method.
     */
    private static Sizer sizer = new Sizer(JRockitGCSummaryImpl.class);    
}
