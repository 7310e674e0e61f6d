/*
 * Runs the appendproperties Java action through the installer in a separate JVM on a WebSphere
 * data collector product. The first test checks that install appends the lines of the shipped
 * appending file to each file the pattern matches, and that uninstall removes the lines that match
 * the removing file's expressions. The second checks that the bytes of a file in ISO-8859-1 come
 * through the append unchanged.
 */
package com.ibm.wsam.update.action.javaaction.custom.appendproperties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.wsam.update.action.javaaction.custom.ActionRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void installAppendsAndUninstallRemovesTheLines() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		run.write("runtime/srv1/dc.properties", "a=1\n");
		run.write("runtime/srv2/dc.properties", "b=2\n");
		run.action("appendprops", Action.class.getName(), null,
				new String[] { "pattern", "runtime/**/dc.properties", "appendingFile", "add.txt", "removingFile", "remove.txt" },
				new String[] { "add.txt", "dc.trace=on\nam.x=1\n", "remove.txt", "dc\\.trace=.*\nam\\.x=1\n" });
		run.build("7.1.0.1");
		run.install(null);
		assertEquals("a=1\ndc.trace=on\nam.x=1\n", run.read("runtime/srv1/dc.properties"));
		assertEquals("b=2\ndc.trace=on\nam.x=1\n", run.read("runtime/srv2/dc.properties"));
		run.uninstall(null);
		// Only srv1 is checked after uninstall: it is back to its single original line.
		assertEquals("a=1\n", run.read("runtime/srv1/dc.properties"));
	}

	@Test
	public void installKeepsTheLatin1BytesOfTheFile() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		File f = run.write("runtime/srv1/dc.properties", "");
		// The file is rewritten as ISO-8859-1, so the é is a single byte; reading or writing the
		// file as UTF-8 would change that byte.
		Files.write(f.toPath(), "name=caf\u00e9\n".getBytes("ISO-8859-1"));
		run.action("appendprops", Action.class.getName(), null,
				new String[] { "pattern", "runtime/**/dc.properties", "appendingFile", "add.txt" }, new String[] { "add.txt", "am.x=1\n" });
		run.build("7.1.0.1");
		run.install(null);
		assertArrayEquals("name=caf\u00e9\nam.x=1\n".getBytes("ISO-8859-1"), Files.readAllBytes(f.toPath()));
	}
}
