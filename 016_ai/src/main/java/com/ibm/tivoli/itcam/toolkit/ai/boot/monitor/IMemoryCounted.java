package com.ibm.tivoli.itcam.toolkit.ai.boot.monitor;

/**
 * Implement this interface for memory consumers that may be specialised and
 * which should be measured discretely. Unless this interface is implemented
 * by your memory consumer, your module will be measuring the memory
 * footprint of a class rather than the memory you are consuming.
 */

public interface IMemoryCounted {
    public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n" +
            "\n" +
            "5724-L62\n" +
            "\n" +
            "(C) Copyright ACME Corp. 2004, 2006 All Rights Reserved.\n" +
            "\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with ACME Corp.\n";
    public static final String ID = "@(#)14 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/monitor/IMemoryCounted.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/24/08 11:19:06";
    public static final String MAINT = "@(#) 189740, 189741, 189742, 189743";

    /**
     * Implementations report their own size by calling add on the counter, and may pass nested
     * collections or members back to it.
     */
    public void countMemoryUsed(MemoryCounter counter);
}
