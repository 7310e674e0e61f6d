/*
 * Stand-in for the installer framework's locked-files handler (com.installshield.util): removes,
 * after the program ends, the files that could not be deleted while it ran.
 */
package com.installshield.util;

public interface LockedFilesHandler {
	void deleteFilesAfterExit();
}
