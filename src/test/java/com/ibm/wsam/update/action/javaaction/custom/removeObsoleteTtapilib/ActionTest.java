/*
 * Checks that installing the update renames an obsolete native library to a .removed sibling
 * rather than deleting it.
 */
package com.ibm.wsam.update.action.javaaction.custom.removeObsoleteTtapilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.ibm.wsam.update.action.javaaction.custom.ActionRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void installRenamesTheObsoleteLibraries() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		run.write("toolkit/lib/linux-ix86/libttapi.so", "lib");
		run.action("rmttapilib", Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		assertFalse(new File(run.product, "toolkit/lib/linux-ix86/libttapi.so").exists());
		// The renamed file still holds the original "lib" text, so the file was moved and not
		// recreated.
		assertEquals("lib", run.read("toolkit/lib/linux-ix86/libttapi.so.removed"));
	}
}
