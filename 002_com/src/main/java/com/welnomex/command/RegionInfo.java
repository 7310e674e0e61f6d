/*
 * The constructor takes a one-time snapshot: heap figures from Runtime, CPU from ProbeSystem, and
 * then the native update call. No Java code here sets the thread, transaction or JDBC fields, and
 * the getters only return stored values.
 */
package com.welnomex.command;

import com.welnomex.probe.ProbeSystem;

public class RegionInfo implements RegionInfoIntf {

   // Copyright informaton
   public static final String COPYRIGHT =
      "Licensed Materials - Property of Example\n\n\n" +
      "(C) Copyright Example Corp. 2005 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" + 
      "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

   double cpuUtil;
   long totalMemory;
   long usedMemory;
   private int workerThread;
   private int numTx;
   private int maxJdbc;
   private int pooledJdbc;
   private int availableJdbc;
   private Db2JdbcPooledConnectionInfoIntf[] pooledConnectionInfo = null;
   public RegionInfo () {
      totalMemory = Runtime.getRuntime().totalMemory();
      // Used heap is the allocated heap minus its free part; for example, 256 MB total with 96 MB
      // free gives 160 MB.
      usedMemory = totalMemory - Runtime.getRuntime().freeMemory();
      cpuUtil = ProbeSystem.getAppServerCPU();
      update();
   }

   public double getJvmCpuUtilization () { return cpuUtil; }

   public long getJvmHeapSize () { return totalMemory; }

   public long getUsedJvmHeapSize () { return usedMemory; }

   public int getNumContainerWorkerThread () { return workerThread; }

   public int getCurrentNumTransaction () { return numTx; }

   public int getMaxDb2JdbcPoolSize () { return maxJdbc; }

   public int getDb2JdbcPoolSize () { return pooledJdbc; }

   /**
    * Connections in use are the pool size minus the available connections; for example, 10 pooled
    * with 3 available gives 7.
    */
   public int getNumDb2JdbcPooledConnectionInuse () { return pooledJdbc - availableJdbc; }

   public Db2JdbcPooledConnectionInfoIntf [] getDb2JdbcPooledConnectionInfo () {
      return pooledConnectionInfo;
   }

   private native void update();
}
