package com.ibm.tivoli.itcam.toolkit.ra.config;

/**
 * The request aggregator's configuration.
 */
public interface IRequestAggregatorConfig {
}
