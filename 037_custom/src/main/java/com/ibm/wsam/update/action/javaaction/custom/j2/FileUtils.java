package com.ibm.wsam.update.action.javaaction.custom.j2;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the custom actions. Text is read and written in the platform's default
 * charset. The boolean of read and save asks for the platform line separator: read turns every
 * "\r\n" or "\n" into it, save turns every "\n" of the text into it. The boolean of copy allows
 * overwriting: with false an existing target is kept and copy returns false.
 */
public class FileUtils {

	public static String read(File file) throws UpdateException {
		return read(file, false);
	}

	public static String read(File file, boolean platformLineEnds) throws UpdateException {
		String content;
		try {
			InputStream in = new FileInputStream(file);
			try {
				content = new String(in.readAllBytes());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new UpdateException("Cannot read the file {0}", file, e);
		}
		if (platformLineEnds) {
			content = content.replace("\r\n", "\n").replace("\n", System.getProperty("line.separator"));
		}
		return content;
	}

	public static void save(File file, String content) throws UpdateException {
		save(file, content, false);
	}

	public static void save(File file, String content, boolean platformLineEnds) throws UpdateException {
		if (platformLineEnds && !"\n".equals(System.getProperty("line.separator"))) {
			content = content.replace("\r\n", "\n").replace("\n", System.getProperty("line.separator"));
		}
		write(file, content, false);
	}

	public static void append(File file, String content) throws UpdateException {
		write(file, content, true);
	}

	public static boolean copy(File source, File target) throws UpdateException {
		return copy(source, target, true);
	}

	/**
	 * Copies a file, creating the target's parent directories. Returns false when the source is
	 * not a file, or when the target exists and overwrite is false.
	 */
	public static boolean copy(File source, File target, boolean overwrite) throws UpdateException {
		if (!source.isFile() || (!overwrite && target.exists())) {
			return false;
		}
		try {
			InputStream in = new FileInputStream(source);
			try {
				if (target.getParentFile() != null) {
					target.getParentFile().mkdirs();
				}
				OutputStream out = new FileOutputStream(target);
				try {
					in.transferTo(out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new UpdateException("Cannot copy {0} to {1}", new Object[] { source, target }, e);
		}
		target.setLastModified(source.lastModified());
		return true;
	}

	/** Copies a directory tree into target, overwriting files of the same name. */
	public static void copydir(File source, File target) throws UpdateException {
		File[] files = source.listFiles();
		if (files == null) {
			throw new UpdateException("Cannot list the directory {0}", source);
		}
		if (!target.isDirectory() && !target.mkdirs()) {
			throw new UpdateException("Cannot create the directory {0}", target);
		}
		for (int i = 0; i < files.length; i++) {
			File dest = new File(target, files[i].getName());
			if (files[i].isDirectory()) {
				copydir(files[i], dest);
			} else {
				copy(files[i], dest, true);
			}
		}
	}

	/**
	 * Deletes a file or a directory tree; a missing file is no error. A link is deleted itself,
	 * never what it points to.
	 */
	public static void deldir(File dir) throws UpdateException {
		if (dir.delete()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				deldir(files[i]);
			}
		}
		if (dir.exists() && !dir.delete()) {
			throw new UpdateException("Cannot delete {0}", dir);
		}
	}

	private static void write(File file, String content, boolean append) throws UpdateException {
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			OutputStream out = new FileOutputStream(file, append);
			try {
				out.write(content.getBytes());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new UpdateException("Cannot write the file {0}", file, e);
		}
	}
}
