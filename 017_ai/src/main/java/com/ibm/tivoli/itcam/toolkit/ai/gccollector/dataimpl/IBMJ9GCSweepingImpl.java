package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

/**
 * The sweep (reference clearing) data of an IBM J9 garbage collection.
 */
public class IBMJ9GCSweepingImpl extends IBMGCSweepingImpl {
}
