/*
 * Checks that the fixCynCClogProperties action rewrites a matched cyn-cclog.properties so that
 * everything from the first newline on is in EBCDIC code page 037. The first line keeps its bytes
 * in the default charset.
 */
package com.ibm.wsam.update.action.javaaction.custom.fixCynCClogProperties;

import static org.junit.Assert.assertArrayEquals;

import com.ibm.wsam.update.action.javaaction.custom.ActionRun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void installTurnsTheAsciiTraceLevelTailIntoEbcdic() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		File f = run.write("runtime/srv1/cyn-cclog.properties", "a=1\n\nlogger.dc.trace.level=INFO");
		run.action("fixcclog", Action.class.getName(), null, new String[] { "pattern", "runtime/**/cyn-cclog.properties" }, null);
		run.build("7.1.0.1");
		run.install(null);
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write("a=1".getBytes());
		// The expected tail starts with the first newline itself, so that newline is encoded in
		// Cp037 as well; a=1 stays in the default charset.
		expected.write("\n\nlogger.dc.trace.level=INFO".getBytes("Cp037"));
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(f.toPath()));
	}
}
