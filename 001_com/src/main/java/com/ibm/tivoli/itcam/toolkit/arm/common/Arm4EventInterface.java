package com.ibm.tivoli.itcam.toolkit.arm.common;

/**
 * The ARM 4 event sink that the request aggregator hands its adapters.
 */
public interface Arm4EventInterface {
}
