/*
 * Presents a JDBC provider's or data source's statistics map as ConnectionPoolInfo. It covers pool
 * and free sizes, waiting threads and percent used as range stats, create and close counts, and
 * use, wait and JDBC times. Each getter fetches its key and casts the value on every call, so a
 * key the map lacks gives null. The name and the data-source set are fixed when the object is
 * built.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.command.monitoring.ConnectionPoolInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Connection pool view over the stats table of a JDBC provider or data source; a provider carries its data sources (null for a leaf).
 */
public class JDBCConnectionPoolImpl implements ConnectionPoolInfo
{
    private HashMap table_ = null;
    private String name_ = null;
    private HashSet dataSources_ = null;

    /**
     * Stores map and set by reference; a null table makes every stat getter and toString throw
     * NullPointerException.
     */
    public JDBCConnectionPoolImpl( HashMap table, String name, HashSet dataSources )
    {
        table_ = table;
        name_ = name;
        dataSources_ = dataSources;
    }

    public String getName()
    {
        return name_;
    }

    /**
     * Hands back the set exactly as given, so it can be null and callers must check before
     * iterating.
     */
    public HashSet getDataSources()
    {
        return dataSources_;
    }

    public CynRangeStat getPoolSize()
    {
        return (CynRangeStat) table_.get( "PoolSize" );
    }

    public CynRangeStat getFreePoolSize()
    {
        return (CynRangeStat) table_.get( "FreePoolSize" );
    }

    public CynRangeStat getWaitingThreads()
    {
        return (CynRangeStat) table_.get( "WaitingThreadCount" );
    }

    public CynRangeStat getPercentUsed()
    {
        return (CynRangeStat) table_.get( "PercentUsed" );
    }

    public CynCountStat getCreates()
    {
        return (CynCountStat) table_.get( "CreateCount" );
    }

    public CynCountStat getCloses()
    {
        return (CynCountStat) table_.get( "CloseCount" );
    }

    public CynTimeStat getUseTime()
    {
        return (CynTimeStat) table_.get( "UseTime" );
    }

    public CynTimeStat getWaitTime()
    {
        return (CynTimeStat) table_.get( "WaitTime" );
    }

    public CynTimeStat getJDBCTime()
    {
        return (CynTimeStat) table_.get( "JDBCTime" );
    }

    public String toString()
    {
        // values() follows HashMap iteration order, so the stats print in no fixed order.
        return "JDBCConnectionPoolImpl[" + name_ + ": " + table_.values() + "]";
    }
}
