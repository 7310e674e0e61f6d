/*
 * Holds one range statistic as values passed in at construction, with the shared name, unit and
 * times kept in CynStatImpl. Only the current value has a setter, so a caller can rescale it after
 * conversion. The water marks, integral and mean stay as they were constructed.
 */
package com.welnomex.was.monitoring;

/**
 * Range statistic data object; the current value can be rescaled (e.g. kilobytes to bytes).
 */
public class CynRangeStatImpl extends CynStatImpl implements CynRangeStat
{
    private long current_;
    private long lowWaterMark_;
    private long highWaterMark_;
    private double integral_;
    private double mean_;

    public CynRangeStatImpl(String name, String description, String unit, long startTime, long lastSampleTime,
                            long current, long lowWaterMark, long highWaterMark, double integral, double mean)
    {
        super(name, description, unit, startTime, lastSampleTime);
        current_ = current;
        lowWaterMark_ = lowWaterMark;
        highWaterMark_ = highWaterMark;
        integral_ = integral;
        mean_ = mean;
    }

    public long getCurrent()
    {
        return current_;
    }

    /**
     * Changes the current value alone: rescaling 4 to 4096 leaves low, high, integral and mean at
     * their constructed values.
     */
    public void setCurrent(long current)
    {
        current_ = current;
    }

    public long getLowWaterMark()
    {
        return lowWaterMark_;
    }

    public long getHighWaterMark()
    {
        return highWaterMark_;
    }

    public double getIntegral()
    {
        return integral_;
    }

    public double getMean()
    {
        return mean_;
    }

    public String toString()
    {
        return getName() + "[current=" + current_ + ",low=" + lowWaterMark_ + ",high=" + highWaterMark_ + ",mean=" + mean_ + "]";
    }
}
