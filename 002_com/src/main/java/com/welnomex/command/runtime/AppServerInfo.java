package com.welnomex.command.runtime;

/**
 * Summary of the application server: product, startup directory, module counts, connection
 * pools and transports.
 */
public interface AppServerInfo extends java.io.Serializable {
  String getProductName();
  String getProductEdition();
  String getProductVersion();
  String getStartupDirectory();
  int getNumberOfEARs();
  int getNumberOfServlets();
  int getNumberOfEJBs();
  int getNumberOfConnectionPools();
  Transport[] getTransports();
}
