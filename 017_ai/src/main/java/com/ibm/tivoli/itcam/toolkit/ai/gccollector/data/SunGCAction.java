/*
 * Read-only view of one Sun collection action: its type string, its start and elapsed times, the
 * heap used before it, and the heap used, available, total and percent free after it. Implementers
 * supply every value.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

public interface SunGCAction {
    public static final String COPYRIGHT=
"Licensed Materials - Property of IBM\n\n" +
"5724-L62\n\n" +
"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
"@(#)31 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/SunGCAction.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:50\n\n";

	public String getType();
	public long getStartTime();
	public double getTimeElapsed();
	public int getInitHeapUsed();
	public int getFinalHeapUsed(); 
	public int getFinalHeapAvailable();
	public int getFinalHeapTotal();
	public int getFinalPctHeapFree();
}
