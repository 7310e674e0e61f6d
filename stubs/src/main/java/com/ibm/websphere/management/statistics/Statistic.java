/*
 * Stand-in for WebSphere's J2EE management statistic (com.ibm.websphere.management.statistics.Statistic):
 * the common part of every performance statistic.
 */
package com.ibm.websphere.management.statistics;

public interface Statistic {
	String getName();

	String getUnit();

	String getDescription();

	long getStartTime();

	long getLastSampleTime();
}
