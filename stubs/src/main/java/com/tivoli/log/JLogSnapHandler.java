/*
 * Stand-in for the logging toolkit's snapshot handler (com.tivoli.log.JLogSnapHandler):
 * keeps its dump directory; writes no dumps.
 */
package com.tivoli.log;

public class JLogSnapHandler {
	private String baseDir;

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public String getBaseDir() {
		return baseDir;
	}

	public void close() {
	}
}
