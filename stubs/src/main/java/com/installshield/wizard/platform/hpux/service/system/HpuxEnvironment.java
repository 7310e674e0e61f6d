/*
 * Stand-in for the HP-UX platform's process environment lookup
 * (com.installshield.wizard.platform.hpux.service.system).
 */
package com.installshield.wizard.platform.hpux.service.system;

public class HpuxEnvironment {
	private HpuxEnvironment() {
	}

	public static String getProcessEnvironmentVariable(String name) {
		return ProcessEnvironmentVariableManager.getVariable(name);
	}
}
