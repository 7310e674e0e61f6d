package com.welnomex.command.runtime;

/**
 * One HTTP transport (listening end point) of the application server.
 */
public interface Transport extends java.io.Serializable {
  String getHost();
  int getPort();
  String getScheme();
}
