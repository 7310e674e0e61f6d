package com.welnomex.probe;

/**
 * Native-side hooks driven by JNIThreadPool. threadNum runs from 0 to the pool's thread count
 * minus one, and cleanup follows start even if start throws.
 */
public interface JNIThreadCallBack {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)40 1.6 ppe.probe/src/java/com/welnomex/probe/JNIThreadCallBack.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 23:22:05\n\n";
  //  runs on the worker thread threadNum
  void startNativeThread(int threadNum);
  
  //  asks the native side of thread threadNum to stop
  void stopNativeThread(int threadNum);
  
  //  called once the worker thread threadNum has finished
  void cleanupNativeThread(int threadNum);
}
