package com.welnomex.command;

/**
 * The data collector's command agent: the switches that the application-server hooks set on it.
 */
public class CommandAgent {

  private static volatile boolean httpDetails = false;

  /**
   * Turns the collection of HTTP request details (URL, query, user) on or off.
   */
  public static void useHttpDetails(boolean flag) {
    httpDetails = flag;
  }
}
