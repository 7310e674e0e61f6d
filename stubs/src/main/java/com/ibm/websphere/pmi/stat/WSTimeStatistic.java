/*
 * Stand-in for WebSphere's WSTimeStatistic (com.ibm.websphere.pmi.stat.WSTimeStatistic).
 */
package com.ibm.websphere.pmi.stat;

public interface WSTimeStatistic extends WSStatistic {
	long getCount();

	long getTotal();

	double getMean();

	long getMin();

	long getMax();
}
