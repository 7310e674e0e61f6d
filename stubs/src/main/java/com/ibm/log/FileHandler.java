/*
 * Stand-in for the logging toolkit's file handler (com.ibm.log.FileHandler): a
 * java.util.logging handler that appends records to <fileDir>/<fileName>, opening the file
 * on the first record after each close().
 */
package com.ibm.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class FileHandler extends Handler {
	private String fileDir;
	private String fileName;
	private String encoding = "UTF8";
	private Writer out;

	public FileHandler(String fileDir, String fileName) {
		this.fileDir = fileDir;
		this.fileName = fileName;
		setFormatter(new SimpleFormatter());
	}

	public synchronized void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public String getFileDir() {
		return fileDir;
	}

	public File getFile() {
		return new File(fileDir, fileName);
	}

	public synchronized void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record)) return;
		try {
			if (out == null) {
				File f = getFile();
				f.getParentFile().mkdirs();
				out = new OutputStreamWriter(new FileOutputStream(f, true), encoding);
			}
			out.write(getFormatter().format(record));
			out.flush();
		} catch (IOException e) {
			reportError(e.getMessage(), e, java.util.logging.ErrorManager.WRITE_FAILURE);
		}
	}

	public synchronized void flush() {
		try {
			if (out != null) out.flush();
		} catch (IOException e) {
			reportError(e.getMessage(), e, java.util.logging.ErrorManager.FLUSH_FAILURE);
		}
	}

	public synchronized void close() {
		try {
			if (out != null) out.close();
		} catch (IOException e) {
			reportError(e.getMessage(), e, java.util.logging.ErrorManager.CLOSE_FAILURE);
		}
		out = null;
	}
}
