/*
 * Stand-in for the installer framework's generic Unix platform description
 * (com.installshield.wizard.platform.genericunix): the generic Unix services fit any Unix-like
 * system, below the score of a platform's own services.
 */
package com.installshield.wizard.platform.genericunix;

import java.io.File;

public class GenericUnixPlatform {
	private GenericUnixPlatform() {
	}

	/**
	 * 1 on a system with '/' file separators, else 0.
	 */
	public static int getSystemCompatibility() {
		return File.separatorChar == '/' ? 1 : 0;
	}
}
