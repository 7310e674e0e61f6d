/*
 * Stand-in for the installer framework's login-script variable editor
 * (com.installshield.wizard.platform.common.environment): reads the variables a shell login
 * script sets, takes changes in memory and, on makeUpdatePersistent, rewrites the script with
 * the changed variables' old lines dropped and their new settings appended.
 */
package com.installshield.wizard.platform.common.environment;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class EnvironmentVariableManager {
	private final String script;
	private List<String> lines = new ArrayList<String>();
	private final Map<String, String> values = new HashMap<String, String>();
	private final Set<String> changed = new LinkedHashSet<String>();

	protected EnvironmentVariableManager(String script) {
		this.script = script;
	}

	/**
	 * Reads the script.
	 */
	public void initialize() throws IOException {
		lines = new ArrayList<String>(Files.readAllLines(new File(script).toPath()));
		for (String line : lines) {
			String[] setting = parseSetting(line.trim());
			if (setting != null) {
				values.put(setting[0], setting[1]);
			}
		}
	}

	/**
	 * Returns {name, value} when the line sets a variable, else null.
	 */
	protected abstract String[] parseSetting(String line);

	/**
	 * Whether the line is about the variable (sets or exports it).
	 */
	protected abstract boolean mentions(String line, String name);

	/**
	 * The script line that sets the variable.
	 */
	protected abstract String formatSetting(String name, String value);

	public String getVariable(String name) {
		return values.get(name);
	}

	public void setVariable(String name, String value) {
		values.put(name, value);
		changed.add(name);
	}

	public void deleteVariable(String name) {
		values.remove(name);
		changed.add(name);
	}

	public void appendVariable(String name, String entry, String sep) {
		String value = values.get(name);
		setVariable(name, value == null || value.length() == 0 ? entry : value + sep + entry);
	}

	public void prependVariable(String name, String entry, String sep) {
		String value = values.get(name);
		setVariable(name, value == null || value.length() == 0 ? entry : entry + sep + value);
	}

	/**
	 * Removes the last occurrence of entry from the sep-separated value.
	 */
	public void unAppendVariable(String name, String entry, String sep) {
		removeEntry(name, entry, sep, true);
	}

	/**
	 * Removes the first occurrence of entry from the sep-separated value.
	 */
	public void unPrependVariable(String name, String entry, String sep) {
		removeEntry(name, entry, sep, false);
	}

	private void removeEntry(String name, String entry, String sep, boolean last) {
		String value = values.get(name);
		if (value == null) {
			return;
		}
		List<String> entries = new ArrayList<String>(List.of(value.split(java.util.regex.Pattern.quote(sep), -1)));
		int i = last ? entries.lastIndexOf(entry) : entries.indexOf(entry);
		if (i >= 0) {
			entries.remove(i);
			setVariable(name, String.join(sep, entries));
		}
	}

	/**
	 * Writes the changes into the script.
	 */
	public void makeUpdatePersistent() throws ServiceException {
		if (changed.isEmpty()) {
			return;
		}
		List<String> out = new ArrayList<String>();
		for (String line : lines) {
			boolean drop = false;
			for (String name : changed) {
				drop |= mentions(line.trim(), name);
			}
			if (!drop) {
				out.add(line);
			}
		}
		for (String name : changed) {
			if (values.containsKey(name)) {
				out.add(formatSetting(name, values.get(name)));
			}
		}
		try {
			Files.write(new File(script).toPath(), out);
		} catch (IOException e) {
			throw new ServiceException(e);
		}
		lines = out;
		changed.clear();
	}
}
