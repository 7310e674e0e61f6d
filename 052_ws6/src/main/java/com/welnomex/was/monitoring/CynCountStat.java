package com.welnomex.was.monitoring;

/**
 * A statistic that counts events.
 */
public interface CynCountStat extends CynStat
{
    long getCount();
}
