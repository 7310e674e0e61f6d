package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.SunGCSummary;

/**
 * Implementation of {@link SunGCSummary} interface and same time
 * supports non-standart interfaces: {@link IMemoryCounted} for calculation of
 * memory consumption by this object.
 **/
public class SunGCSummaryImpl extends GCSummaryImpl 
    implements SunGCSummary, IMemoryCounted {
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
        "@(#)61 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/SunGCSummaryImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:33:38" +
        "\n\n"; 

    /** total number of classes unloaded during GC cycles */
    private int classesUnloaded;
    

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.SunGCSummary#getClassesUnloaded()
     */
    public int getClassesUnloaded() {
        return classesUnloaded;
    }

    /**
     * Adds to current number of classesUnloaded
     * @param classesUnloaded number of classes unloaded in this GC cycle
     */    
    public void addClassesUnloaded(int classesUnloaded){
        // Accumulates across cycles starting from 0. The int sum wraps to negative past
        // Integer.MAX_VALUE, and nothing shown resets the total.
        this.classesUnloaded += classesUnloaded;
    }

    public void countMemoryUsed(MemoryCounter memCounter)
    {
        memCounter.add(1, sizer.getSize(this));
    }
    
    /**
     * Static, so it is initialized at class load before any countMemoryUsed call even though it is
     * declared after it. Each summary class measures with a Sizer built from its own class.
     */
    private static Sizer sizer = new Sizer(SunGCSummaryImpl.class);    
    
}
