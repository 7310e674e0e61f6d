/*
 * Stand-in for the installer framework's bash script editor
 * (com.installshield.wizard.platform.common.environment): .bash_profile / .bash_login use the
 * Bourne shell settings.
 */
package com.installshield.wizard.platform.common.environment;

public class BashShellManager extends BourneShellManager {
	public BashShellManager(String script) {
		super(script);
	}
}
