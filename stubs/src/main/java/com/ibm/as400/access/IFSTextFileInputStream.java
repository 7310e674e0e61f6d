/*
 * Stand-in for the IBM Toolbox for Java IFS input stream (com.ibm.as400.access): reads the bytes of
 * an integrated-file-system file; here the IFS is the local file system.
 */
package com.ibm.as400.access;

import java.io.FileInputStream;
import java.io.IOException;

public class IFSTextFileInputStream extends FileInputStream {
	public IFSTextFileInputStream(AS400 system, String name) throws AS400SecurityException, IOException {
		super(name);
	}
}
