package com.ibm.wsam.update.utils;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * File helpers of the update controllers: the custom actions' FileUtils (read, save, copy,
 * copydir, deldir) plus the members the data-collector update controller uses.
 */
public class FileUtils extends com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils {

	/** Copies a file, overwriting the target; false when the source is not a file. */
	public static boolean copy(String source, String target) throws UpdateException {
		return copy(new File(source), new File(target));
	}

	public static Properties loadProperties(String fileName) throws UpdateException {
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(fileName);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new UpdateException("Cannot read the properties file {0}", fileName, e);
		}
		return props;
	}

	/** Creates the missing parent directories of the file; false if they cannot be made. */
	public static boolean createParentDirs(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		return parent.isDirectory() || parent.mkdirs();
	}

	/**
	 * Absolute form of the path with "." and ".." resolved and no trailing separator, so two
	 * spellings of one directory compare equal. On OS/400 the path is kept as given.
	 */
	public static String normalizePath(String path, OSInfo osInfo) {
		if (osInfo.isOS400()) {
			return path;
		}
		return new File(path).getAbsoluteFile().toPath().normalize().toString();
	}
}
