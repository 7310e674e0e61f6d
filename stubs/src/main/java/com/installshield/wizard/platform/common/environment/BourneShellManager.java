/*
 * Stand-in for the installer framework's Bourne shell script editor
 * (com.installshield.wizard.platform.common.environment): variables set as
 * NAME=value; export NAME (e.g. in .profile).
 */
package com.installshield.wizard.platform.common.environment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BourneShellManager extends EnvironmentVariableManager {
	private static final Pattern SETTING = Pattern.compile("(?:export\\s+)?([A-Za-z_][A-Za-z0-9_]*)=(\"([^\"]*)\"|'([^']*)'|([^\\s;]*)).*");

	public BourneShellManager(String script) {
		super(script);
	}

	protected String[] parseSetting(String line) {
		Matcher m = SETTING.matcher(line);
		if (!m.matches()) {
			return null;
		}
		String value = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
		return new String[] { m.group(1), value };
	}

	protected boolean mentions(String line, String name) {
		String[] setting = parseSetting(line);
		return setting != null ? setting[0].equals(name) : line.equals("export " + name);
	}

	protected String formatSetting(String name, String value) {
		return name + "=\"" + value + "\"; export " + name;
	}
}
