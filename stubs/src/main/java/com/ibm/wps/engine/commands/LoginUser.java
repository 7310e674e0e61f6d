/*
 * Stand-in for the portal's login command (com.ibm.wps.engine.commands.LoginUser): execute logs a
 * user in, doAuthenticate checks the user's password against the portal's user registry (user ID
 * to password) and fails for an unknown user or a wrong password.
 */
package com.ibm.wps.engine.commands;

import java.util.Map;

import javax.security.auth.login.FailedLoginException;

public class LoginUser {
	private final Map passwords;

	public LoginUser(Map passwords) {
		this.passwords = passwords;
	}

	public void execute(String userId, String password) throws FailedLoginException {
		doAuthenticate(userId, password);
	}

	protected void doAuthenticate(String userId, String password) throws FailedLoginException {
		if (password == null || !password.equals(passwords.get(userId))) {
			throw new FailedLoginException("Login of " + userId + " failed");
		}
	}
}
