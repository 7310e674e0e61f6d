/*
 * Stand-in for the logging toolkit's memory snapshot handler (com.tivoli.log.SnapMemoryHandler):
 * keeps its user snapshot directory; writes no snapshots.
 */
package com.tivoli.log;

public class SnapMemoryHandler {
	private String userSnapDir;

	public void setUserSnapDir(String dir) {
		this.userSnapDir = dir;
	}

	public String getUserSnapDir() {
		return userSnapDir;
	}

	public void close() {
	}
}
