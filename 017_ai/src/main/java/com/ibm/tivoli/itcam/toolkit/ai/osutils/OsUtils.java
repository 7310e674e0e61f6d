package com.ibm.tivoli.itcam.toolkit.ai.osutils;

import java.lang.management.ManagementFactory;

/**
 * Facts about the running JVM process.
 */
public class OsUtils
{
	/**
	 * @return the process id of this JVM.
	 */
	public static int getCurrentProcessId()
	{
		return (int) ProcessHandle.current().pid();
	}

	/**
	 * @return the time the JVM was started, in milliseconds since the epoch; the verbose GC logs
	 *         give their times relative to it.
	 */
	public static long getJVMLoadTime()
	{
		return ManagementFactory.getRuntimeMXBean().getStartTime();
	}
}
