/*
 * Keeps the five values that every statistic shares. The subclass constructors set them once, and
 * the CynStat getters expose them read-only. Subclasses add their own measured fields and any
 * setters.
 */
package com.welnomex.was.monitoring;

/**
 * The part common to the statistic data objects.
 */
public abstract class CynStatImpl implements CynStat
{
    private String name_;
    private String description_;
    private String unit_;
    private long startTime_;
    private long lastSampleTime_;

    /**
     * Protected, so only subclasses build it. No argument is checked, so a null name, description
     * or unit is kept as given.
     */
    protected CynStatImpl(String name, String description, String unit, long startTime, long lastSampleTime)
    {
        name_ = name;
        description_ = description;
        unit_ = unit;
        startTime_ = startTime;
        lastSampleTime_ = lastSampleTime;
    }

    public String getName()
    {
        return name_;
    }

    public String getDescription()
    {
        return description_;
    }

    public String getUnit()
    {
        return unit_;
    }

    public long getStartTime()
    {
        return startTime_;
    }

    public long getLastSampleTime()
    {
        return lastSampleTime_;
    }
}
