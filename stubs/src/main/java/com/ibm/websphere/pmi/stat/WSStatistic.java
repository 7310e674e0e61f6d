/*
 * Stand-in for WebSphere's WSStatistic (com.ibm.websphere.pmi.stat.WSStatistic): a PMI
 * statistic with its data description.
 */
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiDataInfo;

public interface WSStatistic extends com.ibm.websphere.management.statistics.Statistic {
	PmiDataInfo getDataInfo();
}
