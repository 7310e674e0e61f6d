/*
 * Stand-in for the Mac OS X platform's process environment lookup
 * (com.installshield.wizard.platform.macosx.utils).
 */
package com.installshield.wizard.platform.macosx.utils;

public class Environment {
	private Environment() {
	}

	public static String getProcessEnvironmentVariable(String name) {
		return System.getenv(name);
	}
}
