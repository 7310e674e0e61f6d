/*
 * Stand-in for the installer framework's pure-Java system utility service
 * (com.installshield.wizard.service.system): the base of the platform system utility services.
 * It keeps the files and directories queued for deletion at exit and the logout-required flag;
 * as locked-files handler it deletes the queued ones itself, which the platform services replace
 * with their after-exit handlers.
 */
package com.installshield.wizard.service.system;

import com.installshield.util.LockedFilesHandler;
import com.installshield.wizard.service.ServiceImplementor;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public abstract class PureJavaSystemUtilServiceImpl extends ServiceImplementor implements SystemUtilServiceImplementor, LockedFilesHandler {
	private final Vector filesToDelete = new Vector();
	private final Vector dirsToDelete = new Vector();
	private boolean logoutRequired = false;

	public void deleteFileOnExit(String fileName) {
		if (!filesToDelete.contains(fileName)) {
			filesToDelete.addElement(fileName);
		}
	}

	public void deleteDirectoryRecursivelyOnExit(String dir) {
		if (!dirsToDelete.contains(dir)) {
			dirsToDelete.addElement(dir);
		}
	}

	protected Enumeration filesToDeleteOnExit() {
		return ((Vector) filesToDelete.clone()).elements();
	}

	protected Enumeration directoriesToRecursivelyDeleteOnExit() {
		return ((Vector) dirsToDelete.clone()).elements();
	}

	protected void removeFileToDeleteOnExit(String fileName) {
		filesToDelete.removeElement(fileName);
	}

	protected void removeDirectoryToRecursivelyDeleteOnExit(String dir) {
		dirsToDelete.removeElement(dir);
	}

	protected void setLogoutRequired(boolean logoutRequired) {
		this.logoutRequired = logoutRequired;
	}

	public void deleteFilesAfterExit() {
		for (Enumeration e = filesToDeleteOnExit(); e.hasMoreElements();) {
			new File((String) e.nextElement()).delete();
		}
		for (Enumeration e = directoriesToRecursivelyDeleteOnExit(); e.hasMoreElements();) {
			deleteTree(new File((String) e.nextElement()));
		}
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		file.delete();
	}
}
