/*
 * Runs a full -install through DCUpdateController on a DC product whose previous/ directory holds
 * an older data collector with its own custom settings. It then checks the replaced product file,
 * the merged custom properties and the repository entry for 7.1.0.1. DCRepository and
 * DCUpdateController are reached through static members, so tearDown clears the repository
 * instance and closes the controller after each test.
 */
package com.ibm.wsam.update.controller;

import static com.ibm.wsam.update.controller.UpdateKit.read;
import static com.ibm.wsam.update.controller.UpdateKit.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wsam.update.controller.dc.DCRepository;
import com.ibm.wsam.update.controller.dc.DCUpdateController;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The data-collector update controller's install: the normal install, then the updated data
 * collector home takes the common custom settings of the home before it.
 */
public class DcInstallTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		if (DCRepository.getInstance() != null) {
			DCRepository.getInstance().clearInstance();
		}
		DCUpdateController.close();
	}

	@Test
	public void installPreparesTheNewDataCollector() throws Exception {
		File product = UpdateKit.makeDcProduct(tmp.newFolder("product"));
		// The current custom file sets both keys, while the previous home's file sets only
		// trace.level, to a different value.
		write(product, "itcamdc/etc/custom/dc_custom.properties", "trace.level=INFO\ntrace.maxfiles=5\n");
		write(product, "previous/itcamdc/etc/version.properties", "probe.release.version=7.0\n");
		write(product, "previous/itcamdc/etc/custom/dc_custom.properties", "trace.level=FINE\n");
		File updates = tmp.newFolder("updates");
		UpdateKit.demoPackage("kit").write(updates);
		File params = UpdateKit.params(new File(tmp.getRoot(), "p.properties"), product, updates, null);

		UpdateController controller = new DCUpdateController();
		// The controller is registered with init before execute, just as UpdateKit.run does for
		// the plain controller.
		UpdateController.init(controller);
		controller.execute(new CommandLine(new String[] {"-install", params.getPath()}));

		assertEquals("app 7.1.0.1\n", read(product, "lib/app.jar"));
		// trace.level comes back as FINE from previous/, while trace.maxfiles=5, which only the
		// current file had, stays.
		assertEquals("trace.level=FINE\ntrace.maxfiles=5\n", read(product, "itcamdc/etc/custom/dc_custom.properties"));
		assertTrue(DCRepository.getInstance().getDataCollectorByVer("7.1.0.1").isPrepared());
	}
}
