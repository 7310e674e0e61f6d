/*
 * Presents a J2C connection factory's statistics by looking each one up by name in the table given
 * at construction and casting it to the expected statistic type. A group node carries its
 * factories as a set of connectors, and a leaf has null there. The table and the set are stored by
 * reference, so later changes to them show through.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.Connector;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Connector view over the stats table of a J2C connection factory; a group node carries its factories as connectors (null for a leaf).
 */
public class ConnectorImpl implements Connector
{
    private HashMap table_ = null;
    private String name_ = null;
    private HashSet connectors_ = null;

    public ConnectorImpl( HashMap table, String name, HashSet connectors )
    {
        table_ = table;
        name_ = name;
        connectors_ = connectors;
    }

    public String getName()
    {
        return name_;
    }

    /**
     * Returns HashSet, narrowing the Set the interface declares; null marks a leaf factory rather
     * than an empty group.
     */
    public HashSet getConnectors()
    {
        return connectors_;
    }

    /**
     * Each statistic getter returns null when its key is missing and throws ClassCastException
     * when the entry is another statistic type; for example, PoolSize must map to a CynRangeStat.
     */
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

    public String toString()
    {
        return "ConnectorImpl[" + name_ + ": " + table_.values() + "]";
    }
}
