/*
 * Stand-in for the installer framework's system utility service interface
 * (com.installshield.wizard.service.system): what callers get from
 * getService("systemUtilService").
 */
package com.installshield.wizard.service.system;

import com.installshield.wizard.service.ServiceException;

public interface SystemUtilService {
	/**
	 * Queues the file to be deleted when the program ends.
	 */
	void deleteFileOnExit(String fileName) throws ServiceException;
}
