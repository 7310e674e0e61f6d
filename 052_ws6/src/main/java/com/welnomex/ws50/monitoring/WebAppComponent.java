package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

import java.util.Set;

/**
 * Statistics of a web application, or of one servlet in it (then without servlets of its own).
 */
public interface WebAppComponent extends java.io.Serializable
{
    Set getServlets();

    String getName();

    CynCountStat getNumLoadedServlets();

    CynCountStat getNumReloads();

    CynCountStat getNumErrors();

    CynTimeStat getAverageResponseTime();

    CynRangeStat getConcurrentRequests();

    CynCountStat getTotalRequests();
}
