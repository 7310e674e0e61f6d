/*
 * Stand-in for the end-point port assignment client (com.ibm.tivoli.svc.eppam): registers,
 * unregisters and queries entries in the in-process registry; answers 200 on success and 503
 * when the service was not launched.
 */
package com.ibm.tivoli.svc.eppam;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class EPPortAssignmentClient {
	private static final List<EPPortAssignmentInfo> entries = new ArrayList<EPPortAssignmentInfo>();

	public static synchronized int register(EPPortAssignmentInfo info) {
		if (!EPPortAssignmentManager.isLaunched()) return 503;
		entries.add(info);
		return 200;
	}

	public static synchronized int unregister(EPPortAssignmentInfo info) {
		return entries.remove(info) ? 200 : 404;
	}

	public static synchronized EPPortAssignmentInfo[] query(EPPortAssignmentInfo info, PrintStream err) {
		if (!EPPortAssignmentManager.isLaunched()) {
			err.print("port assignment service not launched");
			return null;
		}
		List<EPPortAssignmentInfo> found = new ArrayList<EPPortAssignmentInfo>();
		for (EPPortAssignmentInfo e : entries) {
			if (e.getProduct().equals(info.getProduct()) && e.getProgram().equals(info.getProgram())) found.add(e);
		}
		return found.toArray(new EPPortAssignmentInfo[found.size()]);
	}
}
