/*
 * Stand-in for the installer framework's file attribute set (com.installshield.util): a bit set
 * whose low nine bits are the permissions, 0x1/0x2/0x4 owner read/write/execute, 0x8/0x10/0x20
 * group and 0x40/0x80/0x100 others.
 */
package com.installshield.util;

public class FileAttributes {
	private int attributes;

	public FileAttributes() {
	}

	public FileAttributes(int attributes) {
		this.attributes = attributes;
	}

	public int getAttributes() {
		return attributes;
	}

	public void setAttributes(int attributes) {
		this.attributes = attributes;
	}

	/**
	 * Sets (state true) or clears (state false) every bit of the given mask.
	 */
	public void setAttributeState(int mask, boolean state) {
		if (state) {
			attributes |= mask;
		} else {
			attributes &= ~mask;
		}
	}
}
