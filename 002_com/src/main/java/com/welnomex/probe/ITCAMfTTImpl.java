/*
 * Lazily created singleton that binds a caller-supplied token to the current transaction's
 * correlator. The constructor caches the ProbeLogger and TokenManager instances.
 * bindTokenToCorrelator then only fetches the current correlator from TransactionManager's
 * application data and passes the token and correlator to the token manager.
 */
package com.welnomex.probe;

import com.welnomex.probe.log.ProbeLogger;
import com.ibm.tivoli.transperf.instr.tknmgr.TokenManager;
import com.ibm.tivoli.transperf.instr.tm.ApplicationData;
import com.ibm.tivoli.transperf.instr.tm.TransactionManager;

public class ITCAMfTTImpl implements ITCAMfTT {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)43 1.4 ppe.probe/src/java/com/welnomex/probe/ITCAMfTTImpl.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 23:20:45\n\n";
  /**
   * volatile lets the double-checked test in getInstance see a fully constructed object; without
   * it, another thread could read a reference to a half-built instance.
   */
  private static volatile ITCAMfTT instance_ = null;
  private ProbeLogger logger_ = null;
  private TokenManager tokenMgr_ = null;
  private ITCAMfTTImpl(){
    logger_ = ProbeLogger.getInstance();
    tokenMgr_ = TokenManager.getInstance();
  }
  public static ITCAMfTT getInstance(){
    if (instance_ == null){
      synchronized(ITCAMfTTImpl.class){
        if (instance_ == null){
          instance_ = new ITCAMfTTImpl();
        }
      }
    }
    return instance_;
  }
  /**
   * Bind a token to a correlator.
   *
   * @param token - token to bind to the correlator
   */
  public void bindTokenToCorrelator(byte[] token) {
    // Any Throwable from fetching the correlator or from binding is caught and dropped, so this
    // method does not report failure to its caller.
    try{
      ApplicationData appData = TransactionManager.getApplicationData();
      byte[] correlator = appData.getCurrentCorrelator();
      tokenMgr_.bindTokenToCorrelator(token, correlator);
    } catch (Throwable exc){
    }
  }
}
