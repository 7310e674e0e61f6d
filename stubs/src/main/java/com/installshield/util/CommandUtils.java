/*
 * Stand-in for the installer framework's command runner (com.installshield.util): runs a program
 * with its arguments, waits for it and returns its exit code, standard output and error output.
 */
package com.installshield.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommandUtils {
	private CommandUtils() {
	}

	public static CommandResult executeCommand(String command, String[] args) throws ProcessExecException {
		String[] cmd = new String[args.length + 1];
		cmd[0] = command;
		System.arraycopy(args, 0, cmd, 1, args.length);
		try {
			Process p = Runtime.getRuntime().exec(cmd);
			p.getOutputStream().close();
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			Thread errReader = new Thread(() -> copy(p.getErrorStream(), err));
			errReader.start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(p.getInputStream(), out);
			int exitCode = p.waitFor();
			errReader.join();
			return new CommandResult(exitCode, out.toString(), err.toString());
		} catch (IOException e) {
			throw new ProcessExecException("cannot run " + command, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ProcessExecException("interrupted while running " + command, e);
		}
	}

	private static void copy(InputStream in, ByteArrayOutputStream out) {
		try {
			in.transferTo(out);
		} catch (IOException e) {
			// the process ended while its output was read; what was read stays
		}
	}
}
