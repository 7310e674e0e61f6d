/*
 * Stand-in for the end-point port assignment service (com.ibm.tivoli.svc.eppam): a host
 * service that is not here. launch() starts the in-process registry EPPortAssignmentClient uses.
 */
package com.ibm.tivoli.svc.eppam;

public class EPPortAssignmentManager {
	private static boolean launched;

	public static synchronized void launch() {
		launched = true;
	}

	static synchronized boolean isLaunched() {
		return launched;
	}
}
