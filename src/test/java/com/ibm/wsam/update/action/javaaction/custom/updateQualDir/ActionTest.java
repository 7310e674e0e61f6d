package com.ibm.wsam.update.action.javaaction.custom.updateQualDir;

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
	public void installWritesTheQualDirOfEachServerWithoutItsOwnJavaProperties() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		// The expected n1.s1 is the template @{RT_WAS_NODE_NAME}.@{RT_WAS_SERVER_NAME} filled with
		// node n1 and server s1 as passed here.
		run.wasServer("c1", "n1", "s1", "RT_WAS_NAME_VER=was61\nRT_WAS_NODE_NAME=n1\n");
		run.write("itcamdc/etc/dc.java.properties", "jlog.qualDir=@{RT_WAS_NODE_NAME}.@{RT_WAS_SERVER_NAME}\n");
		run.write("runtime/was61.n1.s1/was61.n1.s1.dc.properties", "x=1\n");
		run.action("updatequaldir", Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		String props = run.read("runtime/was61.n1.s1/was61.n1.s1.dc.properties");
		// The new key must be added and the existing x=1 kept; the file's text serves as the
		// failure message.
		assertTrue(props, props.contains("jlog.qualDir=n1.s1") && props.contains("x=1"));
	}
}
