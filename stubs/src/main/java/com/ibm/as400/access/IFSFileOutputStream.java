/*
 * Stand-in for the IBM Toolbox for Java IFS output stream (com.ibm.as400.access): writes an
 * integrated-file-system file; here the IFS is the local file system, and the share option and
 * CCSID tag of the host have no local meaning.
 */
package com.ibm.as400.access;

import java.io.FileOutputStream;
import java.io.IOException;

public class IFSFileOutputStream extends FileOutputStream {
	public static final int SHARE_ALL = 0;

	public IFSFileOutputStream(AS400 system, String name, int shareOption) throws AS400SecurityException, IOException {
		this(system, name, shareOption, false, -1);
	}

	public IFSFileOutputStream(AS400 system, String name, int shareOption, boolean append, int ccsid) throws AS400SecurityException, IOException {
		super(name, append);
	}
}
