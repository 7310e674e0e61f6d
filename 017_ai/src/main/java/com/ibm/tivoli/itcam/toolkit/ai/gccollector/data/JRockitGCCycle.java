package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

/**
 * Adds JRockit-only figures to GCCycle. A false isNurseryGC covers every cycle that is not a
 * nursery collection.
 */
public interface JRockitGCCycle extends GCCycle {
    public static final String COPYRIGHT=
"Licensed Materials - Property of IBM\n\n" +
"5724-L62\n\n" +
"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
"@(#)29 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/JRockitGCCycle.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:46\n\n";

	/**
	 * Returns true if GC cycle is NURSERY type, returns false otherwise 
	 * @return true if GC cycle is NURSERY type
	 */
	public boolean isNurseryGC();
	
	/**
	 * Returns the time the GC cycle action paused the Java application
	 * @return the time the GC cycle action paused the Java application
	 */
	public double getTimePaused();
}
