/*
 * One memory monitor setting given as an int key and a String value. The constants ENABLED through
 * MEASUREFREQUENCY supply five distinct keys, 0 to 4.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.monitor;

/**
 * Implement this to supply config data to the MemoryMonitor.
 */
public interface IMemoryMonitorConfigData {
    public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n" +
                                           "\n" +
                                           "5724-L62\n" +
                                           "\n" +
                                           "(C) Copyright ACME Corp. 2004, 2006 All Rights Reserved.\n" +
                                           "\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with ACME Corp.\n";
    public static final String ID = "@(#)64 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/monitor/IMemoryMonitorConfigData.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/30/08 14:25:18";
    public static final String MAINT = "@(#) 188403, 191148";

    public static final int ENABLED = 0;
    public static final int TAKEACTION = 1;
    public static final int MAXHEAP = 2;
    public static final int MAXHEAPPERCENT = 3;
    public static final int MEASUREFREQUENCY = 4;
    
    public int getKey();
    /**
     * A String whatever the key, so numeric settings such as MAXHEAP or MEASUREFREQUENCY must be
     * parsed by whoever reads them.
     */
    public String getValue();
}
