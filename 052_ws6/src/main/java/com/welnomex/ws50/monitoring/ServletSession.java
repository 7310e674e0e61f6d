/*
 * Exposes the statistics of one HTTP session manager as Cyn statistics, serializable for transfer.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

/**
 * Statistics of one HTTP session manager.
 */
public interface ServletSession extends java.io.Serializable
{
    String getName();

    CynCountStat getActivateForNonExistSessions();

    CynCountStat getInvalidatedViaTimeout();

    CynTimeStat getTimeSinceLastActivated();

    CynCountStat getAffinityBreaks();

    /**
     * Sizes as well as times are time statistics, so each write, read or object size gives a
     * count, total, mean, minimum and maximum.
     */
    CynTimeStat getExternalWriteSize();

    CynTimeStat getExternalWriteTime();

    CynTimeStat getExternalReadSize();

    CynTimeStat getExternalReadTime();

    CynCountStat getCacheDiscards();

    CynCountStat getNoRoomForNewSessions();

    /**
     * Live and active sessions are the only range statistics here, each with a current value and
     * water marks.
     */
    CynRangeStat getLiveSessions();

    CynRangeStat getActiveSessions();

    CynTimeStat getSessionLifeTime();

    CynCountStat getInvalidatedSessions();

    CynCountStat getCreatedSessions();

    CynTimeStat getSerializableSessObjSize();
}
