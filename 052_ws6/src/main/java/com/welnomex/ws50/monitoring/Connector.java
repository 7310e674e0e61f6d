package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

import java.util.Set;

/**
 * Statistics of a J2C connection factory (or of a group of them, see getConnectors).
 */
public interface Connector extends com.welnomex.command.monitoring.ConnectionPoolInfo
{
    String getName();

    Set getConnectors();

    CynRangeStat getPoolSize();

    CynRangeStat getFreePoolSize();

    CynRangeStat getWaitingThreads();

    CynCountStat getCreates();

    CynCountStat getCloses();

    CynTimeStat getUseTime();

    CynTimeStat getWaitTime();
}
