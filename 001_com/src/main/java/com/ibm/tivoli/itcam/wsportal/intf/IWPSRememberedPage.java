package com.ibm.tivoli.itcam.wsportal.intf;

/**
 * A portal page remembered on the thread context stack by the gateway servlet transaction.
 */
public interface IWPSRememberedPage {
  String getResourceName();
  void setPageName(String pageName);
}
