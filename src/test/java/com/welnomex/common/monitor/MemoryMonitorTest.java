/*
 * Starts the shared MemoryMonitor sampling every 20 ms for about ten samples, stops it, and checks
 * the total, the lowest free memory and the available fraction.
 */
package com.welnomex.common.monitor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MemoryMonitorTest {

  @Test
  public void samplesMemoryWhileRunning() throws Exception {
    MemoryMonitor monitor = MemoryMonitor.getInstance();
    monitor.setIntervalTime(20);
    monitor.start();
    Thread.sleep(200);
    monitor.stop();
    assertTrue(monitor.getTotalMemory() > 0);
    assertTrue(monitor.getLowestFreeMemory() <= monitor.getFreeMemory());
    // The available share is a fraction in (0, 1], not a percentage from 0 to 100.
    assertTrue(monitor.getPercentAvailable() > 0 && monitor.getPercentAvailable() <= 1);
  }
}
