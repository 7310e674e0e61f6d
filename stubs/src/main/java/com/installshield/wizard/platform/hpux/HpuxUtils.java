/*
 * Stand-in for the HP-UX platform's helpers (com.installshield.wizard.platform.hpux):
 * compatibility score, native library loading (hpuxppk/libhpuxppk.sl) and the locked-file
 * remover script (hpuxppk/lfremover.sh), taken from the installer's resources.
 */
package com.installshield.wizard.platform.hpux;

import com.installshield.util.FileUtils;
import com.installshield.util.LibraryLoader;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.net.URL;

public class HpuxUtils {
	private static final String LIBRARY = "libhpuxppk.sl";
	private static final String REMOVER = "lfremover.sh";
	private static WizardServices services;
	private static String remover;

	private HpuxUtils() {
	}

	/**
	 * 5 on HP-UX, else 0.
	 */
	public static int getCompatibilityScore() {
		return System.getProperty("os.name").equals("HP-UX") ? 5 : 0;
	}

	public static void loadLibrary(WizardServices wizardServices) {
		services = wizardServices;
		try {
			LibraryLoader.loadLibrary(services.getResource("hpuxppk/" + LIBRARY), LIBRARY);
		} catch (Throwable t) {
			System.out.println("cannot load " + LIBRARY + ": " + t);
		}
	}

	/**
	 * The path of the remover script, copied out on first use; "" when there is none.
	 */
	public static synchronized String getLockedFileRemover() {
		if (remover == null) {
			remover = "";
			URL url = services == null ? null : services.getResource("hpuxppk/" + REMOVER);
			try {
				if (url != null) {
					remover = FileUtils.createTempFile(url, REMOVER);
					new File(remover).setExecutable(true);
				}
			} catch (Exception e) {
				System.out.println("cannot set up " + REMOVER + ": " + e);
			}
		}
		return remover;
	}
}
