package com.ibm.tivoli.itcam.toolkit.ra.aggregator;

import com.ibm.tivoli.itcam.toolkit.ra.config.IDefinedTransaction;

/**
 * Renames a transaction when it ends: returns the new major and minor names, or null to keep
 * the names it has.
 */
public interface ITransactionHandler {
  String[] replaceMajorMinorNamesAtTranEnd(IDefinedTransaction tranDef, ITransactionInstance trans);
}
