package com.ibm.tivoli.itcam.toolkit.glswrapper.als;

import java.util.ArrayList;

/**
 * The log-file locations handed to the log search: each a directory, a log type ("so" standard
 * output, "se" standard error, ...) and a file-name pattern (a regular expression).
 */
public class AlsLogFileLocationSet {
	private final ArrayList m_locations = new ArrayList();

	public void add(String directory, String type, String fileNamePattern) {
		m_locations.add(new Location(directory, type, fileNamePattern));
	}

	public int size() {
		return m_locations.size();
	}

	public Location get(int index) {
		return (Location) m_locations.get(index);
	}

	public static class Location {
		private final String m_directory;
		private final String m_type;
		private final String m_fileNamePattern;

		public Location(String directory, String type, String fileNamePattern) {
			m_directory = directory;
			m_type = type;
			m_fileNamePattern = fileNamePattern;
		}

		public String getDirectory() {
			return m_directory;
		}

		public String getType() {
			return m_type;
		}

		public String getFileNamePattern() {
			return m_fileNamePattern;
		}

		public String toString() {
			return m_type + " " + m_directory + " " + m_fileNamePattern;
		}
	}
}
