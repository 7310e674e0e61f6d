/*
 * Checks that install writes the dc.bind.hostname install value into both datacollector.properties
 * files and runs setDcBindIp.jacl with the server's WS_HOST. It also checks that uninstall undoes
 * each change.
 */
package com.ibm.wsam.update.action.javaaction.custom.setdcbindip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.ibm.wsam.update.action.javaaction.custom.ActionRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetDcBindIpTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void installSetsTheRmiHostAndUninstallPutsBackThePreviousOne() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		File s1 = run.wasServer("c1", "n1", "s1", "WS_HOST=apphost\n");
		run.write("etc/datacollector.properties", "a=1\n");
		// The per-server file is named cell.node.server and already holds a value, which uninstall
		// must put back.
		run.write("etc/c1.n1.s1.datacollector.properties", "java.rmi.server.hostname=old\n");
		run.action("setdcbindip", SetDcBindIp.class.getName(), null, null,
				new String[] { "setDcBindIp.jacl", "echo ITCAM-SUCCESS\n" });
		run.build("7.1.0.1");
		run.install("dc.bind.hostname=dchost\n");
		assertTrue(run.read("etc/datacollector.properties").contains("java.rmi.server.hostname=dchost"));
		assertTrue(run.read("etc/c1.n1.s1.datacollector.properties").contains("java.rmi.server.hostname=dchost"));
		// The script's last argument is appserver.rmi.host, taken from WS_HOST in the server's
		// settings.
		assertTrue(read(new File(s1, "wsadmin.log")).endsWith(".txt appserver.rmi.host=apphost\n"));
		run.uninstall(null);
		// The shared file had no hostname before install, so afterwards no line may start with
		// that key. The (?sm) flags let ^ match at every line start across the whole text.
		assertFalse(run.read("etc/datacollector.properties").matches("(?sm).*^java.rmi.server.hostname.*"));
		assertTrue(run.read("etc/c1.n1.s1.datacollector.properties").contains("java.rmi.server.hostname=old"));
	}
}
