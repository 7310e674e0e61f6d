package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

/**
 * Totals over one summarized interval. Total freed is a long while the other sizes are int,
 * because it adds up across every cycle in the interval.
 */
public interface GCSummary {
    public static String COPYRIGHT = "Licensed Materials - Property of IBM\n"+
            "\n"+
            "5724-L62\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"+
            "\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
            "\n"+
            "@(#)17 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/GCSummary.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:24\n\n"; 
    
    /**
     * @return number of times garbage collection has run
     */
    public int getTimesRun();
    
    /**
     * @return bytes freed in kilobytes
     */
    public long getKBytesTotalFreed();
    
    /**
     * @return number of used bytes in kilobytes
     */
    public int getKBytesUsed();
    
    /**
     * @return number of free bytes in kilobytes
     */
    public int getKBytesFree();
    
    /**
     * @return amount of time spent in garbage collection in realtime
     */
    public double getRealTime();
    
    /**
     * @return length of the summarized interval
     */
    public long getIntervalTime();
    
    boolean isIncomplete();
}
