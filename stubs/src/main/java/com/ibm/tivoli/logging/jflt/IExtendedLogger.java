/*
 * Stand-in for the logging toolkit's logger interface (com.ibm.tivoli.logging.jflt.IExtendedLogger):
 * the members the product calls. The implementation is com.ibm.log.PDLogger.
 */
package com.ibm.tivoli.logging.jflt;

public interface IExtendedLogger {
	boolean isLogging(LogLevel level);

	void setLevel(LogLevel level);

	void entry(LogLevel level, Object caller, String method);

	void entry(LogLevel level, Object caller, String method, Object parm);

	void entry(LogLevel level, Object caller, String method, Object parm1, Object parm2);

	void entry(LogLevel level, Object caller, String method, Object[] parms);

	void exit(LogLevel level, Object caller, String method);

	void exit(LogLevel level, Object caller, String method, Object result);

	void exception(LogLevel level, Object caller, String method, Throwable t);

	void log(LogLevel level, Object caller, String method, Object msg);

	void message(LogLevel level, Object caller, String method, String key);

	void message(LogLevel level, Object caller, String method, String key, Object parm);

	void message(LogLevel level, Object caller, String method, String key, Object parm1, Object parm2);

	void message(LogLevel level, Object caller, String method, String key, Object[] parms);
}
