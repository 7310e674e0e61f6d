/*
 * Stores one time statistic's count, total, mean, minimum and maximum exactly as passed to the
 * constructor, with the shared name, unit and times in CynStatImpl. Nothing can be set afterwards.
 * The mean is taken as given, not derived from total and count.
 */
package com.welnomex.was.monitoring;

/**
 * Time (or average) statistic data object.
 */
public class CynTimeStatImpl extends CynStatImpl implements CynTimeStat
{
    private long count_;
    private long total_;
    private double mean_;
    private long min_;
    private long max_;

    public CynTimeStatImpl(String name, String description, String unit, long startTime, long lastSampleTime,
                           long count, long total, double mean, long min, long max)
    {
        super(name, description, unit, startTime, lastSampleTime);
        count_ = count;
        total_ = total;
        mean_ = mean;
        min_ = min;
        max_ = max;
    }

    public long getCount()
    {
        return count_;
    }

    public long getTotal()
    {
        return total_;
    }

    public double getMean()
    {
        return mean_;
    }

    public long getMin()
    {
        return min_;
    }

    public long getMax()
    {
        return max_;
    }

    /**
     * Renders, for example, Wait[count=3,total=30,mean=10.0,min=5,max=15]; description, unit and
     * times are left out.
     */
    public String toString()
    {
        return getName() + "[count=" + count_ + ",total=" + total_ + ",mean=" + mean_ + ",min=" + min_ + ",max=" + max_ + "]";
    }
}
