/*
 * Stand-in for the AIX platform's tools (com.ibm.wizard.platform.aix): the compatibility check,
 * debug log and the state of the AIX native library (libaixppk).
 */
package com.ibm.wizard.platform.aix;

public class AixPlatformTools {
	public static boolean AixJNILoaded = false;

	static {
		try {
			System.loadLibrary("aixppk");
			AixJNILoaded = true;
		} catch (Throwable t) {
			aixDebugLog(1, "aixppk library not loaded: " + t);
		}
	}

	private AixPlatformTools() {
	}

	public static boolean isCompatible() {
		return "AIX".equals(System.getProperty("os.name"));
	}

	/**
	 * Prints the message when the is.debug property is set.
	 */
	public static void aixDebugLog(int level, String message) {
		if (System.getProperty("is.debug") != null) {
			System.out.println("aix[" + level + "]: " + message);
		}
	}
}
