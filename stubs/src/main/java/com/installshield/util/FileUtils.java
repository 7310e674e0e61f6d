/*
 * Stand-in for the installer framework's file helpers (com.installshield.util): file names and
 * temporary files. Temporary files are removed when the JVM ends unless cleared with
 * clearTempFile: deleted here, or, when a locked-files handler is set, queued with it and left to
 * it to remove with the rest of its queue after the exit.
 */
package com.installshield.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	private static final List<String> tempFiles = new ArrayList<String>();
	private static LockedFilesHandler lockedFilesHandler;
	private static boolean exitHookAdded = false;

	private FileUtils() {
	}

	public static String createFileName(String dir, String name) {
		return new File(dir, name).getPath();
	}

	public static String appendSeparator(String path, String separator) {
		return path.endsWith(separator) ? path : path + separator;
	}

	/**
	 * Creates an empty temporary file and returns its path.
	 */
	public static String createTempFile() throws IOException {
		return register(File.createTempFile("ist", ".tmp").getPath());
	}

	/**
	 * Copies the content of url into a new temporary file and returns its path.
	 */
	public static String createTempFile(URL url) throws IOException {
		String fileName = createTempFile();
		copy(url, new File(fileName));
		return fileName;
	}

	/**
	 * Copies the content of url into a file named fileName in a new temporary directory and
	 * returns the file's path.
	 */
	public static String createTempFile(URL url, String fileName) throws IOException {
		if (url == null) {
			throw new IOException("no resource to copy to " + fileName);
		}
		File dir = Files.createTempDirectory("ist").toFile();
		register(dir.getPath());
		File file = new File(dir, fileName);
		copy(url, file);
		return register(file.getPath());
	}

	/**
	 * Keeps the given temporary file or directory when the JVM ends.
	 */
	public static synchronized void clearTempFile(String fileName) {
		tempFiles.remove(fileName);
	}

	public static synchronized void setLockedFilesHandler(LockedFilesHandler handler) {
		lockedFilesHandler = handler;
		addExitHook();
	}

	private static void copy(URL url, File file) throws IOException {
		if (url == null) {
			throw new IOException("no resource to copy to " + file);
		}
		try (InputStream in = url.openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static synchronized String register(String fileName) {
		tempFiles.add(fileName);
		addExitHook();
		return fileName;
	}

	private static synchronized void addExitHook() {
		if (!exitHookAdded) {
			exitHookAdded = true;
			Runtime.getRuntime().addShutdownHook(new Thread(FileUtils::deleteTempFiles));
		}
	}

	private static synchronized void deleteTempFiles() {
		// newest first, so a directory's files go before the directory
		for (int i = tempFiles.size() - 1; i >= 0; i--) {
			File file = new File(tempFiles.get(i));
			if (lockedFilesHandler == null) {
				file.delete();
			} else if (file.isDirectory()) {
				lockedFilesHandler.deleteDirectoryRecursivelyOnExit(file.getPath());
			} else {
				lockedFilesHandler.deleteFileOnExit(file.getPath());
			}
		}
		tempFiles.clear();
		if (lockedFilesHandler != null) {
			lockedFilesHandler.deleteFilesAfterExit();
		}
	}
}
