package com.ibm.wsam.update.controller;

import static com.ibm.wsam.update.controller.UpdateKit.read;
import static com.ibm.wsam.update.controller.UpdateKit.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Which backups uninstall.updates selects: fixes 7.1.0.0.1 and 7.1.0.0.2 were installed together,
 * then fixpack 7.1.0.1.
 */
public class UninstallSelectionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File product;
	private File updates;

	@Before
	public void setUp() throws Exception {
		product = UpdateKit.makeDcProduct(tmp.newFolder("product"));
		updates = tmp.newFolder("updates");
		new UpdateKit.Package("7.1.0.0.1", true).bom("lib/a.jar, $SAME, -, -, -, -, -, *, *").payload("lib/a.jar", "a1").write(updates);
		new UpdateKit.Package("7.1.0.0.2", true).bom("lib/a.jar, $SAME, -, -, -, -, -, *, *").payload("lib/a.jar", "a2").write(updates);
		// Both fix packages are in updates/ during this run, so they form one installation.
		run("-install", select("all"));
		new UpdateKit.Package("7.1.0.1", true).bom("lib/a.jar, $SAME, -, -, -, -, -, *, *").payload("lib/a.jar", "a3").write(updates);
		run("-install", select("all"));
		// The second run leaves a3, the payload of 7.1.0.1.
		assertEquals("a3", read(product, "lib/a.jar"));
	}

	private File select(String updatesToUninstall) throws Exception {
		// Every call rewrites the same p.properties, so only the latest uninstall.updates value is
		// in force.
		return UpdateKit.params(new File(tmp.getRoot(), "p.properties"), product, updates, new String[] {"uninstall.updates", updatesToUninstall});
	}

	/** Prepares the uninstall and returns the updates it selected, then drops it again. */
	private String prepared(String updatesToUninstall) throws Exception {
		run("-prepareUninstall", select(updatesToUninstall));
		Properties state = new Properties();
		state.load(new java.io.StringReader(read(product, "update/state.properties")));
		run("-cleanPrepared", select(updatesToUninstall));
		return state.getProperty("updates");
	}

	@Test
	public void selectionsOfWholeInstallationsNewestFirst() throws Exception {
		assertEquals("7.1.0.1", prepared("last"));
		assertEquals("7.1.0.1", prepared(" 7.1.0.1 "));
		assertEquals("7.1.0.0.1, 7.1.0.0.2, 7.1.0.1", prepared("7.1.0.0.2,7.1.0.1 7.1.0.0.1"));
		assertEquals("7.1.0.0.1, 7.1.0.0.2, 7.1.0.1", prepared("all"));

		// After all three are uninstalled, lib/a.jar, which makeDcProduct never wrote, is gone,
		// and the version is back to ptf 0 with an empty patch level.
		run("-uninstall", select("all"));
		assertFalse(new File(product, "lib/a.jar").exists());
		assertTrue(read(product, "itcamdc/etc/version.properties").contains("probe.ptf.version=0\nprobe.patch.level=\n"));
	}

	@Test
	public void selectionsSplittingOrSkippingAnInstallationAreRefused() throws Exception {
		String[] wrong = {"7.1.0.0.2", "7.1.0.1 7.1.0.0.2", "7.1.0.0.1 7.1.0.0.2", ","};
		for (int i = 0; i < wrong.length; i++) {
			try {
				run("-prepareUninstall", select(wrong[i]));
				fail(wrong[i]);
			} catch (Exception e) {
				// Only the word uninstall is required in the message.
				assertTrue(wrong[i] + ": " + e.getMessage(), e.getMessage().contains("uninstall"));
			}
		}
	}
}
