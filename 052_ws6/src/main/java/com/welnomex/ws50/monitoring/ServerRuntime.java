/*
 * Gives the server's JVM and system figures as Cyn statistics.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

/**
 * JVM and system statistics of the application server.
 */
public interface ServerRuntime extends com.welnomex.command.monitoring.ServerRuntime
{
    String getName();

    CynCountStat getJVMUpTime();

    CynCountStat getJVMUsedMemory();

    CynCountStat getJVMFreeMemory();

    /**
     * Total memory is the only memory figure kept as a range statistic, with low and high water
     * marks; used and free memory are bare counts.
     */
    CynRangeStat getJVMTotalMemory();

    CynCountStat getSystemFreeMemory();

    CynTimeStat getSystemAvgCPUUtilization();

    CynCountStat getSystemCPUUtilization();
}
