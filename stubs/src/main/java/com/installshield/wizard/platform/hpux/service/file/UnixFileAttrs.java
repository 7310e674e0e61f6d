/*
 * Stand-in for the HP-UX platform's attribute mapping
 * (com.installshield.wizard.platform.hpux.service.file): between a POSIX mode and FileAttributes,
 * as for generic Unix.
 */
package com.installshield.wizard.platform.hpux.service.file;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.platform.genericunix.utils.GenericUnixFileAttributes;

public class UnixFileAttrs {
	private UnixFileAttrs() {
	}

	public static FileAttributes getAttributeObject(String file, int mode) {
		return GenericUnixFileAttributes.getAttributeObject(mode);
	}

	public static int getMode(FileAttributes attributes) {
		return Integer.parseInt(GenericUnixFileAttributes.getGUMode(attributes), 8);
	}
}
