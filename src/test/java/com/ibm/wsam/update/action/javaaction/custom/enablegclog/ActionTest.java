/*
 * Checks that the enablegclog action runs its enable script through wsadmin only for the server
 * whose inputs give a Sun JDK with JDK_VERSION=142. That run passes -Xloggc options with a gc.log
 * under the server's own logs directory.
 */
package com.ibm.wsam.update.action.javaaction.custom.enablegclog;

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
	public void installRunsTheEnableScriptWithTheGcLogOfEachSunJdk14Server() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		File s1 = run.wasServer("c1", "n1", "s1", "JDK_VERSION=142\nJDK_TYPE=sun\n");
		// s2 differs from s1 only in JDK_VERSION=150. No wsadmin.log appears for it, so wsadmin
		// never ran for that server.
		File s2 = run.wasServer("c1", "n1", "s2", "JDK_VERSION=150\nJDK_TYPE=sun\n");
		run.action("enablegclog", Action.class.getName(), null, null,
				new String[] { "enable.py", "echo ITCAM-SUCCESS\n", "disable.py", "echo ITCAM-SUCCESS\n" });
		run.build("7.1.0.1");
		run.install(null);
		String log = read(new File(s1, "wsadmin.log"));
		// The logged line starts its script part with node and server and ends with the GC options
		// and WAS_HOME/logs/s1/gc.log.
		assertTrue(log, log.contains("enable.py n1 s1 ") && log.endsWith(" -Xloggc -Xloggc:" + s1 + "/logs/s1/gc.log\n"));
		assertFalse(new File(s2, "wsadmin.log").exists());
	}
}
