package com.welnomex.was.monitoring;

/**
 * A statistic over timed events (or averaged values): how many, their total, mean, minimum and
 * maximum.
 */
public interface CynTimeStat extends CynStat
{
    long getCount();

    long getTotal();

    double getMean();

    long getMin();

    long getMax();
}
