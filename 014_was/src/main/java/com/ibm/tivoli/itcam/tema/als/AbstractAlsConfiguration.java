package com.ibm.tivoli.itcam.tema.als;

import com.ibm.tivoli.itcam.toolkit.glswrapper.als.AlsLogFileLocationSet;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

/**
 * Base of the per-server log-search configurations: each tells where the monitored server writes
 * its logs. s_appserver is the server type code of the monitored server (for example "was61" or
 * "wps602") and s_wpsDir its portal server home; both are set with setServerInfo.
 */
public abstract class AbstractAlsConfiguration {
	public static final String TRACE_LOGGER = "CYN.trc.tema.als.AlsConfiguration";

	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	protected static String s_appserver;
	protected static String s_wpsDir;

	public static void setServerInfo(String appserver, String wpsDir) {
		s_appserver = appserver;
		s_wpsDir = wpsDir;
	}

	public abstract AlsLogFileLocationSet getLogFileLocationSet();

	/**
	 * The first run of digits in s_appserver with a dot after its first digit ("ias10" gives
	 * "1.0"), or null when there is none.
	 */
	public String getAppServerVersion() {
		if (s_appserver == null) {
			return null;
		}
		int start = 0;
		while (start < s_appserver.length() && !Character.isDigit(s_appserver.charAt(start))) {
			start++;
		}
		if (start == s_appserver.length()) {
			return null;
		}
		int end = start;
		while (end < s_appserver.length() && Character.isDigit(s_appserver.charAt(end))) {
			end++;
		}
		return s_appserver.charAt(start) + "." + s_appserver.substring(start + 1, end);
	}

	protected boolean isEntryLogging() {
		return traceLogger.isLogging(LogLevel.DEBUG_MAX);
	}

	protected boolean isExitLogging() {
		return traceLogger.isLogging(LogLevel.DEBUG_MAX);
	}

	protected boolean isInfoLogging() {
		return traceLogger.isLogging(LogLevel.INFO);
	}

	protected void logEntry(String method) {
		traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
	}

	protected void log(String method, String message) {
		if (traceLogger.isLogging(LogLevel.INFO)) {
			traceLogger.log(LogLevel.INFO, this, method, message);
		}
	}

	protected void logError(String method, Exception e) {
		if (traceLogger.isLogging(LogLevel.ERROR)) {
			traceLogger.exception(LogLevel.ERROR, this, method, e);
		}
	}
}
