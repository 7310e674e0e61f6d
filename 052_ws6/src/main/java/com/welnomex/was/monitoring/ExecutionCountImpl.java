/*
 * Pairs a component name with the number of times it ran, both fixed at construction.
 */
package com.welnomex.was.monitoring;

import com.welnomex.command.monitoring.ExecutionCount;

/**
 * Number of executions of one named component.
 */
public class ExecutionCountImpl implements ExecutionCount
{
    private String name_;
    private long count_;

    public ExecutionCountImpl(String name, long count)
    {
        name_ = name;
        count_ = count;
    }

    public String getName()
    {
        return name_;
    }

    public long getCount()
    {
        return count_;
    }

    /**
     * Prints name=count, for example MyServlet=12, which is how these elements appear inside a
     * snapshot's toString.
     */
    public String toString()
    {
        return name_ + "=" + count_;
    }
}
