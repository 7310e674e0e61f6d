/*
 * Maps the transaction service's statistics map onto JTARuntime. It reads global begun, committed
 * and rolled-back counts, the active-transaction range, the global duration and the local begun
 * count by key on every call. A key absent from the map makes its getter return null.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.JTARuntime;

import java.util.HashMap;

/**
 * JTARuntime view over the stats table of the transaction service.
 */
public class JTARuntimeImpl implements JTARuntime
{
    private HashMap table_ = null;
    private String name_ = null;

    public JTARuntimeImpl( HashMap table, String name )
    {
        table_ = table;
        name_ = name;
    }

    public String getName()
    {
        return name_;
    }

    public CynCountStat getGlobalTransBegun()
    {
        return (CynCountStat) table_.get( "GlobalBegunCount" );
    }

    public CynCountStat getGlobalTransCommitted()
    {
        return (CynCountStat) table_.get( "CommittedCount" );
    }

    /**
     * The key is spelled RolledbackCount with a lower-case b; a map using another spelling makes
     * this return null.
     */
    public CynCountStat getGlobalTransRolledBack()
    {
        return (CynCountStat) table_.get( "RolledbackCount" );
    }

    public CynRangeStat getGlobalTransActive()
    {
        return (CynRangeStat) table_.get( "ActiveCount" );
    }

    public CynTimeStat getGlobalTransDuration()
    {
        return (CynTimeStat) table_.get( "GlobalTranTime" );
    }

    public CynCountStat getLocalTransBegun()
    {
        return (CynCountStat) table_.get( "LocalBegunCount" );
    }

    /**
     * Stats appear in HashMap iteration order, which is not fixed.
     */
    public String toString()
    {
        return "JTARuntimeImpl[" + name_ + ": " + table_.values() + "]";
    }
}
