/*
 * Controller-side interface for adding an IProbeInterestedParty to, or removing one from, the
 * parties it manages, and for reporting the application server name; it is the object a secondary
 * data collector's init receives.
 */
package com.welnomex.probe;

public interface IProbeControllerSecondaryDCManager {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)42 1.5 ppe.probe/src/java/com/welnomex/probe/IProbeControllerSecondaryDCManager.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 23:20:39\n\n";
  void registerProbeInterestedParty(IProbeInterestedParty interestedParty);
  void deregisterProbeInterestedParty(IProbeInterestedParty interestedParty);
  String getAppServerName();
}
