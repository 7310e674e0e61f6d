/*
 * Contract for one cycle that joins GCCycle's timing with IBMGCEvent's number. It links the parts
 * of the cycle: class unloading, heap shrinking, heap expanding and the collection itself, whose
 * compaction and sweeping sit one level lower.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

public interface IBMGCCycle extends GCCycle, IBMGCEvent {
    public static String COPYRIGHT = "Licensed Materials - Property of IBM\n"+
            "\n"+
            "5724-L62\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"+
            "\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
            "\n"+
            "@(#)23 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/IBMGCCycle.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:36\n\n"; 
    
    /**
     * A separate int from getNumber, which is inherited through IBMGCEvent.
     */
    public int getAFNumber();
    
    public IBMClassesUnloading getClassesUnloading();
    
    public IBMHeapShrinking getHeapShrinking();
    
    public IBMGarbageCollection getGarbageCollection();
    
    public IBMHeapExpanding getHeapExpanding();
    
    public int getMarkStackOverflows();
}
