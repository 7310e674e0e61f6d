/*
 * Stand-in for WebSphere's WSCountStatistic (com.ibm.websphere.pmi.stat.WSCountStatistic).
 */
package com.ibm.websphere.pmi.stat;

public interface WSCountStatistic extends WSStatistic {
	long getCount();
}
