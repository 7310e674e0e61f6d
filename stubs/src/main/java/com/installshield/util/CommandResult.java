/*
 * Stand-in for the installer framework's command result (com.installshield.util): exit code and
 * captured output of a command run by CommandUtils.
 */
package com.installshield.util;

public class CommandResult {
	private final int exitCode;
	private final String stdout;
	private final String stderr;

	public CommandResult(int exitCode, String stdout, String stderr) {
		this.exitCode = exitCode;
		this.stdout = stdout;
		this.stderr = stderr;
	}

	public int getExitCode() {
		return exitCode;
	}

	public String getStdout() {
		return stdout;
	}

	public String getStderr() {
		return stderr;
	}
}
