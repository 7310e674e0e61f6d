/*
 * Base read-only contract for any parsed GC event: a type string plus heap figures from before and
 * after the event, all given as ints.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

public interface GCEvent {
    public static String COPYRIGHT = "Licensed Materials - Property of IBM\n"+
            "\n"+
            "5724-L62\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"+
            "\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
            "\n"+
            "@(#)16 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/GCEvent.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:23\n\n"; 
    public String getEventType();
    
    public int getInitHeapUsed();
    
    /**
     * Used and available figures are given for both the start and the end of the event, but a
     * total only for the end.
     */
    public int getInitHeapAvailable();
    
    public int getFinalHeapAvailable();
    
    public int getFinalHeapUsed();
    
    public int getFinalHeapTotal();
    
    public int getFinalPctBytesFree();
}
