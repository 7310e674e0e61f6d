/*
 * Carries one sampled set of server performance figures: the constructor takes every value at
 * once, and each getter returns its field unchanged. The arrays and the execute-queue set are
 * stored by reference without copying, so a caller that changes them later changes the snapshot
 * too. Unlike PerfSummaryImpl, it carries per-servlet and per-EJB execution counts, the JTA
 * runtime and the execute queues, but no session count, paging rate or system properties.
 */
package com.welnomex.was.monitoring;

import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.ExecutionCount;
import com.welnomex.command.monitoring.JTARuntime;
import com.welnomex.command.monitoring.PerfSnapshot;

import java.util.Set;

/**
 * Performance snapshot of a WebSphere server: the summary figures with the per-servlet and per-EJB
 * execution counts, the JTA runtime and the execute queues.
 */
public class PerfSnapshotImpl implements PerfSnapshot
{
    private long totalMemory_;
    private long freeMemory_;
    private long ejbCount_;
    private long servletCount_;
    private ConnectionPoolInfo[] pools_;
    private double cpuUtilization_;
    private ExecutionCount[] webExecCounts_;
    private ExecutionCount[] ejbExecCounts_;
    private JTARuntime jtaRuntime_;
    private Set executeQueues_;
    private double jvmCPU_;

    /**
     * Argument order matters: ejbCount comes before servletCount, and both are longs, so swapping
     * them still compiles.
     */
    public PerfSnapshotImpl(long totalMemory, long freeMemory, long ejbCount, long servletCount,
                            ConnectionPoolInfo[] pools, double cpuUtilization, ExecutionCount[] webExecCounts,
                            ExecutionCount[] ejbExecCounts, JTARuntime jtaRuntime, Set executeQueues, double jvmCPU)
    {
        totalMemory_ = totalMemory;
        freeMemory_ = freeMemory;
        ejbCount_ = ejbCount;
        servletCount_ = servletCount;
        pools_ = pools;
        cpuUtilization_ = cpuUtilization;
        webExecCounts_ = webExecCounts;
        ejbExecCounts_ = ejbExecCounts;
        jtaRuntime_ = jtaRuntime;
        executeQueues_ = executeQueues;
        jvmCPU_ = jvmCPU;
    }

    public long getTotalMemory()
    {
        return totalMemory_;
    }

    public long getFreeMemory()
    {
        return freeMemory_;
    }

    /**
     * Backed by the ejbCount constructor argument, the total over all EJBs; getEJBExecutionCounts
     * gives the per-component breakdown.
     */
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

    public ExecutionCount[] getWebExecutionCounts()
    {
        return webExecCounts_;
    }

    public ExecutionCount[] getEJBExecutionCounts()
    {
        return ejbExecCounts_;
    }

    public JTARuntime getJTARuntime()
    {
        return jtaRuntime_;
    }

    public Set getExecuteQueues()
    {
        return executeQueues_;
    }

    public double getJVMCPUTime()
    {
        return jvmCPU_;
    }

    /**
     * Null arrays print as [] and a null queue set as 0, so partial snapshots still print. Pools,
     * JTA runtime and JVM CPU time are left out, for example
     * PerfSnapshot[...,web=[a=1],ejb=[],executeQueues=0,cpu=0.5].
     */
    public String toString()
    {
        return "PerfSnapshot[totalMemory=" + totalMemory_ + ",freeMemory=" + freeMemory_ + ",ejbExecutions=" + ejbCount_
               + ",servletExecutions=" + servletCount_ + ",web=" + java.util.Arrays.asList(webExecCounts_ == null ? new ExecutionCount[0] : webExecCounts_)
               + ",ejb=" + java.util.Arrays.asList(ejbExecCounts_ == null ? new ExecutionCount[0] : ejbExecCounts_)
               + ",executeQueues=" + (executeQueues_ == null ? 0 : executeQueues_.size()) + ",cpu=" + cpuUtilization_ + "]";
    }
}
