/*
 * Checks that install rewrites two data-trim XML configs and that uninstall brings back their
 * earlier text exactly.
 */
package com.ibm.wsam.update.action.javaaction.custom.setdatatrimxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.ibm.wsam.update.action.javaaction.custom.ActionRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetDatatrimXmlTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void installSetsTheServerIdAndCommitCountOfTheTrimConfigsAndUninstallRestoresThem() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		run.write("etc/deletesingletable.xml", "<tableinfo>\n <serverid>id</serverid>\n <commitcount>2000</commitcount>\n</tableinfo>\n<junk/>\n");
		run.write("etc/deleterelatedtables.xml", "<tableinfo>\n <columnname>start_time</columnname>\n</tableinfo>\n");
		run.action("setdatatrimxml", SetDatatrimXml.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		// Install keeps only the tableinfo element and drops the trailing <junk/>. It sets
		// serverid to probe_id and commitcount to 5000, and indentation changes as well.
		assertEquals("<tableinfo>\n    <serverid>probe_id</serverid>\n  <commitcount>5000</commitcount>\n</tableinfo>\n",
				run.read("etc/deletesingletable.xml"));
		// The related-tables file only has its columnname switched to request_id.
		assertEquals("<tableinfo>\n <columnname>request_id</columnname>\n</tableinfo>\n", run.read("etc/deleterelatedtables.xml"));

		run.uninstall(null);
		// The restored text includes <junk/> and the old indentation, so uninstall restores the
		// earlier file text rather than reversing each edit.
		assertEquals("<tableinfo>\n <serverid>id</serverid>\n <commitcount>2000</commitcount>\n</tableinfo>\n<junk/>\n", run.read("etc/deletesingletable.xml"));
		assertEquals("<tableinfo>\n <columnname>start_time</columnname>\n</tableinfo>\n", run.read("etc/deleterelatedtables.xml"));
	}
}
