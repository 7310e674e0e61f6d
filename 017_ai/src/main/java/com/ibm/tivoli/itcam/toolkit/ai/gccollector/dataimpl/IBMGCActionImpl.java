/*
 * Abstract base that makes each IBM collection action subclass supply its final heap figures:
 * percent free, amount available and total. It holds no state; IBMClassesUnloadingImpl, for one,
 * answers -1 to all three.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

public abstract class IBMGCActionImpl {
    public static final String COPYRIGHT=
"Licensed Materials - Property of IBM\n\n" +
"5724-L62\n\n" +
"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
"@(#)39 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMGCActionImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:42:04\n\n";

	public abstract int getFinalPctBytesFree(); 
	public abstract int getFinalHeapAvailable();
	public abstract int getFinalHeapTotal();
}
