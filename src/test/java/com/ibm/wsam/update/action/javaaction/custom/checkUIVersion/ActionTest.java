package com.ibm.wsam.update.action.javaaction.custom.checkUIVersion;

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
	public void prepareInstallRefusesAnUpdateForANewerInstaller() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		// The required version reaches the action as its version argument.
		run.action("checkui", Action.class.getName(), null, new String[] { "version", "9.0.0.0" }, null);
		run.build("7.1.0.1");
		assertEquals(1, run.run("-prepareInstall", null));
		assertTrue(run.output, run.output.contains("UpdateInstaller version is less than required"));
	}
}
