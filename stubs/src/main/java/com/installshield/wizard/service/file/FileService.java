/*
 * Stand-in for the installer framework's file service interface
 * (com.installshield.wizard.service.file): what callers get from getService("fileService").
 * The platform implementations (e.g. GenericUnixFileServiceImpl) do the work.
 */
package com.installshield.wizard.service.file;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;

public interface FileService {
	FileAttributes getFileAttributes(String fileName) throws ServiceException;

	void setFileAttributes(String fileName, FileAttributes attributes) throws ServiceException;

	String getFileOwner(String fileName) throws ServiceException;

	String getFileOwnerGroup(String fileName) throws ServiceException;

	void setFileOwner(String fileName, String owner) throws ServiceException;

	void setFileOwnerGroup(String fileName, String group) throws ServiceException;

	String[] getPartitionNames() throws ServiceException;

	/**
	 * Returns the partition among the given ones that holds the given path.
	 */
	String getPartitionName(String path, String[] partitions) throws ServiceException;

	/**
	 * Returns the free bytes of the partition; a service may stop counting once limit is reached.
	 */
	long getPartitionFreeSpace(String partition, long limit) throws ServiceException;
}
