/*
 * Read-only figures for the compaction part of a collection, reached through
 * IBMGarbageCollection.getCompacting. They give how much was moved, in kilobytes and in objects, a
 * reason code and the time of the compact phase.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

public interface IBMGCCompacting {
    public static String COPYRIGHT = "Licensed Materials - Property of IBM\n"+
            "\n"+
            "5724-L62\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"+
            "\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
            "\n"+
            "@(#)22 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/IBMGCCompacting.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:34\n\n"; 
    
    public int getKBytesMoved();
    
    public int getObjectsMoved();
    
    public int getReasonCode();
    
    public int getTimeCompactPhase(); 
}
