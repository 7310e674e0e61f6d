package com.ibm.wsam.update.action.javaaction.custom.updateplugins;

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
	public void installCopiesThePluginFilesToEachWas61BaseDirectory() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		File base = tmp.newFolder("wasbase");
		// The server properties are APPSERVER_VERSION=61 and a WAS_BASEDIR outside the product
		// root, which is why the result is read with the local read rather than run.read.
		run.wasServer("c1", "n1", "s1", "APPSERVER_VERSION=61\nWAS_BASEDIR=" + base + "\n");
		run.write("itcam_6.1.0/plugin.jar", "jar");
		run.action("updateplugins", Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		assertEquals("jar", read(new File(base, "plugins/itcam_6.1.0/plugin.jar")));
	}
}
