/*
 * Adapts the boot logging interfaces to the toolkit logging layer. getTraceLogger and getMsgLogger
 * wrap a LogUtil logger in a TraceLogger, and every TraceLogger write method turns the boot
 * LogLevel into a jflt level with toJflt before forwarding. Trace loggers are kept in a list, so
 * resetLogLevel can later change the level of those whose names match a mask. Message loggers are
 * not kept, so a level reset never reaches them. All write methods share the per-thread WRITING
 * flag: enter sets it and a finally block clears it, so a record asked for while another is being
 * written on the same thread is dropped.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ILoggerFactory;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The logger factory that BcmAnchor registers with the boot ProxyLogger: the trace and message
 * loggers handed out by ProxyLogger then write through the toolkit logging layer (LogUtil).
 */
public class JfltLoggerFactory implements ILoggerFactory {

	/**
	 * toJflt picks an entry by the boot level's iLogLevel, so an entry's position is the boot
	 * value it stands for: 4 gives INFO.
	 */
	private static final com.ibm.tivoli.logging.jflt.LogLevel[] JFLT_LEVELS = {
		com.ibm.tivoli.logging.jflt.LogLevel.OFF,
		com.ibm.tivoli.logging.jflt.LogLevel.FATAL,
		com.ibm.tivoli.logging.jflt.LogLevel.ERROR,
		com.ibm.tivoli.logging.jflt.LogLevel.WARN,
		com.ibm.tivoli.logging.jflt.LogLevel.INFO,
		com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN,
		com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MID,
		com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MAX,
		com.ibm.tivoli.logging.jflt.LogLevel.ALL
	};

	/**
	 * Set while a record is written on the thread. Writing can make the BCM class loader load
	 * classes, and that loader traces its loads: a record asked for while another is written on the
	 * same thread is dropped, and meanwhile the loggers report themselves not initialized (the
	 * class loaders do not trace then), so the logging does not recurse into itself.
	 */
	private static final ThreadLocal WRITING = new ThreadLocal();

	private final List traceLoggers = new ArrayList();
	private int callStackDisplay = 0;

	/**
	 * Clamps the boot value into the table's range before indexing, so no level can index past the
	 * array: -1 gives OFF, 4 gives INFO, and 9 or 20 give ALL, the last entry at index 8.
	 */
	static com.ibm.tivoli.logging.jflt.LogLevel toJflt(LogLevel level) {
		int i = level.iLogLevel;
		return JFLT_LEVELS[(i < 0) ? 0 : (i >= JFLT_LEVELS.length ? JFLT_LEVELS.length - 1 : i)];
	}

	/**
	 * An ITraceLogger writing through an IExtendedLogger of the logging layer
	 */
	static class TraceLogger implements ITraceLogger {
		/**
		 * resetLogLevel matches its mask against this name and sets the new level on the wrapped
		 * logger, which also receives every record.
		 */
		final String name;
		final IExtendedLogger logger;

		TraceLogger(String name, IExtendedLogger logger) {
			this.name = name;
			this.logger = logger;
		}

