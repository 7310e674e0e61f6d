package com.welnomex.was.monitoring;

/**
 * A statistic over a level that rises and falls: its current value, low and high water marks,
 * integral over time and mean.
 */
public interface CynRangeStat extends CynStat
{
    long getCurrent();

    long getLowWaterMark();

    long getHighWaterMark();

    double getIntegral();

    double getMean();
}
