/*
 * Stand-in for WebSphere's PMI stats tree node: a name, a type (PmiConstants.TYPE_COLLECTION for
 * a top-level module), its statistics and its sub-stats, as the Perf MBean stand-in hands them out.
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiModuleConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatsImpl implements Stats, Serializable {
	private final String name;
	private final int type;
	private final List statistics = new ArrayList();
	private final List subStats = new ArrayList();
	private PmiModuleConfig config;

	public StatsImpl(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public StatsImpl add(Statistic statistic) {
		statistics.add(statistic);
		return this;
	}

	public StatsImpl add(StatsImpl sub) {
		subStats.add(sub);
		return this;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public WSStatistic[] getStatistics() {
		return (Statistic[]) statistics.toArray(new Statistic[statistics.size()]);
	}

	public WSStats[] getSubStats() {
		return (Stats[]) subStats.toArray(new Stats[subStats.size()]);
	}

	public WSStats getStats(String subName) {
		for (int i = 0; i < subStats.size(); i++) {
			WSStats sub = (WSStats) subStats.get(i);
			if (sub.getName().equals(subName)) {
				return sub;
			}
		}
		return null;
	}

	public void setConfig(PmiModuleConfig config) {
		this.config = config;
	}

	public PmiModuleConfig getConfig() {
		return config;
	}
}
