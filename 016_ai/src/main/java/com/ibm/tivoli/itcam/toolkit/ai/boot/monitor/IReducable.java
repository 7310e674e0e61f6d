package com.ibm.tivoli.itcam.toolkit.ai.boot.monitor;

/**
 * If a memory provider implements this interface then, in order to free
 * memory, it will have reduceMemoryUsed called when the Memory Monitor
 * is able to detect the need to free up memory.
 */
public interface IReducable {
    public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n" +
                                           "\n" +
                                           "5724-L62\n" +
                                           "\n" +
                                           "(C) Copyright ACME Corp. 2004, 2006 All Rights Reserved.\n" +
                                           "\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with ACME Corp.\n";
    public static final String ID = "@(#)13 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/monitor/IReducable.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/24/08 11:19:03";
    public static final String MAINT = "@(#) 189740, 189741, 189742, 189743";

    /**
     * The argument is an upper bound as a percentage; implementations may free less than that.
     */
    public void reduceMemoryUsed(int upToPercentage);
}
