/*
 * Stand-in for the logging toolkit's logger (com.ibm.log.PDLogger): an IExtendedLogger
 * written on java.util.logging. Records below the logger's level are dropped; the others go
 * to the handlers the log manager attached (the configured FileHandler).
 */
package com.ibm.log;

import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class PDLogger implements IExtendedLogger {
	private final Logger logger;
	private final String msgCatalog;
	private final ClassLoader catalogLoader;

	public PDLogger(String name, String msgCatalog, ClassLoader catalogLoader) {
		this.logger = Logger.getLogger(name);
		this.logger.setUseParentHandlers(false);
		this.msgCatalog = msgCatalog;
		this.catalogLoader = catalogLoader;
	}

	public Logger getLogger() {
		return logger;
	}

	public boolean isLogging(LogLevel level) {
		return logger.isLoggable(level);
	}

	public void setLevel(LogLevel level) {
		logger.setLevel(level);
	}

	private void write(Level level, Object caller, String method, String text, Throwable t) {
		if (!logger.isLoggable(level)) return;
		LogRecord r = new LogRecord(level, text);
		r.setSourceClassName(caller instanceof Class ? ((Class<?>) caller).getName()
				: caller instanceof String ? (String) caller : caller == null ? null : caller.getClass().getName());
		r.setSourceMethodName(method);
		r.setThrown(t);
		r.setLoggerName(logger.getName());
		logger.log(r);
	}

	public void entry(LogLevel level, Object caller, String method) {
		write(level, caller, method, "ENTRY", null);
	}

	public void entry(LogLevel level, Object caller, String method, Object parm) {
		write(level, caller, method, "ENTRY " + parm, null);
	}

	public void entry(LogLevel level, Object caller, String method, Object parm1, Object parm2) {
		write(level, caller, method, "ENTRY " + parm1 + " " + parm2, null);
	}

	public void entry(LogLevel level, Object caller, String method, Object[] parms) {
		write(level, caller, method, "ENTRY " + (parms == null ? "null" : Arrays.asList(parms).toString()), null);
	}

	public void exit(LogLevel level, Object caller, String method) {
		write(level, caller, method, "RETURN", null);
	}

	public void exit(LogLevel level, Object caller, String method, Object result) {
		write(level, caller, method, "RETURN " + result, null);
	}

	public void exception(LogLevel level, Object caller, String method, Throwable t) {
		write(level, caller, method, "THROW " + t, t);
	}

	public void log(LogLevel level, Object caller, String method, Object msg) {
		write(level, caller, method, String.valueOf(msg), msg instanceof Throwable ? (Throwable) msg : null);
	}

	public void message(LogLevel level, Object caller, String method, String key) {
		message(level, caller, method, key, (Object[]) null);
	}

	public void message(LogLevel level, Object caller, String method, String key, Object parm) {
		message(level, caller, method, key, new Object[] { parm });
	}

	public void message(LogLevel level, Object caller, String method, String key, Object parm1, Object parm2) {
		message(level, caller, method, key, new Object[] { parm1, parm2 });
	}

	public void message(LogLevel level, Object caller, String method, String key, Object[] parms) {
		if (!logger.isLoggable(level)) return;
		String pattern = key;
		if (msgCatalog != null) {
			try {
				ResourceBundle b = catalogLoader == null ? ResourceBundle.getBundle(msgCatalog)
						: ResourceBundle.getBundle(msgCatalog, java.util.Locale.getDefault(), catalogLoader);
				pattern = b.getString(key);
			} catch (MissingResourceException e) {
				// the key itself is written
			}
		}
		write(level, caller, method, parms == null ? pattern : MessageFormat.format(pattern, parms), null);
	}
}
