/*
 * Wraps one bean's statistics map together with the bean's name, its per-method objects and an int
 * kind, all supplied by the caller. Each stat getter looks up a fixed key such as MethodCallCount
 * or LiveCount on every call and casts the value it finds. An absent key therefore gives null, and
 * a value of another stat type throws ClassCastException.
 */
package com.welnomex.ws6.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.EJBMethod;

import java.util.HashMap;

/**
 * Statistics of one enterprise bean, with its methods and its kind (1001 stateless, 1002 stateful, 1003 entity, 1004 message driven).
 */
public class EJBComponentImpl implements java.io.Serializable
{
    private HashMap table_ = null;
    private String name_ = null;
    private EJBMethod[] methods_ = null;
    private int type_ = 0;

    /**
     * Keeps the caller's map and array themselves, not copies, so later changes show through the
     * getters; table must be non-null, because every getter and toString read it.
     */
    public EJBComponentImpl( HashMap table, String name, EJBMethod[] methods, int type )
    {
        table_ = table;
        name_ = name;
        methods_ = methods;
        type_ = type;
    }

    public String getName()
    {
        return name_;
    }

    public EJBMethod[] getMethods()
    {
        return methods_;
    }

    public int getType()
    {
        return type_;
    }

    public CynCountStat getTotalMethodCalls()
    {
        return (CynCountStat) table_.get( "MethodCallCount" );
    }

    public CynTimeStat getMethodResponseTime()
    {
        return (CynTimeStat) table_.get( "MethodResponseTime" );
    }

    public CynCountStat getCreates()
    {
        return (CynCountStat) table_.get( "CreateCount" );
    }

    public CynCountStat getRemoves()
    {
        return (CynCountStat) table_.get( "RemoveCount" );
    }

    public CynRangeStat getLiveBeans()
    {
        return (CynRangeStat) table_.get( "LiveCount" );
    }

    public String toString()
    {
        return "EJBComponentImpl[" + name_ + ": " + table_.values() + "]";
    }
}
