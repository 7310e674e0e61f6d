package com.ibm.wsam.update.utils;

import com.ibm.wsam.update.service.OsUtils;

import java.io.Serializable;

/**
 * Facts about the operating system the update runs on.
 */
public class OSInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean isOS400() {
		return OsUtils.isOS400();
	}

	/** Windows file names ignore case. */
	public boolean isCaseInsensitivePath() {
		return OsUtils.isWindows();
	}
}
