/*
 * Holds the startup-trigger settings as raw strings and, in prepare(), turns them into typed
 * values. These values are a wait count, the kind of event to wait for, a log file name looked up
 * in the toolkit properties, a class and method split from class#method, a wait-until-complete
 * setting and a post-notify delay. The getters return only what prepare() derived, so it must run
 * before any of them. performSpecialMerge copies just two settings from another instance, and only
 * when that instance actually set them. Any two instances compare equal.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.common.MessageFormatter;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAsynchronousTriggerConfigInfo;

class DCStartupInfo implements XMLParser.ParsableObject, IAsynchronousTriggerConfigInfo, ISpecialMergeRequired {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Example Corp. 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	public static final String ID = "@(#)19 1.6.2.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/DCStartupInfo.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:41:50";
	public static final String MAINT = "@(#) 150689,157956,172471,189922";

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.DCStartupInfo";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	private static final String WAIT_FOR_NOTIFICATION_KEYWORD = "notification";
	private static final String WAIT_FOR_LOGMESSAGE_KEYWORD = "LogMessage";
	private static final String WAIT_FOR_WAIT_FOR_EVENT_CLASSLOAD_KEYWORD = "ClassLoad";
	private static final String WAIT_FOR_WAIT_FOR_EVENT_METHOD_START_KEYWORD = "MethodStart";
	private static final String WAIT_FOR_WAIT_FOR_EVENT_METHOD_STOP_KEYWORD = "MethodStop";

	/**
	 * Raw text values that prepare() checks and converts; null means the value was not given.
	 */
	public String waitFor;
	public String waitForEvent;
	public String waitForLogFile;
	public String waitForLogMessage;
	public String waitForClassLoad;
	public String waitForMethod;
	public String waitUntilComplete;
	public String postNotifyDelay;
	public String classType;
	public String weaverEnv;

	private String logFileName;

	/**
	 * One of the WAIT_FOR_EVENT_* constants, chosen in prepare() from waitForEvent.
	 */
	private byte bWaitForEvent;
	/**
	 * -1 means no wait count was given; otherwise it holds the parsed waitFor number.
	 */
	private int iWaitFor;
	private String waitForMethodName;
	private String waitForMethodClassName;
	private String waitForUserClass;

	/**
	 * Starts at WAIT_UNTIL_COMPLETE_UNKNOWN, the byte default, and stays there unless
	 * waitUntilComplete is "true" or "false" in any letter case.
	 */
	private byte bWaitUntilComplete;
	private int	 iPostNotifyDelay;

	private static final byte WAIT_UNTIL_COMPLETE_UNKNOWN 	= 0;
	private static final byte WAIT_UNTIL_COMPLETE_YES 		= 1;
	private static final byte WAIT_UNTIL_COMPLETE_NO 		= 2;


	/**
	 * @see XMLParser.ParsableObject
	 */
	public void prepare() throws Exception {

		// setup waitFor amount
		iWaitFor = -1;
		// A non-numeric waitFor such as "abc" fails parsing and is reported as an invalid value
		// rather than ignored.
		if (waitFor != null) {
			try {
				iWaitFor = Integer.parseInt(waitFor);
			}
			catch(NumberFormatException e) {
				throw new XML2ObjectException(MessageFormatter.getString("INVALID_WAITFOR_VALUE", new String[] { waitFor } ));
			}
		}

		// setup wait for event requirements

 		if (waitForEvent == null) {
			// With no event named, the timer is used and a wait count is required; an explicit
			// waitFor of "-1" is also rejected here, because it equals the unset marker.
			if (iWaitFor == -1) {
				throw new XML2ObjectException(MessageFormatter.getString("MISSING_WAITFOR_VALUE"));
			}
			bWaitForEvent = WAIT_FOR_EVENT_TIMER;
		} else if (waitForEvent.equalsIgnoreCase(WAIT_FOR_NOTIFICATION_KEYWORD)) {
			// Keywords are matched case-insensitively, so "logmessage" and "LOGMESSAGE" both
			// select the log-message event.
			bWaitForEvent = WAIT_FOR_EVENT_NOTIFICATION;
		} else if (waitForEvent.equalsIgnoreCase(WAIT_FOR_LOGMESSAGE_KEYWORD)) {
			bWaitForEvent = WAIT_FOR_EVENT_LOGMESSAGE;
		} else if (waitForEvent.equalsIgnoreCase(WAIT_FOR_WAIT_FOR_EVENT_CLASSLOAD_KEYWORD)) {
			bWaitForEvent = WAIT_FOR_EVENT_CLASSLOAD;
		} else if (waitForEvent.equalsIgnoreCase(WAIT_FOR_WAIT_FOR_EVENT_METHOD_START_KEYWORD)) {
			bWaitForEvent = WAIT_FOR_EVENT_METHOD_START;
		} else if (waitForEvent.equalsIgnoreCase(WAIT_FOR_WAIT_FOR_EVENT_METHOD_STOP_KEYWORD)) {
			bWaitForEvent = WAIT_FOR_EVENT_METHOD_STOP;
		} else {
			// any other value names a user notification class
			bWaitForEvent = WAIT_FOR_EVENT_CLASS;
		}

		switch(bWaitForEvent) {
		case WAIT_FOR_EVENT_LOGMESSAGE:
			if (waitForLogMessage == null) {
				throw new XML2ObjectException(MessageFormatter.getString("MISSING_WAITFORLOGMESSAGE_VALUE"));
			}
			if (waitForLogFile == null) {
				throw new XML2ObjectException(MessageFormatter.getString("MISSING_WAITFORLOGFILE_VALUE"));
			}

			// waitForLogFile names a toolkit property, and the property's value becomes the log
			// file name; an undefined property is an error.
			logFileName = BcmBootstrap.getBcmBootstrap().getToolkitProperties().getProperty(waitForLogFile);
			if (logFileName == null) {
				throw new XML2ObjectException(MessageFormatter.getString("UNDEFINED_PROPERTY", new String[] { waitForLogFile }));
			}

			break;
		case WAIT_FOR_EVENT_CLASS:
			// For a user class event, the event text itself is the class, e.g.
			// waitForEvent="my.Notifier" gives waitForUserClass "my.Notifier".
			waitForUserClass = waitForEvent;
			break;
		case WAIT_FOR_EVENT_CLASSLOAD:
			if (waitForClassLoad == null) {
				throw new XML2ObjectException(MessageFormatter.getString("MISSING_WAITFORCLASSLOAD_VALUE"));
			}
			break;
		case WAIT_FOR_EVENT_METHOD_START:
		case WAIT_FOR_EVENT_METHOD_STOP:
			if (waitForMethod == null) {
				throw new XML2ObjectException(MessageFormatter.getString("MISSING_WAITFORMETHOD_VALUE"));
			}
			// expected form: className#methodName
			int idx = waitForMethod.indexOf('#');
			// The first '#' must have text on both sides: "pkg.Cls#run" gives class "pkg.Cls" and
			// method "run", while "#run", "Cls#" and "Cls" are rejected; "A#b#c" gives method
			// "b#c".
			if (idx <= 0 || idx >= waitForMethod.length()-1) {
				throw new XML2ObjectException(MessageFormatter.getString("INVALID_WAITFORMETHOD_VALUE", new String[] { waitForMethod }));
			}
			waitForMethodClassName = waitForMethod.substring(0, idx);
			waitForMethodName = waitForMethod.substring(idx+1);
			break;
		// The timer and notification events need no extra fields.
		case WAIT_FOR_EVENT_TIMER:
		default:
		}

		// should we wait till we're fully complete?
		if (waitUntilComplete != null) {
			if (waitUntilComplete.equalsIgnoreCase("true")) {
				bWaitUntilComplete = WAIT_UNTIL_COMPLETE_YES;
			} else if (waitUntilComplete.equalsIgnoreCase("false")) {
				bWaitUntilComplete = WAIT_UNTIL_COMPLETE_NO;
			}
		}

 		// -1 marks an unset delay, and performSpecialMerge relies on this to skip copying it.
 		iPostNotifyDelay = -1;
 		if (postNotifyDelay != null) {
 			try {
 				iPostNotifyDelay = Integer.parseInt(postNotifyDelay);
 			} catch(NumberFormatException e) {
 				throw new XML2ObjectException("Invalid postNotifyDelay value");
 			}
 		}
	}

	public byte getWaitForEvent() {
		return bWaitForEvent;
	}

	public int getWaitForTimer() {
		return iWaitFor;
	}

	public String waitForUserClass() {
		return waitForUserClass;
	}

	public String waitForLogFileName() {
		return logFileName;
	}

	public String waitForLogFileMessage() {
		return waitForLogMessage;
	}

	public String waitForClassLoadClass() {
		return waitForClassLoad;
	}

	public String waitForMethodClassName() {
		return waitForMethodClassName;
	}

	public String waitForMethodMethodName() {
		return waitForMethodName;
	}

	public boolean equals(Object o) {
		// Every DCStartupInfo equals every other, so at most one instance is told apart.
		return (o instanceof DCStartupInfo);
	}

	public boolean shouldWait() {
		// Both UNKNOWN and NO give false, so waiting happens only when "true" was given.
		if (bWaitUntilComplete == WAIT_UNTIL_COMPLETE_YES) {
			return true;
		}
		return false;
	}

	/**
	 * Only waitUntilComplete and postNotifyDelay are overlaid; the other instance's event and wait
	 * settings are not copied. For example, if other has delay 500 and UNKNOWN completion, this
	 * keeps its own completion and takes 500.
	 */
	public void performSpecialMerge(Object other) {

		if (other instanceof DCStartupInfo) {

			DCStartupInfo otherStartupInfo = (DCStartupInfo)other;

			//bWaitUntilComplete
			if (otherStartupInfo.bWaitUntilComplete != WAIT_UNTIL_COMPLETE_UNKNOWN) {
				bWaitUntilComplete = otherStartupInfo.bWaitUntilComplete;
			}

			//iPostNotifyDelay
			if (otherStartupInfo.iPostNotifyDelay != -1) {
				iPostNotifyDelay = otherStartupInfo.iPostNotifyDelay;
			}
		}
	}

	public int getPostNotifyDelay() {
		return iPostNotifyDelay;
	}

	public String getClassType() {
		return classType;
	}

	public String getWeaverEnvironmentName() {
		return weaverEnv;
	}

}
