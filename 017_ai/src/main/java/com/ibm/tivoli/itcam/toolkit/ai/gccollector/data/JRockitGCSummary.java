package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

/**
 * Adds to the common GCSummary figures the time the application spent paused by GC cycles.
 */
public interface JRockitGCSummary extends GCSummary {
    public static final String COPYRIGHT=
"Licensed Materials - Property of IBM\n\n" +
"5724-L62\n\n" +
"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
"@(#)30 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/JRockitGCSummary.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:48\n\n";

	/**
	 * Returns the time the application was paused due to GC cycles
	 * @return the time the application was paused due to GC cycles
	 */
	public double getPauseTime();
}
