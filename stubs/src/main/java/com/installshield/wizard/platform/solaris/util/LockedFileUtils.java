/*
 * Stand-in for the Solaris platform's locked-file remover set-up
 * (com.installshield.wizard.platform.solaris.util): copies the remover script
 * solarisppk/lfremover.sh from the installer's resources to a kept temporary file.
 */
package com.installshield.wizard.platform.solaris.util;

import com.installshield.util.FileUtils;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.net.URL;

public class LockedFileUtils {
	private static final String REMOVER = "lfremover.sh";
	private static String remover = "";

	private LockedFileUtils() {
	}

	/**
	 * The path of the remover script, "" when it is not set up.
	 */
	public static String getLockedFileRemover() {
		return remover;
	}

	public static void initializeLockedFileSupport(WizardServices services) {
		URL url = services.getResource("solarisppk/" + REMOVER);
		try {
			if (url != null) {
				remover = FileUtils.createTempFile(url, REMOVER);
				new File(remover).setExecutable(true);
			}
		} catch (Exception e) {
			System.out.println("cannot set up " + REMOVER + ": " + e);
		}
	}
}
