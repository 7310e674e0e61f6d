package com.ibm.wsam.update.service;

import com.ibm.wsam.update.pkg.UpdateVersion;

/**
 * Implemented by an update context that can tell the version of the running update installer.
 * Java actions test for it to check that the installer is recent enough.
 */
public interface UpdateInstallerVersion {

	UpdateVersion getVersion();

	String getBuildDate();
}
