/*
 * Stand-in for the Solaris platform's native library loading
 * (com.installshield.wizard.platform.solaris.util): loads solarisppk/libsolarisppk.so from the
 * installer's resources; a failure is reported, not thrown.
 */
package com.installshield.wizard.platform.solaris.util;

import com.installshield.wizard.service.WizardServices;

public class LibraryLoader {
	private static final String LIBRARY = "libsolarisppk.so";

	private LibraryLoader() {
	}

	public static void loadLibrary(WizardServices services) {
		try {
			com.installshield.util.LibraryLoader.loadLibrary(services.getResource("solarisppk/" + LIBRARY), LIBRARY);
		} catch (Throwable t) {
			System.out.println("cannot load " + LIBRARY + ": " + t);
		}
	}
}
