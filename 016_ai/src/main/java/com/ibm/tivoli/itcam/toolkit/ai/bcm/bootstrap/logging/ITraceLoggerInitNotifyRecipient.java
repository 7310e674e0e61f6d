/*
 * Callback type passed to ILoggerFactory's getters and to ITraceLogger.notifyWhenInitCompleted.
 * Its single method receives the ITraceLogger being reported as initialized.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging;

public interface ITraceLoggerInitNotifyRecipient {
	String COPYRIGHT = 
		  "Licensed Materials - Property of Acme Systems"
		+ "\n\n5697-J18"
		+ "\n\n(C) Copyright Acme Systems 2004, 2008 All Rights Reserved."
		+ "\n\nUS Government Users Restricted Rights - Use, duplication or"
		+ "\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems."
		+ "\n\n";
		
	public final static String ID =
		"@(#)06 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/logging/ITraceLoggerInitNotifyRecipient.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/18/08 19:00:21";
	
	public final static String MAINT = "@(#) 190669";
	
    public void notifyTraceLoggerInitialized(ITraceLogger traceLogger);
}
