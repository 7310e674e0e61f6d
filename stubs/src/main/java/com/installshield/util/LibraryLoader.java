/*
 * Stand-in for the installer framework's native library loader (com.installshield.util): copies
 * the library at url to a temporary file named libraryName and loads it.
 */
package com.installshield.util;

import java.io.IOException;
import java.net.URL;

public class LibraryLoader {
	private LibraryLoader() {
	}

	public static void loadLibrary(URL url, String libraryName) throws IOException {
		System.load(FileUtils.createTempFile(url, libraryName));
	}
}
