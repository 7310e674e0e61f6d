package com.welnomex.was.monitoring;

/**
 * Count statistic data object; the count can be rescaled (e.g. kilobytes to bytes).
 */
public class CynCountStatImpl extends CynStatImpl implements CynCountStat
{
    private long count_;

    public CynCountStatImpl(String name, String description, String unit, long startTime, long lastSampleTime, long count)
    {
        super(name, description, unit, startTime, lastSampleTime);
        count_ = count;
    }

    public long getCount()
    {
        return count_;
    }

    public void setCount(long count)
    {
        count_ = count;
    }

    public String toString()
    {
        return getName() + "[count=" + count_ + "]";
    }
}
