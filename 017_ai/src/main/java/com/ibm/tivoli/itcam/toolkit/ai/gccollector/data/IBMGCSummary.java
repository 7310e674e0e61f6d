package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

/**
 * Adds to GCSummary the counts that only IBM logs provide: allocation failures, unloaded classes,
 * freed and moved objects, and mark stack overflows.
 */
public interface IBMGCSummary extends GCSummary {
    public static String COPYRIGHT = "Licensed Materials - Property of IBM\n"+
            "\n"+
            "5724-L62\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"+
            "\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
            "\n"+
            "@(#)25 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/IBMGCSummary.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:40\n\n"; 
    
    /**
     * @return number of allocation failures
     */
    public int getAFTimes();
    
    /**
     * @return number of classes unloaded
     */
    public int getClassesUnloaded();
    
    /**
     * @return number of objects freed
     */
    public int getObjectsFreed();
    
    /**
     * @return number of objects moved
     */
    public int getObjectsMoved();
    
    /**
     * @return number of mark stack overflows
     */
    public int getMarkStackOverflows();
}
