/*
 * Writes log messages for one class and its component. Each call compares its severity with the
 * level the LoggingManager singleton holds at that moment and returns early when that level is
 * below it. Otherwise it hands the level, component, class name, key, parameters and throwable to
 * the shared Formatter and writes the resulting line through the shared FileOutputter. Levels run
 * from ERROR (1) to TRACE (5), so a higher configured level lets more messages through. Because
 * the level is asked for on every call, a logger made before configure still follows the level
 * configured later.
 */
package com.ibm.wsam.update.logging;

public class ComponentLogger extends Logger {
	/**
	 * Fetched once at construction and asked for the current threshold on each log call.
	 */
	private LoggingManager loggingManager;
	String componentName;
	String className;
	/**
	 * Formatter and outputter are the same objects the manager hands to every logger it creates,
	 * so all loggers write into one buffer or file.
	 */
	Formatter formatter;
	FileOutputter fileOutputter;

	public ComponentLogger(int logLevel, String componentName, String className, Formatter formatter,
			FileOutputter fileOutputter) {
		this.componentName = componentName;
		this.className = className;
		this.formatter = formatter;
		this.fileOutputter = fileOutputter;
		this.loggingManager = LoggingManager.getInstance();
	}

	/**
	 * Example: with the level set to warn (2), error passes because 2 is not below 1. Null
	 * parameters and a null throwable leave the key, used as the pattern, as the whole message
	 * text.
	 */
	public void error(String key) {
		if (getLogLevel() < LoggingManager.ERROR) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.ERROR, componentName, className, key, null, null);
		fileOutputter.output(logMessage);
	}

	/**
	 * The parameters fill the {n} placeholders of the key, which the Formatter uses as the message
	 * pattern.
	 */
	public void error(String key, Object[] parameters) {
		if (getLogLevel() < LoggingManager.ERROR) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.ERROR, componentName, className, key, parameters, null);
		fileOutputter.output(logMessage);
	}

	/**
	 * The throwable's stack trace is appended after the message text.
	 */
	public void error(String key, Throwable t) {
		if (getLogLevel() < LoggingManager.ERROR) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.ERROR, componentName, className, key, null, t);
		fileOutputter.output(logMessage);
	}

	public void error(String key, Object[] parameters, Throwable t) {
		if (getLogLevel() < LoggingManager.ERROR) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.ERROR, componentName, className, key, parameters, t);
		fileOutputter.output(logMessage);
	}

	/**
	 * Written when the level is WARN (2) or higher, so a level of error drops it.
	 */
	public void warn(String key) {
		if (getLogLevel() < LoggingManager.WARN) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.WARN, componentName, className, key, null, null);
		fileOutputter.output(logMessage);
	}

	public void warn(String key, Object[] parameters) {
		if (getLogLevel() < LoggingManager.WARN) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.WARN, componentName, className, key, parameters, null);
		fileOutputter.output(logMessage);
	}

	public void warn(String key, Throwable t) {
		if (getLogLevel() < LoggingManager.WARN) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.WARN, componentName, className, key, null, t);
		fileOutputter.output(logMessage);
	}

	public void warn(String key, Object[] parameters, Throwable t) {
		if (getLogLevel() < LoggingManager.WARN) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.WARN, componentName, className, key, parameters, t);
		fileOutputter.output(logMessage);
	}

	/**
	 * INFO (3) is also the level when nothing is configured, so these lines appear unless the
	 * level is set to error or warn.
	 */
	public void info(String key) {
		if (getLogLevel() < LoggingManager.INFO) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.INFO, componentName, className, key, null, null);
		fileOutputter.output(logMessage);
	}

	public void info(String key, Object[] parameters) {
		if (getLogLevel() < LoggingManager.INFO) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.INFO, componentName, className, key, parameters, null);
		fileOutputter.output(logMessage);
	}

	public void info(String key, Throwable t) {
		if (getLogLevel() < LoggingManager.INFO) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.INFO, componentName, className, key, null, t);
		fileOutputter.output(logMessage);
	}

	public void info(String key, Object[] parameters, Throwable t) {
		if (getLogLevel() < LoggingManager.INFO) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.INFO, componentName, className, key, parameters, t);
		fileOutputter.output(logMessage);
	}

	/**
	 * Written only when the level is debug or trace.
	 */
	public void debug(String key) {
		if (getLogLevel() < LoggingManager.DEBUG) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.DEBUG, componentName, className, key, null, null);
		fileOutputter.output(logMessage);
	}

	public void debug(String key, Object[] parameters) {
		if (getLogLevel() < LoggingManager.DEBUG) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.DEBUG, componentName, className, key, parameters, null);
		fileOutputter.output(logMessage);
	}

	public void debug(String key, Throwable t) {
		if (getLogLevel() < LoggingManager.DEBUG) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.DEBUG, componentName, className, key, null, t);
		fileOutputter.output(logMessage);
	}

	public void debug(String key, Object[] parameters, Throwable t) {
		if (getLogLevel() < LoggingManager.DEBUG) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.DEBUG, componentName, className, key, parameters, t);
		fileOutputter.output(logMessage);
	}

	/**
	 * Needs the highest level, TRACE (5), so it is written only when trace is configured.
	 */
	public void trace(String key) {
		if (getLogLevel() < LoggingManager.TRACE) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.TRACE, componentName, className, key, null, null);
		fileOutputter.output(logMessage);
	}

	public void trace(String key, Object[] parameters) {
		if (getLogLevel() < LoggingManager.TRACE) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.TRACE, componentName, className, key, parameters, null);
		fileOutputter.output(logMessage);
	}

	public void trace(String key, Throwable t) {
		if (getLogLevel() < LoggingManager.TRACE) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.TRACE, componentName, className, key, null, t);
		fileOutputter.output(logMessage);
	}

	public void trace(String key, Object[] parameters, Throwable t) {
		if (getLogLevel() < LoggingManager.TRACE) {
			return;
		}
		String logMessage = formatter.format(LoggingManager.TRACE, componentName, className, key, parameters, t);
		fileOutputter.output(logMessage);
	}

	/**
	 * Callers can test this before building arguments that the debug methods would drop.
	 */
	public boolean isDebug() {
		return getLogLevel() >= LoggingManager.DEBUG;
	}

	public boolean isTrace() {
		return getLogLevel() >= LoggingManager.TRACE;
	}

	/**
	 * Asks the manager, which parses its configuration again on each call instead of keeping the
	 * level fixed at construction.
	 */
	private int getLogLevel() {
		return loggingManager.getLogLevel();
	}

}
