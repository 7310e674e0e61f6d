/*
 * Exposes one EJB method's call count and response-time statistics under its name, serializable
 * for transfer.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynTimeStat;

/**
 * Statistics of one EJB method.
 */
public interface EJBMethod extends java.io.Serializable
{
    String getName();

    CynCountStat getMethodCalls();

    CynTimeStat getMethodResponseTime();
}
