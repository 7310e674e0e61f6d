/*
 * Stand-in for the Solaris platform's process environment lookup
 * (com.installshield.wizard.platform.solaris.util).
 */
package com.installshield.wizard.platform.solaris.util;

public class Environment {
	private Environment() {
	}

	public static String getProcessEnvironmentVariable(String name) {
		return ProcessEnvironmentVariableManager.getVariable(name);
	}
}
