/*
 * Stand-in for the z/OS Java toolkit's data set access (com.ibm.jzos.ZFile): z/OS is not here,
 * so a "//DD:name" is not allocated and opening it fails as on a job without that DD.
 */
package com.ibm.jzos;

public class ZFile {
	public ZFile(String name, String options) throws ZFileException {
		throw new ZFileException(name + ": DD not allocated (no z/OS host)");
	}

	public String getActualFilename() {
		return null;
	}

	public int getDsorg() {
		return 0;
	}

	public void close() throws ZFileException {
	}
}
