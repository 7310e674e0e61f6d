package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

/**
 * The compaction data of an IBM J9 garbage collection.
 */
public class IBMJ9GCCompactingImpl extends IBMGCCompactingImpl {
}
