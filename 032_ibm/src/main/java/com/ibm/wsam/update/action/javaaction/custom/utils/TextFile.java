package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A text file read and written as a list of lines.
 */
public class TextFile {
	private File file;

	public TextFile(String fileName) {
		file = new File(fileName);
	}

	public boolean exists() {
		return file.isFile();
	}

	/**
	 * @return the lines of the file without their line ends.
	 */
	public ArrayList readLines() throws UpdateException {
		ArrayList lines = new ArrayList();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			throw new UpdateException("Failed to read file {0}: {1}", file, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return lines;
	}

	/**
	 * Replaces the content of the file by the lines, each ended by the platform line separator.
	 */
	public void writeLines(List lines) throws UpdateException {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(file));
			for (Iterator iter = lines.iterator(); iter.hasNext();) {
				writer.println(iter.next());
			}
			if (writer.checkError()) {
				throw new IOException("write error");
			}
		} catch (IOException e) {
			throw new UpdateException("Failed to write file {0}: {1}", file, e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
