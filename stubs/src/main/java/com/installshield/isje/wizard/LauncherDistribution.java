/*
 * Stand-in for the installer framework's launcher distribution (com.installshield.isje.wizard):
 * a native launcher the installer builder writes for one platform, under a file name.
 */
package com.installshield.isje.wizard;

public abstract class LauncherDistribution {
	private String fileName;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
