/*
 * Stand-in for the installer framework's pure-Java file service
 * (com.installshield.wizard.service.file): the base of the platform file services, doing in
 * java.io what needs no platform support (names, paths, directory removal, finding a path's
 * partition); the platform services supply owners, attributes and partitions.
 */
package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceImplementor;

import java.io.File;
import java.io.IOException;

public abstract class PureJavaFileServiceImpl extends ServiceImplementor implements FileServiceImplementor {

	public abstract long getPartitionFreeSpace(String partition) throws ServiceException;

	/**
	 * The limit is not used: the whole free space is returned.
	 */
	public long getPartitionFreeSpace(String partition, long limit) throws ServiceException {
		return getPartitionFreeSpace(partition);
	}

	/**
	 * Returns the longest of the partitions that holds path, or null.
	 */
	public String getPartitionName(String path, String[] partitions) throws ServiceException {
		String found = null;
		try {
			File file = new File(path).getCanonicalFile();
			for (int i = 0; i < partitions.length; i++) {
				String root = new File(partitions[i]).getCanonicalPath();
				for (File f = file; f != null; f = f.getParentFile()) {
					if (f.getPath().equals(root) && (found == null || root.length() > found.length())) {
						found = partitions[i];
					}
				}
			}
		} catch (IOException e) {
			throw new ServiceException(e);
		}
		return found;
	}

	public String getCurrentDirectory() {
		return System.getProperty("user.dir");
	}

	public String getSeparator() {
		return File.separator;
	}

	public String createFileName(String dir, String name) {
		return new File(name).isAbsolute() ? name : new File(dir, name).getPath();
	}

	public boolean fileExists(String fileName) {
		return new File(fileName).exists();
	}

	public boolean isDirectory(String fileName) {
		return new File(fileName).isDirectory();
	}

	public String getParent(String fileName) {
		return new File(fileName).getParent();
	}

	public long getFileSize(String fileName) {
		return new File(fileName).length();
	}

	/**
	 * Deletes the file; returns 0 when it is gone, 1 when it could not be deleted.
	 */
	public int deleteFile(String fileName) throws ServiceException {
		File file = new File(fileName);
		return file.delete() || !file.exists() ? 0 : 1;
	}

	/**
	 * Deletes dir. With onlyWhenEmpty and recursive, removes the empty directories of the tree
	 * (the deepest first) and keeps every file; otherwise as the platform services: the files of
	 * dir and dir, or dir if empty, or the whole tree. Returns the number of directories removed.
	 */
	public int deleteDirectory(String dir, boolean onlyWhenEmpty, boolean recursive) throws ServiceException {
		File file = new File(createFileName(getCurrentDirectory(), dir));
		if (!file.isDirectory()) {
			return 0;
		}
		int deleted = 0;
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			if (children[i].isDirectory() && recursive) {
				deleted += deleteDirectory(children[i].getPath(), onlyWhenEmpty, recursive);
			} else if (!children[i].isDirectory() && !onlyWhenEmpty) {
				deleteFile(children[i].getPath());
			}
		}
		String[] left = file.list();
		if (left != null && left.length == 0 && deleteDirectoryImpl(file.getPath())) {
			deleted++;
		}
		return deleted;
	}

	/**
	 * Deletes one empty directory.
	 */
	protected boolean deleteDirectoryImpl(String absDir) throws ServiceException {
		return new File(absDir).delete();
	}

	/**
	 * Whether a name found in a directory listing is taken into the listing.
	 */
	protected boolean acceptDirectoryListEntry(String absParent, String name, int targetType) throws ServiceException {
		return true;
	}
}
