package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynTimeStat;

/**
 * Statistics of one ORB interceptor.
 */
public interface ORBInterceptor extends java.io.Serializable
{
    String getName();

    CynTimeStat getProcessingTime();
}
