/*
 * Read-only view of a heap shrink, the counterpart of IBMHeapExpanding: the amount taken off and
 * the heap's total and free-bytes percentage afterwards.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

public interface IBMHeapShrinking {
    public static final String COPYRIGHT=
"Licensed Materials - Property of IBM\n\n" +
"5724-L62\n\n" +
"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
"@(#)28 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/IBMHeapShrinking.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:45\n\n";

	/**
	 * The name is kept as declared, so implementers must match this spelling exactly.
	 */
	public int getKBytesTakedOff();
    public int getFinalHeapTotal();
    public int getFinalPctBytesFree();
}
