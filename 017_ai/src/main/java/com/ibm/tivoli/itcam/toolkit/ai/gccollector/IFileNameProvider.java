package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import java.util.Vector;

/**
 * Names the verbose GC log files to read.
 */
public interface IFileNameProvider
{
	/**
	 * @return the names (String) of the log files to read, oldest first.
	 */
	Vector getFileNames();
}
