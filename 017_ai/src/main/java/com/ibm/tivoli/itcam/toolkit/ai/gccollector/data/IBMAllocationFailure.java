/*
 * Contract for an allocation-failure event built on IBMGCEvent. It carries the actions and
 * IBMGCCycle cycles attached to the event, the kilobytes needed and freed, heap growth, timing and
 * a heap-state code.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

import java.util.LinkedList;

public interface IBMAllocationFailure extends IBMGCEvent {
    
    public static String COPYRIGHT = "Licensed Materials - Property of IBM\n"+
            "\n"+
            "5724-L62\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"+
            "\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
            "\n"+
            "@(#)19 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/IBMAllocationFailure.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/6/08 13:25:59\n\n"; 
    
    /**
     * Five distinct heap-state codes, 0 to 4; as interface constants, implementors and callers can
     * use them without qualification.
     */
    public static final int HEAP_STATE_OK = 0;
    public static final int HEAP_STATE_OUT_OF_MEMORY = 1;
    public static final int HEAP_STATE_GETTING_SHORT = 2;
    public static final int HEAP_STATE_INSUFFICIENT_SPACE = 3;
    public static final int HEAP_STATE_LESS_THEN_12_PERCENTS = 4;  
        
    public IBMAFAction[] getActions(); 
    
    public IBMGCCycle[] getGCCycles();
    
    /**
     * A raw LinkedList, so its elements come back as Object and need a cast, unlike the typed
     * array from getGCCycles.
     */
    public LinkedList getGCCycleList();
    
    public int getGCCyclesQuantity();
    
      
    public int getInitHeapTotal();
    
    public int getBytesNeeded();
    
    public int getObjectsMoved();
    
    public int getHeapExpanded();
    
    public int getKbytesFreed();
    
    public long getLastAFInterval();
    
    public int getHeapStatus();
    
    public int getTimeToComplete(); 
}
