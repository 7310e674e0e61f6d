package com.ibm.tivoli.itcam.toolkit.ra.aggregator;

/**
 * One running transaction, with the context objects its thread stored for it.
 */
public interface ITransactionInstance {

  /**
   * A value stored at an index of the thread context (see IWASPortalAspectConstants for the
   * portal indexes).
   */
  public interface IThreadContextObject {
    int getIndex();
    Object getValue();
  }

  IThreadContextObject[] getThreadContextObjects();
}
