/*
 * Copies the shell helper script from the classpath, starts it through NativeObjectImpl, and
 * checks that one live helper answers a good call, a failing call and another good call before
 * destroy stops it. The data file's name holds a space, so its path must reach the helper as one
 * argument.
 */
package com.installshield.wizard.platform.genericunix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeObjectImplTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void helperAnswersCallsUntilDestroyed() throws Exception {
		File script = tmp.newFile("gushellsupport.sh");
		try (InputStream in = getClass().getResourceAsStream("/genericunixppk/gushellsupport.sh")) {
			Files.copy(in, script.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The helper can only be launched once it is executable.
		script.setExecutable(true);
		File data = tmp.newFile("a b.txt");
		Files.setPosixFilePermissions(data.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
		NativeObject n = new NativeObjectImpl(script.getPath());

		assertEquals(Files.getOwner(data.toPath()).getName(), n.invokeMethod("getFileOwner", new String[] { data.getPath() }));
		try {
			n.invokeMethod("getFileOwner", new String[] { data.getPath() + ".missing" });
			fail();
		} catch (ServiceException e) {
			// the helper answered ERROR and stays usable
		}
		// rw-r--r-- is octal 644, and 6*64 + 4*8 + 4 = 420, so the mode comes back as a decimal
		// string.
		assertEquals("420", n.invokeMethod("getFileAttributes", new Class[] { String.class }, new String[] { data.getPath() }));
		n.destroy();
		assertFalse(n.isAlive());
	}
}
