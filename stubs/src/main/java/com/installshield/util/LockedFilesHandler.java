/*
 * Stand-in for the installer framework's locked-files handler (com.installshield.util): takes the
 * files and directory trees to remove once the program has ended, and removes them then.
 */
package com.installshield.util;

public interface LockedFilesHandler {
	void deleteFileOnExit(String fileName);

	void deleteDirectoryRecursivelyOnExit(String dir);

	void deleteFilesAfterExit();
}
