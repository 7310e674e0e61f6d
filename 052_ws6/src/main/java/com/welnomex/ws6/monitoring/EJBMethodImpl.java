/*
 * Exposes one bean method's statistics map through EJBMethod, reading MethodCallCount and
 * MethodResponseTime by key on every call; a missing key yields null.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.EJBMethod;

import java.util.HashMap;

/**
 * EJBMethod view over the stats table of one bean method.
 */
public class EJBMethodImpl implements EJBMethod
{
    private HashMap table_ = null;
    private String name_ = null;

    /**
     * Holds the caller's map itself, so stats added to it later become visible.
     */
    public EJBMethodImpl( HashMap table, String name )
    {
        table_ = table;
        name_ = name;
    }

    public String getName()
    {
        return name_;
    }

    public CynCountStat getMethodCalls()
    {
        return (CynCountStat) table_.get( "MethodCallCount" );
    }

    public CynTimeStat getMethodResponseTime()
    {
        return (CynTimeStat) table_.get( "MethodResponseTime" );
    }

    public String toString()
    {
        return "EJBMethodImpl[" + name_ + ": " + table_.values() + "]";
    }
}
