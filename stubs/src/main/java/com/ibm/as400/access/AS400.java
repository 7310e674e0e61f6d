/*
 * Stand-in for the OS/400 host connection of the IBM Toolbox for Java (com.ibm.as400.access):
 * no OS/400 system exists here; the stand-in "system" is this machine, so the IFS streams work on
 * local files and CommandCall records the CL commands it is given.
 */
package com.ibm.as400.access;

public class AS400 {
	public AS400() {
	}

	public void disconnectAllServices() {
	}
}
