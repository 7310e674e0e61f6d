/*
 * Read-only view of a heap expansion: the amount added and the heap's total and free-bytes
 * percentage once it has grown.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

public interface IBMHeapExpanding {
    public static final String COPYRIGHT=
"Licensed Materials - Property of IBM\n\n" +
"5724-L62\n\n" +
"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
"@(#)27 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/IBMHeapExpanding.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:43\n\n";

	/**
	 * Only getters are declared, so every value comes from whatever class implements this.
	 */
	public int getKBytesAdded();
    public int getFinalHeapTotal();
    public int getFinalPctBytesFree();
}
