/*
 * Holds one server-wide performance summary as values fixed at construction, and each getter
 * returns its field as stored. The pool array and the system properties are kept by reference, not
 * copied. Unlike PerfSnapshotImpl, it carries the session count, paging rate and system
 * properties, but no per-component execution counts.
 */
package com.welnomex.was.monitoring;

import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.PerfSummary;

import java.util.Properties;

/**
 * Server-wide performance summary of a WebSphere server.
 */
public class PerfSummaryImpl implements PerfSummary
{
    private long totalMemory_;
    private long freeMemory_;
    private long ejbCount_;
    private long servletCount_;
    private ConnectionPoolInfo[] pools_;
    private double cpuUtilization_;
    private int sessionCount_;
    private long pagingRate_;
    private double jvmCPU_;
    private Properties sysProps_;

    /**
     * sessionCount is an int while the other counts are longs. cpuUtilization and jvmCPU are both
     * doubles, so passing them in the wrong order goes unnoticed.
     */
    public PerfSummaryImpl(long totalMemory, long freeMemory, long ejbCount, long servletCount,
                           ConnectionPoolInfo[] pools, double cpuUtilization, int sessionCount,
                           long pagingRate, double jvmCPU, Properties sysProps)
    {
        totalMemory_ = totalMemory;
        freeMemory_ = freeMemory;
        ejbCount_ = ejbCount;
        servletCount_ = servletCount;
        pools_ = pools;
        cpuUtilization_ = cpuUtilization;
        sessionCount_ = sessionCount;
        pagingRate_ = pagingRate;
        jvmCPU_ = jvmCPU;
        sysProps_ = sysProps;
    }

    public long getTotalMemory()
    {
        return totalMemory_;
    }

    public long getFreeMemory()
    {
        return freeMemory_;
    }

    public long getTotalEJBExecutionCount()
    {
        return ejbCount_;
    }

    public long getTotalServletExecutionCount()
    {
        return servletCount_;
    }

    public ConnectionPoolInfo[] getConnectionPools()
    {
        return pools_;
    }

    public double getCPUUtilization()
    {
        return cpuUtilization_;
    }

    public int getSessionCount()
    {
        return sessionCount_;
    }

    public long getPagingRate()
    {
        return pagingRate_;
    }

    public double getJVMCPUTime()
    {
        return jvmCPU_;
    }

    public Properties getSystemProperties()
    {
        return sysProps_;
    }

    /**
     * Prints only the number of pools, 0 when the array is null, and leaves out the system
     * properties, for example PerfSummary[...,pools=2,cpu=0.3,sessions=14,...].
     */
    public String toString()
    {
        return "PerfSummary[totalMemory=" + totalMemory_ + ",freeMemory=" + freeMemory_ + ",ejbExecutions=" + ejbCount_
               + ",servletExecutions=" + servletCount_ + ",pools=" + (pools_ == null ? 0 : pools_.length)
               + ",cpu=" + cpuUtilization_ + ",sessions=" + sessionCount_ + ",pagingRate=" + pagingRate_
               + ",jvmCPU=" + jvmCPU_ + "]";
    }
}
