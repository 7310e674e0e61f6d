/*
 * Adds to the command-level ORBData the ORB's request counts, lookup time and per-interceptor
 * statistics.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

/**
 * Statistics of the server's ORB and its interceptors.
 */
public interface ORBData extends com.welnomex.command.monitoring.ORBData
{
    String getName();

    /**
     * Holds one entry per ORB interceptor, each with its own processing time.
     */
    ORBInterceptor[] getORBInterceptors();

    CynRangeStat getConcurrentRequests();

    CynCountStat getTotalRequests();

    CynTimeStat getLookupTime();
}
