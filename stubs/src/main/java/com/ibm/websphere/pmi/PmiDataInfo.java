/*
 * Stand-in for WebSphere's PmiDataInfo (com.ibm.websphere.pmi.PmiDataInfo): the static
 * description of one PMI statistic (its name, e.g. "UsedMemory", and its PmiConstants type).
 */
package com.ibm.websphere.pmi;

import java.io.Serializable;

public class PmiDataInfo implements Serializable {
	private final String name;
	private final int type;

	public PmiDataInfo(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
