/*
 * Checks the generic-Unix system-utility service obtained from WizardServices: it reads the
 * process environment, writes appended user variables into the profile in user.home on cleanup,
 * and removes queued files and directories through a handler started by deleteFilesAfterExit.
 * Removal is observed only after a delay, so the tests poll up to 50 times at 100 ms, about 5
 * seconds, before asserting.
 */
package com.installshield.wizard.platform.genericunix.service.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.wizard.platform.genericunix.utils.GenericUnixUtils;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenericUnixSystemUtilServiceImplTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GenericUnixSystemUtilServiceImpl service() throws Exception {
		// Builds a new WizardServices on each call, so each test gets its own lookup.
		return (GenericUnixSystemUtilServiceImpl) new WizardServices().getService("systemUtilService");
	}

	@Test
	public void environmentVariableOfTheProcess() throws Exception {
		assertEquals(System.getenv("PATH"), service().getEnvironmentVariable("PATH"));
	}

	@Test
	public void userVariablesAreWrittenToTheProfileOnCleanup() throws Exception {
		String home = System.getProperty("user.home");
		File profile = tmp.newFile(".profile");
		Files.write(profile.toPath(), Arrays.asList("umask 022", "APP_HOME=/opt/old; export APP_HOME"));
		// Points user.home at the temporary root so cleanup edits the test's profile; finally
		// restores it even when an assertion fails.
		System.setProperty("user.home", tmp.getRoot().getPath());
		try {
			GenericUnixSystemUtilServiceImpl service = service();
			// The existing /opt/old value is read from the profile, so appending with ":" gives
			// /opt/old:/opt/new.
			service.appendEnvironmentVariable("APP_HOME", "/opt/new", ":", 2);
			assertEquals("/opt/old:/opt/new", service.getRawEnvironmentVariable("APP_HOME", 2));
			service.cleanup();
		} finally {
			System.setProperty("user.home", home);
		}
		// The APP_HOME line is rewritten in place with its value quoted, and the umask line is
		// kept.
		assertEquals(Arrays.asList("umask 022", "APP_HOME=\"/opt/old:/opt/new\"; export APP_HOME"), Files.readAllLines(profile.toPath()));
		// a login script that does not exist is not created
		assertFalse(new File(tmp.getRoot(), ".login").exists());
	}

	@Test
	public void filesQueuedForExitAreRemovedByTheHandler() throws Exception {
		File f = tmp.newFile("locked.txt");
		GenericUnixSystemUtilServiceImpl service = service();
		// the service makes its handler copy executable without waiting for chmod
		for (int i = 0; i < 50 && !new File(GenericUnixUtils.getgulfHandler()).canExecute(); i++) {
			Thread.sleep(100);
		}
		service.deleteFileOnExit(f.getPath());
		service.deleteFilesAfterExit();
		for (int i = 0; i < 50 && f.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(f.exists());
		// Only the queued file is removed; the folder holding it stays.
		assertTrue(tmp.getRoot().exists());
	}

	@Test
	public void directoriesQueuedAloneAreRemovedByTheHandler() throws Exception {
		File dir = tmp.newFolder("work");
		new File(dir, "a.txt").createNewFile();
		GenericUnixSystemUtilServiceImpl service = service();
		service.deleteDirectoryRecursivelyOnExit(dir.getPath());
		service.deleteFilesAfterExit();
		for (int i = 0; i < 50 && dir.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(dir.exists());
		// the handler removes itself: a new copy for the other tests
		String gulf = GenericUnixUtils.getGenericUnixLockedFileSupport();
		// Reinstalls the handler from its classpath resource under the PPK home path so later
		// tests can still use it.
		GenericUnixUtils.initializeLockedFilesHandlerSupport(getClass().getResource("/" + GenericUnixUtils.getGenericUnixPPKHome() + gulf), gulf);
	}
}
