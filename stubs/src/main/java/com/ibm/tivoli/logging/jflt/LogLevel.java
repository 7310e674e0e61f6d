/*
 * Stand-in for the logging toolkit's level class (com.ibm.tivoli.logging.jflt.LogLevel),
 * built on java.util.logging.Level so that level checks filter for real.
 */
package com.ibm.tivoli.logging.jflt;

import java.util.logging.Level;

public class LogLevel extends Level {
	public static final LogLevel OFF = new LogLevel("OFF", Integer.MAX_VALUE);
	public static final LogLevel FATAL = new LogLevel("FATAL", 1100);
	public static final LogLevel ERROR = new LogLevel("ERROR", 1000);
	public static final LogLevel WARN = new LogLevel("WARN", 900);
	public static final LogLevel INFO = new LogLevel("INFO", 800);
	public static final LogLevel DEBUG_MIN = new LogLevel("DEBUG_MIN", 500);
	public static final LogLevel DEBUG_MID = new LogLevel("DEBUG_MID", 400);
	public static final LogLevel DEBUG_MAX = new LogLevel("DEBUG_MAX", 300);
	public static final LogLevel ALL = new LogLevel("ALL", Integer.MIN_VALUE);

	private static final LogLevel[] LEVELS = { OFF, FATAL, ERROR, WARN, INFO, DEBUG_MIN, DEBUG_MID, DEBUG_MAX, ALL };

	protected LogLevel(String name, int value) {
		super(name, value);
	}

	/** The level of the given name (case ignored), or null. */
	public static LogLevel getLevel(String name) {
		for (LogLevel level : LEVELS) {
			if (level.getName().equalsIgnoreCase(name == null ? "" : name.trim())) return level;
		}
		return null;
	}
}
