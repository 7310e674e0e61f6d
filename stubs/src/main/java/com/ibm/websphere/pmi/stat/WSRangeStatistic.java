/*
 * Stand-in for WebSphere's WSRangeStatistic (com.ibm.websphere.pmi.stat.WSRangeStatistic): a
 * current value with its low and high water marks and its time-weighted integral.
 */
package com.ibm.websphere.pmi.stat;

public interface WSRangeStatistic extends WSStatistic {
	long getCurrent();

	long getLowWaterMark();

	long getHighWaterMark();

	double getIntegral();

	double getMean();
}
