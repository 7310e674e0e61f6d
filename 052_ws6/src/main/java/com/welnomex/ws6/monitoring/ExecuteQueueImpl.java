/*
 * Adapts one thread pool's statistics map to ExecuteQueue. The range stats come from ActiveCount,
 * PoolSize and PercentMaxed, and the counts from CreateCount and DestroyCount, each fetched and
 * cast per call. The configured maximum is a plain int fixed at construction and is separate from
 * the map's PoolSize entry.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.ws50.monitoring.ExecuteQueue;

import java.util.HashMap;

/**
 * ExecuteQueue view over the stats table of one thread pool, with the pool's configured maximum size.
 */
public class ExecuteQueueImpl implements ExecuteQueue
{
    private HashMap table_ = null;
    private String name_ = null;
    private int poolSize_ = 0;

    public ExecuteQueueImpl( HashMap table, String name, int poolSize )
    {
        table_ = table;
        name_ = name;
        poolSize_ = poolSize;
    }

    public String getName()
    {
        return name_;
    }

    /**
     * Returns the constructor's number, not the live PoolSize range stat that getCurrentPoolSize
     * reads.
     */
    public int getPoolSize()
    {
        return poolSize_;
    }

    public CynRangeStat getActiveThreads()
    {
        return (CynRangeStat) table_.get( "ActiveCount" );
    }

    public CynRangeStat getCurrentPoolSize()
    {
        return (CynRangeStat) table_.get( "PoolSize" );
    }

    public CynCountStat getThreadsCreated()
    {
        return (CynCountStat) table_.get( "CreateCount" );
    }

    public CynCountStat getThreadsDestroyed()
    {
        return (CynCountStat) table_.get( "DestroyCount" );
    }

    public CynRangeStat getPercentMaxed()
    {
        return (CynRangeStat) table_.get( "PercentMaxed" );
    }

    public String toString()
    {
        return "ExecuteQueueImpl[" + name_ + ": " + table_.values() + "]";
    }
}