		/**
		 * Every write method follows this pattern. enter() returns false when a record is already
		 * being written on this thread, and the record is then dropped. The finally block clears
		 * the flag even when the logging layer throws, so a failure cannot leave the thread
		 * silenced for good.
		 */
		public void entry(LogLevel traceLevel, Object callingObject, String methodName) {
			if (enter()) {
				try {
					logger.entry(toJflt(traceLevel), callingObject, methodName);
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void entry(LogLevel traceLevel, Object callingObject, String methodName, Object inputs) {
			if (enter()) {
				try {
					logger.entry(toJflt(traceLevel), callingObject, methodName, inputs);
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void entry(LogLevel traceLevel, Object callingObject, String methodName, Object inputs1, Object inputs2) {
			if (enter()) {
				try {
					logger.entry(toJflt(traceLevel), callingObject, methodName, inputs1, inputs2);
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void entry(LogLevel traceLevel, Object callingObject, String methodName, Object inputs[]) {
			if (enter()) {
				try {
					logger.entry(toJflt(traceLevel), callingObject, methodName, inputs);
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void exit(LogLevel traceLevel, Object callingObject, String methodName) {
			if (enter()) {
				try {
					logger.exit(toJflt(traceLevel), callingObject, methodName);
				} finally {
					WRITING.set(null);
				}
			}
		}

		/**
		 * The primitive return code is boxed before it is passed on, as in the overloads that
		 * follow, so the logging layer receives it as an object.
		 */
		public void exit(LogLevel traceLevel, Object callingObject, String methodName, byte returnCode) {
			if (enter()) {
				try {
					logger.exit(toJflt(traceLevel), callingObject, methodName, new Byte(returnCode));
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void exit(LogLevel traceLevel, Object callingObject, String methodName, short returnCode) {
			if (enter()) {
				try {
					logger.exit(toJflt(traceLevel), callingObject, methodName, new Short(returnCode));
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void exit(LogLevel traceLevel, Object callingObject, String methodName, int returnCode) {
			if (enter()) {
				try {
					logger.exit(toJflt(traceLevel), callingObject, methodName, new Integer(returnCode));
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void exit(LogLevel traceLevel, Object callingObject, String methodName, float returnCode) {
			if (enter()) {
				try {
					logger.exit(toJflt(traceLevel), callingObject, methodName, new Float(returnCode));
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void exit(LogLevel traceLevel, Object callingObject, String methodName, double returnCode) {
			if (enter()) {
				try {
					logger.exit(toJflt(traceLevel), callingObject, methodName, new Double(returnCode));
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void exit(LogLevel traceLevel, Object callingObject, String methodName, char returnCode) {
			if (enter()) {
				try {
					logger.exit(toJflt(traceLevel), callingObject, methodName, new Character(returnCode));
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void exit(LogLevel traceLevel, Object callingObject, String methodName, boolean returnCode) {
			if (enter()) {
				try {
					logger.exit(toJflt(traceLevel), callingObject, methodName, Boolean.valueOf(returnCode));
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void exit(LogLevel traceLevel, Object callingObject, String methodName, Object returnCode) {
			if (enter()) {
				try {
					logger.exit(toJflt(traceLevel), callingObject, methodName, returnCode);
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void exception(LogLevel traceLevel, Object callingObject, String methodName, Throwable exception) {
			if (enter()) {
				try {
					logger.exception(toJflt(traceLevel), callingObject, methodName, exception);
				} finally {
					WRITING.set(null);
				}
			}
		}

		/**
		 * This check ignores the flag, so callers that test isLogging before building a record
		 * still see the real level while a record is being written.
		 */
		public boolean isLogging(LogLevel traceLevel) {
			return logger.isLogging(toJflt(traceLevel));
		}

		public void message(LogLevel traceLevel, Object callingObject, String methodName, String messageId, Object details) {
			if (enter()) {
				try {
					// an array holds the arguments of a message with several
					if (details instanceof Object[]) {
						logger.message(toJflt(traceLevel), callingObject, methodName, messageId, (Object[]) details);
					} else {
						logger.message(toJflt(traceLevel), callingObject, methodName, messageId, details);
					}
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void message(LogLevel traceLevel, Object callingObject, String methodName, String messageId) {
			if (enter()) {
				try {
					logger.message(toJflt(traceLevel), callingObject, methodName, messageId);
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void log(LogLevel traceLevel, Object callingObject, String methodName, Object msg) {
			if (enter()) {
				try {
					logger.log(toJflt(traceLevel), callingObject, methodName, msg);
				} finally {
					WRITING.set(null);
				}
			}
		}

		public void log(LogLevel traceLevel, Object callingObject, String methodName) {
			if (enter()) {
				try {
					// Passes an empty string as the message, so the layer gets the same
					// four-argument log call as the overload above.
					logger.log(toJflt(traceLevel), callingObject, methodName, "");
				} finally {
					WRITING.set(null);
				}
			}
		}

		/**
		 * Reads the same flag that enter sets. It is false exactly while this thread is writing a
		 * record, and that is how the class loaders learn to stop tracing their loads.
		 */
		public boolean isLoggerInitialized() {
			return WRITING.get() == null;
		}

		/**
		 * WRITING holds itself as the marker value; any non-null value would do. The get and set
		 * need no lock, because each thread sees only its own value.
		 */
		private static boolean enter() {
			if (WRITING.get() != null) {
				return false;
			}
			WRITING.set(WRITING);
			return true;
		}

		/**
		 * Nothing is deferred here. notifyWhenInitCompleted reports completion at once on the
		 * calling thread, and waitForLogToInitialize never waits.
		 */
		public void completeLoggerInitialization() {
		}

		public void notifyWhenInitCompleted(ITraceLoggerInitNotifyRecipient recipient) {
			if (recipient != null) {
				recipient.notifyTraceLoggerInitialized(this);
			}
		}

		public boolean waitForLogToInitialize(long extendedWaitTime) {
			return true;
		}

		public String getStackTrace(int startLevelFromMethod, int stackDepth) {
			// Element 0 of the captured stack is this method itself, hence the +1. With
			// startLevelFromMethod 0 and stackDepth 3, the loop appends elements 1 to 3: the
			// caller and the two frames above it. It stops early if the stack is shorter.
			StackTraceElement[] stack = new Throwable().getStackTrace();
			StringBuffer sb = new StringBuffer();
			// Level 0 is the caller of this method
			for (int i = startLevelFromMethod + 1; i < stack.length && i <= startLevelFromMethod + stackDepth; i++) {
				sb.append("\tat ").append(stack[i]).append('\n');
			}
			return sb.toString();
		}
	}

	/**
	 * The wrapper is added under the list lock so resetLogLevel can reach it later. Asking twice
	 * for one name adds a second wrapper, and a reset then changes both.
	 */
	public ITraceLogger getTraceLogger(String loggerName, ITraceLoggerInitNotifyRecipient recipient) {
		TraceLogger traceLogger = new TraceLogger(loggerName, LogUtil.getTraceLogger(loggerName));
		synchronized (traceLoggers) {
			traceLoggers.add(traceLogger);
		}
		traceLogger.notifyWhenInitCompleted(recipient);
		return traceLogger;
	}

	/**
	 * Message loggers are not added to traceLoggers, so resetLogLevel never changes their level.
	 */
	public ITraceLogger getMsgLogger(String loggerName, String bundleName, ITraceLoggerInitNotifyRecipient recipient) {
		TraceLogger msgLogger = new TraceLogger(loggerName, LogUtil.getMessageLogger(loggerName, bundleName));
		msgLogger.notifyWhenInitCompleted(recipient);
		return msgLogger;
	}

	/**
	 * Sets the level of the trace loggers whose names match the mask; returns how many matched.
	 */
	public int resetLogLevel(String traceComponent, LogLevel traceLevel) {
		// The list lock is held for the whole scan, so a logger created meanwhile waits and is not
		// half seen. changed counts wrappers, not distinct names.
		StringMask mask = new StringMask(traceComponent, true);
		int changed = 0;
		synchronized (traceLoggers) {
			for (Iterator iter = traceLoggers.iterator(); iter.hasNext();) {
				TraceLogger next = (TraceLogger) iter.next();
				if (mask.matches(next.name)) {
					next.logger.setLevel(toJflt(traceLevel));
					changed++;
				}
			}
		}
		return changed;
	}

	/**
	 * This value is only stored and returned; nothing in this class reads it to change how stacks
	 * are written.
	 */
	public void setCallStackDisplay(int displayLevel) {
		callStackDisplay = displayLevel;
	}

	public int getCallStackDisplay() {
		return callStackDisplay;
	}
}
