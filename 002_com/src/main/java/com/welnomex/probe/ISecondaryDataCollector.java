/*
 * Lifecycle contract for a pluggable collector. init receives the controller through which it can
 * register or deregister interested parties, shutdown ends it, and both report their outcome as a
 * boolean; setRequestMapper hands it a RequestMapper.
 */
package com.welnomex.probe;

import com.welnomex.mapper.RequestMapper;

public interface ISecondaryDataCollector {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)39 1.4 ppe.probe/src/java/com/welnomex/probe/ISecondaryDataCollector.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 23:20:37\n\n";
  boolean init(IProbeControllerSecondaryDCManager probeController);
  boolean shutdown();
  void    setRequestMapper(RequestMapper requestMapper);
}
