/*
 * Holds the application-server summary in plain fields that the delegate fills one setter at a
 * time. Each getter returns exactly what its setter stored, with no checks, so unset strings and
 * transports are null and unset counts are 0.
 */
package com.welnomex.command.runtime;

/**
 * AppServerInfo filled in by the application-server delegate through its setters.
 */
public class AppServerInfoImpl implements AppServerInfo {
  private String productName;
  private String productEdition;
  private String productVersion;
  private String startupDirectory;
  private int numberOfEARs;
  private int numberOfServlets;
  private int numberOfEJBs;
  private int numberOfConnectionPools;
  /**
   * The array reference is stored and returned as is, so later changes the caller makes to its
   * elements show through here.
   */
  private Transport[] transports;

  public String getProductName() { return productName; }
  public void setProductName(String s) { productName = s; }
  public String getProductEdition() { return productEdition; }
  public void setProductEdition(String s) { productEdition = s; }
  public String getProductVersion() { return productVersion; }
  public void setProductVersion(String s) { productVersion = s; }
  public String getStartupDirectory() { return startupDirectory; }
  public void setStartupDirectory(String s) { startupDirectory = s; }
  public int getNumberOfEARs() { return numberOfEARs; }
  public void setNumberOfEARs(int n) { numberOfEARs = n; }
  public int getNumberOfServlets() { return numberOfServlets; }
  public void setNumberOfServlets(int n) { numberOfServlets = n; }
  public int getNumberOfEJBs() { return numberOfEJBs; }
  public void setNumberOfEJBs(int n) { numberOfEJBs = n; }
  public int getNumberOfConnectionPools() { return numberOfConnectionPools; }
  public void setNumberOfConnectionPools(int n) { numberOfConnectionPools = n; }
  public Transport[] getTransports() { return transports; }
  public void setTransports(Transport[] t) { transports = t; }

  /**
   * Renders one line; unset strings print as "null", because that is how StringBuffer appends a
   * null reference. For example, product WAS, edition ND, version 6.1 and 2 EARs begin "WAS ND 6.1
   * startup=... EARs=2".
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(productName).append(' ').append(productEdition).append(' ').append(productVersion);
    sb.append(" startup=").append(startupDirectory);
    sb.append(" EARs=").append(numberOfEARs).append(" servlets=").append(numberOfServlets);
    sb.append(" EJBs=").append(numberOfEJBs).append(" pools=").append(numberOfConnectionPools);
    sb.append(" transports=");
    // A null array leaves "transports=" with nothing after it.
    if (transports != null) {
      for (int i = 0; i < transports.length; i++) sb.append(i == 0 ? "" : ",").append(transports[i]);
    }
    return sb.toString();
  }
}
