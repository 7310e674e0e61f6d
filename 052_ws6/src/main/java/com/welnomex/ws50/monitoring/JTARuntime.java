/*
 * Narrows the command-level JTARuntime to statistics of the transaction service, typed as Cyn
 * statistics.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

/**
 * Statistics of the transaction service.
 */
public interface JTARuntime extends com.welnomex.command.monitoring.JTARuntime
{
    String getName();

    CynCountStat getGlobalTransBegun();

    CynCountStat getGlobalTransCommitted();

    CynCountStat getGlobalTransRolledBack();

    /**
     * Active global transactions form a range statistic with a current value and water marks;
     * begun, committed and rolled back are plain counts.
     */
    CynRangeStat getGlobalTransActive();

    CynTimeStat getGlobalTransDuration();

    CynCountStat getLocalTransBegun();
}
