/*
 * Stand-in for WebSphere's PmiModuleConfig (com.ibm.websphere.pmi.PmiModuleConfig): the static
 * description of one PMI module (its name, e.g. "threadPoolModule", and its stats type).
 */
package com.ibm.websphere.pmi;

import java.io.Serializable;

public class PmiModuleConfig implements Serializable {
	private final String uid;
	private final String statsType;

	public PmiModuleConfig(String uid, String statsType) {
		this.uid = uid;
		this.statsType = statsType;
	}

	public String getUID() {
		return uid;
	}

	public String getStatsType() {
		return statsType;
	}
}
