/*
 * Declares the per-level methods every logger implements and obtains concrete loggers from the
 * LoggingManager singleton. The manager builds a new ComponentLogger on each call, so two get
 * calls return separate objects that share one formatter and one output.
 */
package com.ibm.wsam.update.logging;

public abstract class Logger {

	/**
	 * The component name comes from the longest mapped package prefix of the class name.
	 */
	public static Logger get(String className){
		return LoggingManager.getInstance().getLogger(className);
	}
	
	/**
	 * Uses the fully qualified name. For example, a class in com.ibm.wsam.update.action.runscript
	 * is logged under the component runScript.
	 */
	public static Logger get(Class clazz){
		return Logger.get(clazz.getName());
	}
	
	public abstract boolean isDebug();
	public abstract boolean isTrace();
	
	public abstract void error(String key);
	public abstract void error(String key, Object[] params);
	public abstract void error(String key, Throwable t);
	public abstract void error(String key, Object[] params, Throwable t);
	public abstract void warn(String key);
	public abstract void warn(String key, Object[] params);
	public abstract void warn(String key, Throwable t);
	public abstract void warn(String key, Object[] params, Throwable t);
	public abstract void info(String key);
	public abstract void info(String key, Object[] params);
	public abstract void info(String key, Throwable t);
	public abstract void info(String key, Object[] params, Throwable t);
	public abstract void trace(String key);
	public abstract void trace(String key, Object[] params);
	public abstract void trace(String key, Throwable t);
	public abstract void trace(String key, Object[] params, Throwable t);
	public abstract void debug(String key);
	public abstract void debug(String key, Object[] params);
	public abstract void debug(String key, Throwable t);
	public abstract void debug(String key, Object[] params, Throwable t);

	
	/**
	 * The overloads below wrap loose values in an array and call the abstract array forms, so
	 * subclasses implement only those.
	 */
	public void debug(String msg, Object line) {
		debug(msg,new Object[]{line});
	}

	public void debug(String msg, Object p1, Object p2) {
		debug(msg,new Object[]{p1,p2});
	}

	public void info(String msg, Object line) {
		info(msg, new Object[]{line});
	}

	public void debug(String key, Object p1, Object p2, Object p3) {
		debug (key, new Object[]{p1,p2,p3});
	}

	public void info(String key, Object p1, Object p2) {
		info( key, new Object[] {p1, p2});
	}

	public void warn(String key,  Object obj) {
		warn(key, new Object[] { obj });
	}

	public void warn(String key,  Object p1, Throwable t) {
		warn(key, new Object[] { p1 }, t);
	}

	public void trace(String key,  String p1, String p2) {
		trace(key, new Object[]{p1,p2});
	}
}
