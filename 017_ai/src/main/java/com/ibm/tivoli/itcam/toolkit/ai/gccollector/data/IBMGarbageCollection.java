/*
 * Read-only summary of the collection step inside an IBMGCCycle: kilobytes freed, the final heap
 * state and elapsed time. Compaction and sweeping detail are held in their own objects.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

public interface IBMGarbageCollection {
    public static String COPYRIGHT = "Licensed Materials - Property of IBM\n"+
            "\n"+
            "5724-L62\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"+
            "\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
            "\n"+
            "@(#)21 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/IBMGarbageCollection.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:32\n\n"; 
    
    public int getKBytesFreed();
    
    public IBMGCCompacting getCompacting();
    
    public int getFinalHeapAvailable();
    
    public int getFinalHeapTotal();
    
    public int getFinalPctBytesFree();
    
    public IBMGCSweeping getSweeping();
    
    /**
     * An int here, whereas GCCycle.getTimeElapsed returns a double.
     */
    public int getTimeElapsed();

}
