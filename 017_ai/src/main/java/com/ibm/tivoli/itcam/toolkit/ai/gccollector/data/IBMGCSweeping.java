/*
 * Read-only mark-and-sweep detail of a collection, reached via IBMGarbageCollection.getSweeping.
 * It gives counts for the four reference kinds and the times of the mark and sweep phases, all as
 * ints.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

public interface IBMGCSweeping {
    public static String COPYRIGHT = "Licensed Materials - Property of IBM\n"+
            "\n"+
            "5724-L62\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"+
            "\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
            "\n"+
            "@(#)26 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/IBMGCSweeping.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:41\n\n"; 
    
    public int getFinalRefs();
    
    public int getPhantomRefs();
    
    public int getSoftRefs();
    
    public int getWeakRefs();
    
    public int getTimeMarkPhase();
    
    public int getTimeSweepPhase();
}
