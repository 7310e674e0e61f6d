package com.welnomex.common.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class UnixLoginTest {

	@Before
	public void useStandInAuthenticate() {
		// $am.home/bin of the stand-in authenticate program; set here because other tests may
		// have loaded UnixLogin with another am.home
		UnixLogin.AUTHENTICATE_DIR = new File("stubs/am_home/bin").getAbsolutePath() + "/";
	}

	@Test
	public void checksUsersThroughAuthenticate() {
		assertTrue(UnixLogin.userExists("root"));
		assertFalse(UnixLogin.userExists("no_such_user_14"));
		assertFalse(UnixLogin.validate("root", "not the password"));
	}

	@Test
	public void missingAuthenticateProgramMeansNotValid() {
		UnixLogin.AUTHENTICATE_DIR = "/nonexistent/";
		assertFalse(UnixLogin.validate("root", "x"));
	}
}
