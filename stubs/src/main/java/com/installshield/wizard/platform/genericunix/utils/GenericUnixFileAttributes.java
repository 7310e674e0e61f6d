/*
 * Stand-in for the installer framework's generic Unix attribute mapping
 * (com.installshield.wizard.platform.genericunix.utils): between the POSIX mode the shell support
 * script reports (a decimal number, e.g. 420 for 0644) and FileAttributes' permission bits
 * (0x1 owner read ... 0x100 others execute), and the octal mode it is given (e.g. "755").
 */
package com.installshield.wizard.platform.genericunix.utils;

import com.installshield.util.FileAttributes;

public class GenericUnixFileAttributes {
	// POSIX bits in the order of the FileAttributes bits 0x1, 0x2, 0x4 ... 0x100
	private static final int[] MODE_BITS = { 0400, 0200, 0100, 040, 020, 010, 04, 02, 01 };

	private GenericUnixFileAttributes() {
	}

	public static FileAttributes getAttributeObject(int mode) {
		int attributes = 0;
		for (int i = 0; i < MODE_BITS.length; i++) {
			if ((mode & MODE_BITS[i]) != 0) {
				attributes |= 1 << i;
			}
		}
		return new FileAttributes(attributes);
	}

	public static String getGUMode(FileAttributes attr) {
		int mode = 0;
		for (int i = 0; i < MODE_BITS.length; i++) {
			if ((attr.getAttributes() & (1 << i)) != 0) {
				mode |= MODE_BITS[i];
			}
		}
		return Integer.toOctalString(mode);
	}
}
