package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;

/**
 * Statistics of one thread pool, with its configured maximum size.
 */
public interface ExecuteQueue extends java.io.Serializable
{
    String getName();

    int getPoolSize();

    CynRangeStat getActiveThreads();

    CynRangeStat getCurrentPoolSize();

    CynCountStat getThreadsCreated();

    CynCountStat getThreadsDestroyed();

    CynRangeStat getPercentMaxed();
}
