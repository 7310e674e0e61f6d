/*
 * Defines an abstract logging facade with five severity levels (error, warn, info, trace and
 * debug), each in four overloads: a plain message, a key with an argument array, and both of those
 * with a throwable. The static get methods hand the request to the LoggingManager singleton, which
 * builds a new logger for the given class name. The concrete convenience overloads near the end
 * pack their loose arguments into an Object array and forward to the abstract key/argument forms,
 * so a subclass only implements the abstract methods.
 */
package com.ibm.wsam.update.logging;

public abstract class Logger {

	//------------------------------------------------------------------------------
	// Loggers are looked up by class name; the component is derived from it.
	public static Logger get(String className) {
		// Each call builds a fresh logger from the manager's state at this moment. A logger
		// obtained before the manager is configured is therefore created with the default INFO
		// level.
		return LoggingManager.
			getInstance().
				getLogger(className);
	}

	//------------------------------------------------------------------------------
	public static Logger get(Class clazz) {
		// The fully qualified name, such as com.ibm.wsam.update.action.runscript.Foo, is what the
		// manager matches against its package table. A null class throws NullPointerException
		// here.
		return get(clazz.getName());
	}

    //------------------------------------------------------------------------------
    public abstract boolean isDebug();
    /**
     * These checks let callers skip building expensive messages when the level is off.
     */
    public abstract boolean isTrace();

    //------------------------------------------------------------------------------
    // Main logging methods.
    //------------------------------------------------------------------------------

    public abstract void error(String msg);
    /**
     * Every key form receives its arguments as an array; all the convenience methods below end up
     * in one of these.
     */
    public abstract void error(String key, Object[] args);
    public abstract void error(String msg, Throwable t);
    public abstract void error(String key, Object[] args, Throwable t);

    //------------------------------------------------------------------------------
    public abstract void warn(String msg);
    public abstract void warn(String key, Object[] args);
    public abstract void warn(String msg, Throwable t);
    public abstract void warn(String key, Object[] args, Throwable t);

    //------------------------------------------------------------------------------
    public abstract void info(String msg);
    public abstract void info(String key, Object[] args);
    public abstract void info(String msg, Throwable t);
    public abstract void info(String key, Object[] args, Throwable t);

    //------------------------------------------------------------------------------
    public abstract void trace(String msg);
    public abstract void trace(String key, Object[] args);
    public abstract void trace(String msg, Throwable t);
    public abstract void trace(String key, Object[] args, Throwable t);

    //------------------------------------------------------------------------------
    public abstract void debug(String msg);
    public abstract void debug(String key, Object[] args);
    public abstract void debug(String msg, Throwable t);
    public abstract void debug(String key, Object[] args, Throwable t);

    //------------------------------------------------------------------------------
    // Convenience methods.
    //------------------------------------------------------------------------------

    //------------------------------------------------------------------------------
    public void debug(String key, Object line) {
		// A null value still produces a one-element array holding null, never a null array.
		debug(key, new Object[] { line });
	}

	//------------------------------------------------------------------------------
	public void debug(String key, Object arg1, Object arg2) {
		debug(key, new Object[] { arg1, arg2 });
	}

	//------------------------------------------------------------------------------
	public void info(String key, Object arg1) {
		info(key, new Object[] { arg1 });
	}

	//------------------------------------------------------------------------------
	public void debug(String key, Object arg1, Object arg2, Object arg3) {
		debug(key, new Object[] { arg1, arg2, arg3 });
	}

	//------------------------------------------------------------------------------
	public void info(String key, Object arg1, Object arg2) {
		info(key, new Object[] { arg1, arg2 } );
	}

	//------------------------------------------------------------------------------
	public void warn(String key, Object obj) {
		// Overloads are chosen at compile time. A call whose second argument is statically typed
		// Throwable resolves to warn(String, Throwable), not this method.
		warn(key, new Object[] { obj } );
	}

	//------------------------------------------------------------------------------
	public void warn(String key, Object arg1, Throwable t) {
		// The throwable travels as its own parameter, not as a second element of the argument
		// array.
		warn(key, new Object[] { arg1 }, t);
	}


}
