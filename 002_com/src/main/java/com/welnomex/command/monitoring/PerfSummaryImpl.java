package com.welnomex.command.monitoring;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Platform figures shared by the application-server performance summaries: the paging rate of
 * the machine and the properties of the JVM.
 */
public class PerfSummaryImpl {

  private static final String VMSTAT = "/proc/vmstat";
  private static long lastPages = -1;
  private static long lastTime = 0;

  /**
   * Pages swapped in and out per second since the previous call, read from /proc/vmstat
   * (pswpin + pswpout). The first call, or a system without /proc/vmstat, gives 0.
   */
  public static synchronized long getPageRate() {
    long pages = readSwappedPages();
    long now = System.currentTimeMillis();
    long rate = 0;
    if (pages >= 0 && lastPages >= 0 && now > lastTime) {
      rate = ((pages - lastPages) * 1000) / (now - lastTime);
    }
    lastPages = pages;
    lastTime = now;
    return rate;
  }

  /**
   * A copy of the JVM's system properties.
   */
  public static Properties getProps() {
    Properties result = new Properties();
    result.putAll(System.getProperties());
    return result;
  }

  private static long readSwappedPages() {
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader(VMSTAT));
      long total = 0;
      String line;
      while ((line = in.readLine()) != null) {
        if (line.startsWith("pswpin ") || line.startsWith("pswpout ")) {
          total += Long.parseLong(line.substring(line.indexOf(' ') + 1).trim());
        }
      }
      return total;
    } catch (IOException e) {
      return -1;
    } catch (NumberFormatException e) {
      return -1;
    } finally {
      if (in != null) {
        try { in.close(); } catch (IOException e) { }
      }
    }
  }
}
