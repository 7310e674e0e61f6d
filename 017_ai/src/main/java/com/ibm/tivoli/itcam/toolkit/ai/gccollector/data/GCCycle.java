/*
 * Read-only contract for one collection cycle: the heap figures of GCEvent plus when the cycle
 * started, how many kilobytes it freed and how long it took.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

public interface GCCycle extends GCEvent {
    public static String COPYRIGHT = "Licensed Materials - Property of IBM\n"+
            "\n"+
            "5724-L62\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"+
            "\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
            "\n"+
            "@(#)15 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/GCCycle.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:21\n\n"; 

    long getStartTime();
    
    int getKBytesFreed();
    
    /**
     * Returns a double, unlike the int elapsed and phase times of IBMGarbageCollection and
     * IBMGCSweeping.
     */
    double getTimeElapsed();
}
