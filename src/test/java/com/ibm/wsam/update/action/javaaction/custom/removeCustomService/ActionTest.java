/*
 * Drives the action through ActionRun, which lays out a product tree and server directories under
 * a temporary folder, packages an update, then installs or runs it. The scripts handed to action()
 * only echo a status word. Each server's wsadmin.log shows which script ran with which arguments,
 * so the tests assert on that log.
 */
package com.ibm.wsam.update.action.javaaction.custom.removeCustomService;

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
	public void installRunsTheScriptForWas60And51ServersOnly() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		// Version 51 qualifies; the 61 server below must be skipped, which its missing log shows.
		File s1 = run.wasServer("c1", "n1", "s1", "APPSERVER_VERSION=51\n");
		File s2 = run.wasServer("c1", "n1", "s2", "APPSERVER_VERSION=61\n");
		run.action("rmcustomservice", Action.class.getName(), null, null,
				new String[] { "install.py", "echo ITCAM-SUCCESS\n", "uninstall.py", "echo ITCAM-SUCCESS\n" });
		run.build("7.1.0.1");
		run.install(null);
		assertTrue(read(new File(s1, "wsadmin.log")).contains("install.py n1 s1 "));
		assertFalse(new File(s2, "wsadmin.log").exists());
	}

	@Test
	public void rollbackOfAFailedUninstallRunsTheInstallScriptAgain() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		File s1 = run.wasServer("c1", "n1", "s1", "APPSERVER_VERSION=60\n");
		run.action("rmcs", Action.class.getName(), null, null,
				new String[] { "install.py", "echo ITCAM-SUCCESS\n", "uninstall.py", "echo ITCAM-SUCCESS\n" });
		run.action("failing", Action.class.getName(), null, null,
				new String[] { "install.py", "echo ITCAM-SUCCESS\n", "uninstall.py", "echo ITCAM-ERROR\n" });
		run.build("7.1.0.1");
		run.install(null);
		// -prepareUninstall returns 0. -uninstall returns 1 because the second action's uninstall
		// script prints the error word.
		assertEquals(0, run.run("-prepareUninstall", null));
		assertEquals(1, run.run("-uninstall", null));
		String log = read(new File(s1, "wsadmin.log"));
		// Takes the final log line. After the failure, rollback reruns the first action's install
		// script, so that line names rmcs/install.py while earlier lines show its uninstall ran.
		String last = log.substring(log.trim().lastIndexOf('\n') + 1);
		assertTrue(log, log.contains("rmcs/uninstall.py") && last.contains("rmcs/install.py"));
	}
}
