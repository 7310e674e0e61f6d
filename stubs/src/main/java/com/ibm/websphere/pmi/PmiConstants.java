/*
 * Stand-in for WebSphere's PmiConstants (com.ibm.websphere.pmi.PmiConstants): the PMI data types
 * (the type of a PmiDataInfo, or of a WSStats tree node).
 */
package com.ibm.websphere.pmi;

public interface PmiConstants {
	int TYPE_LONG = 2;
	int TYPE_STAT = 4;
	int TYPE_LOAD = 5;
	int TYPE_AVGSTAT = 6;
	int TYPE_COLLECTION = 12;
}
