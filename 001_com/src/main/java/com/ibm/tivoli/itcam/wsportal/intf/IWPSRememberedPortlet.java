package com.ibm.tivoli.itcam.wsportal.intf;

/**
 * A portlet remembered on the thread context stack by the portlet transaction.
 */
public interface IWPSRememberedPortlet {
  String getResourceName();
}
