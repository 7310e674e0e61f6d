/*
 * Single-method callback that receives one IProbeInterestedParty on each call to
 * nextInterestedParty, so code holding several parties can apply the same action to them one after
 * another.
 */
package com.welnomex.probe;

public interface IMultipleInterestedPartyCaller {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)65 1.5 ppe.probe/src/java/com/welnomex/probe/IMultipleInterestedPartyCaller.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 23:20:41\n\n";
  void nextInterestedParty(IProbeInterestedParty interestedParty);
}
