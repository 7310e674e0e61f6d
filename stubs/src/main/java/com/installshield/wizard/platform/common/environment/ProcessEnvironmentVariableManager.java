/*
 * Stand-in for the installer framework's running-process environment editor
 * (com.installshield.wizard.platform.common.environment). The framework changes the process
 * environment through its native library; a JVM cannot, so this stand-in keeps the changes in a
 * table shared by the JVM that getVariable (and the platforms' Environment lookups) read before
 * the environment the process started with.
 */
package com.installshield.wizard.platform.common.environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ProcessEnvironmentVariableManager {
	// a name mapped to null is deleted
	private static final Map<String, String> changes = new HashMap<String, String>();

	public static String getVariable(String name) {
		synchronized (changes) {
			return changes.containsKey(name) ? changes.get(name) : System.getenv(name);
		}
	}

	public void setVariable(String name, String value) {
		synchronized (changes) {
			changes.put(name, value);
		}
	}

	public void deleteVariable(String name) {
		setVariable(name, null);
	}

	public void appendVariable(String name, String entry, String sep) {
		String value = getVariable(name);
		setVariable(name, value == null || value.length() == 0 ? entry : value + sep + entry);
	}

	public void prependVariable(String name, String entry, String sep) {
		String value = getVariable(name);
		setVariable(name, value == null || value.length() == 0 ? entry : entry + sep + value);
	}

	public void unAppendVariable(String name, String entry, String sep) {
		removeEntry(name, entry, sep, true);
	}

	public void unPrependVariable(String name, String entry, String sep) {
		removeEntry(name, entry, sep, false);
	}

	private void removeEntry(String name, String entry, String sep, boolean last) {
		String value = getVariable(name);
		if (value == null) {
			return;
		}
		List<String> entries = new ArrayList<String>(List.of(value.split(Pattern.quote(sep), -1)));
		int i = last ? entries.lastIndexOf(entry) : entries.indexOf(entry);
		if (i >= 0) {
			entries.remove(i);
			setVariable(name, String.join(sep, entries));
		}
	}
}
