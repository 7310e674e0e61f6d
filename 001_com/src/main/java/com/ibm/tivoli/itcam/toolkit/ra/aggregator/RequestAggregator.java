package com.ibm.tivoli.itcam.toolkit.ra.aggregator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Aggregates transactions reported by the adapters. A start call opens a transaction on the
 * calling thread; the stop call with the same application and transaction name closes the
 * innermost open one and adds its elapsed time to the aggregate of that name.
 */
public class RequestAggregator {

  /** Status of a transaction that ended normally (ARM status good). */
  public static final int STATUS_GOOD = 0;

  /**
   * Count, failures (status other than STATUS_GOOD) and elapsed times of one transaction name.
   */
  public static class Aggregate {
    private int count;
    private int failed;
    private long totalTime;
    private long maxTime;

    public int getCount() { return count; }
    public int getFailed() { return failed; }
    public long getTotalTime() { return totalTime; }
    public long getMaxTime() { return maxTime; }

    public String toString() {
      return "count=" + count + " failed=" + failed + " totalTime=" + totalTime + " maxTime=" + maxTime;
    }
  }

  private static class OpenTransaction {
    final String key;
    final long start;
    OpenTransaction(String key) {
      this.key = key;
      this.start = System.currentTimeMillis();
    }
  }

  private final ThreadLocal open = new ThreadLocal() {
    protected Object initialValue() {
      return new LinkedList();
    }
  };
  private final Map aggregates = new TreeMap();

  /**
   * Opens a transaction on this thread. The context names and values (paired by position) describe
   * the transaction for the ARM start; the aggregate is kept by application and transaction name.
   */
  public void startTransaction(String appName, String tranName, String[] contextNames, String[] contextValues) {
    ((LinkedList) open.get()).addLast(new OpenTransaction(key(appName, tranName)));
  }

  /**
   * Ends the innermost open transaction of the name on this thread; ignored when none is open.
   * The last argument carries extra text for the ARM stop and is not aggregated.
   */
  public void stopTransaction(String appName, String tranName, int status, String info) {
    LinkedList stack = (LinkedList) open.get();
    String key = key(appName, tranName);
    for (int i = stack.size() - 1; i >= 0; i--) {
      OpenTransaction t = (OpenTransaction) stack.get(i);
      if (t.key.equals(key)) {
        stack.remove(i);
        long elapsed = System.currentTimeMillis() - t.start;
        synchronized (aggregates) {
          Aggregate a = (Aggregate) aggregates.get(key);
          if (a == null) {
            a = new Aggregate();
            aggregates.put(key, a);
          }
          a.count++;
          if (status != STATUS_GOOD) a.failed++;
          a.totalTime += elapsed;
          if (elapsed > a.maxTime) a.maxTime = elapsed;
        }
        return;
      }
    }
  }

  /**
   * The aggregates by "application/transaction" name, sorted by name.
   */
  public Map getAggregates() {
    synchronized (aggregates) {
      Map copy = new TreeMap();
      for (Iterator it = aggregates.entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry) it.next();
        Aggregate a = (Aggregate) e.getValue();
        Aggregate c = new Aggregate();
        c.count = a.count;
        c.failed = a.failed;
        c.totalTime = a.totalTime;
        c.maxTime = a.maxTime;
        copy.put(e.getKey(), c);
      }
      return copy;
    }
  }

  private static String key(String appName, String tranName) {
    return appName + "/" + tranName;
  }
}
