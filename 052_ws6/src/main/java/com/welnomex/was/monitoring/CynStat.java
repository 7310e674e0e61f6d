package com.welnomex.was.monitoring;

/**
 * One performance statistic converted from the application server's own statistic: its name,
 * description, unit and the start and last sample times (milliseconds).
 */
public interface CynStat extends java.io.Serializable
{
    String getName();

    String getDescription();

    String getUnit();

    long getStartTime();

    long getLastSampleTime();
}
