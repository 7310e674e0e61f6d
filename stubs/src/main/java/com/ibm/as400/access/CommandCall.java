/*
 * Stand-in for the IBM Toolbox for Java CL command call (com.ibm.as400.access). No OS/400 host
 * exists here: each command is appended to the journal file named by the system property
 * "as400.commandLog" and counts as run; without that property there is no host and run returns
 * false.
 */
package com.ibm.as400.access;

import java.io.FileWriter;
import java.io.IOException;

public class CommandCall {
	public CommandCall(AS400 system) {
	}

	public boolean run(String command) throws AS400SecurityException, IOException {
		String log = System.getProperty("as400.commandLog");
		if (log == null) {
			return false;
		}
		FileWriter w = new FileWriter(log, true);
		try {
			w.write(command + "\n");
		} finally {
			w.close();
		}
		return true;
	}
}
