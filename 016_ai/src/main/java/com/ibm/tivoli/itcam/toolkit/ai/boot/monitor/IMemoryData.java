/*
 * Getter-only view of measured memory: an object count and a byte total, each also offered for a
 * percentage argument, plus a Properties bag of extra values. Only signatures are given, so how
 * the percentage variants derive their figures is up to each implementation.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.monitor;

import java.util.Properties;

/**
 * All interrogation for the processing of memory data to be done via this class
 * before passing deeper into the system.
 */
public interface IMemoryData {
    public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n" +
            "\n" +
            "5724-L62\n" +
            "\n" +
            "(C) Copyright ACME Corp. 2004, 2006 All Rights Reserved.\n" +
            "\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with ACME Corp.\n";
    public static final String ID = "@(#)47 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/monitor/IMemoryData.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/30/08 18:12:04";
    public static final String MAINT = "@(#) 188403";

    public int getNumberOfObjects();
    public int getNumberOfObjects(int percentage);
    public long getTotalBytesConsumed();
    public long getTotalBytesConsumed(int percentage);
    public Properties getAdditionalData();
}
