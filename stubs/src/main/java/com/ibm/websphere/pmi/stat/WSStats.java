/*
 * Stand-in for WebSphere's WSStats (com.ibm.websphere.pmi.stat.WSStats): one node of a PMI stats
 * tree (a module, or an instance in it) with its statistics and sub-stats.
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiModuleConfig;

public interface WSStats {
	String getName();

	int getType();

	WSStatistic[] getStatistics();

	WSStats[] getSubStats();

	WSStats getStats(String name);

	void setConfig(PmiModuleConfig config);
}
