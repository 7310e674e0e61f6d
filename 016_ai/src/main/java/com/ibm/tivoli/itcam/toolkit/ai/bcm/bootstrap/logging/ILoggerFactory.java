/*
 * Declares how the bootstrap obtains and tunes loggers. Trace loggers are requested by name, and
 * message loggers by name plus a bundle name. Each request passes a recipient that can be called
 * back with the initialized logger. Levels can be reset per trace component with an int result,
 * and a call stack display setting can be written and read back.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging;

public interface ILoggerFactory {
	String COPYRIGHT = 
		  "Licensed Materials - Property of Acme Systems"
		+ "\n\n5724-L62"
		+ "\n\n(C) Copyright Acme Systems 2004, 2008 All Rights Reserved."
		+ "\n\nUS Government Users Restricted Rights - Use, duplication or"
		+ "\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems."
		+ "\n";
		
	public final static String ID =
		"@(#)71 1.1.1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/logging/ILoggerFactory.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/08 17:43:35";
	
	public final static String MAINT = "@(#) 162475,184067,190669,193320";
	
    public ITraceLogger getTraceLogger(String loggerName,
        ITraceLoggerInitNotifyRecipient recipient);
    public ITraceLogger getMsgLogger(String loggerName, String bundleName,
        ITraceLoggerInitNotifyRecipient recipient);
    public int resetLogLevel(String traceComponent, LogLevel traceLevel);
    public void setCallStackDisplay(int displayLevel);
    public int getCallStackDisplay();
}
