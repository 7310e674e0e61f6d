package com.ibm.tivoli.itcam.toolkit.ra.config;

/**
 * A transaction defined in the request aggregator's configuration.
 */
public interface IDefinedTransaction {
}
