/*
 * Stand-in for the Solaris platform's compatibility scores
 * (com.installshield.wizard.platform.solaris.util): 5 on a matching Solaris system, else 0.
 */
package com.installshield.wizard.platform.solaris.util;

public class SystemCompatability {
	private SystemCompatability() {
	}

	public static int getScore() {
		return isSolaris() ? 5 : 0;
	}

	public static int getSolarisSparcCompatibilityScore() {
		return isSolaris() && System.getProperty("os.arch").equals("sparc") ? 5 : 0;
	}

	public static int getSolarisx86CompatibilityScore() {
		return isSolaris() && System.getProperty("os.arch").matches("x86|i386|amd64") ? 5 : 0;
	}

	private static boolean isSolaris() {
		String osName = System.getProperty("os.name");
		return osName.equals("SunOS") || osName.equals("Solaris");
	}
}
