package com.ibm.wsam.update.action.javaaction.custom.updatectgfilter;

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
	public void installCopiesTheCtgFiltersIntoEachRuntime() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		run.write("itcamdc/etc/ctg.filters", "filter");
		// The empty dc.properties only creates runtime/srv1, the runtime the copy is expected
		// under.
		run.write("runtime/srv1/dc.properties", "");
		run.action("updatectgfilter", Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		assertEquals("filter", run.read("runtime/srv1/custom/ctg.filters"));
	}
}
