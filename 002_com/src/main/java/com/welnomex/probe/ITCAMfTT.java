package com.welnomex.probe;

/**
 * Link to transaction tracking: binds a tracking token to the correlator of the current
 * transaction.
 */
public interface ITCAMfTT {
  void bindTokenToCorrelator(byte[] token);
}
