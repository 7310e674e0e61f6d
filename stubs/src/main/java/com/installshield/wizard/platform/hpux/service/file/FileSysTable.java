/*
 * Stand-in for the HP-UX platform's mount table reader
 * (com.installshield.wizard.platform.hpux.service.file): the lines of /etc/mnttab,
 * "special mount-point fs-type options ...".
 */
package com.installshield.wizard.platform.hpux.service.file;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileSysTable {
	private final List<Entry> entries = new ArrayList<Entry>();

	public FileSysTable(String tableFile) throws ServiceException {
		try {
			for (String line : Files.readAllLines(new File(tableFile).toPath())) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length >= 3 && !fields[0].startsWith("#")) {
					entries.add(new Entry(fields[1], fields[2]));
				}
			}
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * The entry of the mount point, or null.
	 */
	public Entry getEntry(String mountPoint) {
		for (Entry e : entries) {
			if (e.mountPoint.equals(mountPoint)) {
				return e;
			}
		}
		return null;
	}

	public String[] getMountPts() {
		String[] points = new String[entries.size()];
		for (int i = 0; i < points.length; i++) {
			points[i] = entries.get(i).mountPoint;
		}
		return points;
	}

	public static class Entry {
		private final String mountPoint;
		private final String fsType;

		Entry(String mountPoint, String fsType) {
			this.mountPoint = mountPoint;
			this.fsType = fsType;
		}

		public String getFSType() {
			return fsType;
		}
	}
}
