/*
 * Stand-in for the Mac OS X platform's attribute mapping
 * (com.installshield.wizard.platform.macosx.utils): between a POSIX mode and FileAttributes, as
 * for generic Unix.
 */
package com.installshield.wizard.platform.macosx.utils;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.platform.genericunix.utils.GenericUnixFileAttributes;

public class UnixAttributes {
	private UnixAttributes() {
	}

	public static FileAttributes getAttributeObject(String file, int mode) {
		return GenericUnixFileAttributes.getAttributeObject(mode);
	}

	public static int getMode(FileAttributes attributes) {
		return Integer.parseInt(GenericUnixFileAttributes.getGUMode(attributes), 8);
	}
}
