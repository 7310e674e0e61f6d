/*
 * Each test works on a fresh DC product from setUp and packages written to updates/. It runs
 * installer command lines through UpdateKit.run, then inspects product files,
 * update/state.properties, the *.backup entries under update/, and the logs written by the demo
 * run script and KitAction. The parameters set uninstall.updates to last, so an uninstall takes
 * back only the newest installation unless a test writes other parameters. A failed run arrives as
 * an exception whose message the tests check.
 */
package com.ibm.wsam.update.controller;

import static com.ibm.wsam.update.controller.UpdateKit.read;
import static com.ibm.wsam.update.controller.UpdateKit.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the update installer's command line, each on a product directory and packages made
 * by UpdateKit.
 */
public class UpdateControllerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File product;
	private File updates;
	private File params;

	@Before
	public void setUp() throws Exception {
		product = UpdateKit.makeDcProduct(tmp.newFolder("product"));
		updates = tmp.newFolder("updates");
		params = UpdateKit.params(new File(tmp.getRoot(), "p.properties"), product, updates, new String[] {"uninstall.updates", "last"});
	}

	/**
	 * Each completed install adds one .backup entry; a completed uninstall or a rolled-back
	 * install leaves none, as the counts below show.
	 */
	private String[] backups() {
		return new File(product, "update").list((d, n) -> n.endsWith(".backup"));
	}

	@Test
	public void installUpdatesFilesPropertiesAndVersion() throws Exception {
		UpdateKit.demoPackage("kit1").write(updates);
		// -prepareInstall alone stops at installPrepared; the following -install completes that
		// prepared update.
		run("-prepareInstall", params);
		assertTrue(read(product, "update/state.properties").contains("state=installPrepared"));
		run("-install", params);

		// The BOM replaced app.jar, put the product path into start.sh and skipped the was-only
		// line on this j2se product. The (CreateOnly): values added timeout=30 but left host at
		// localhost. The run script logged both steps, and ptf rose to 1 for 7.1.0.1. On success,
		// the state file and tmp directory are removed.
		assertEquals("app 7.1.0.1\n", read(product, "lib/app.jar"));
		assertTrue(read(product, "bin/start.sh").contains(product.getAbsolutePath() + "/lib/app.jar"));
		assertFalse(new File(product, "lib/was-only.jar").exists());
		String props = read(product, "config/app.properties");
		assertTrue(props.contains("port=8801") && props.contains("host=localhost") && props.contains("timeout=30"));
		assertEquals("prepareInstall\ninstall\n", read(product, "runscript.log"));
		assertTrue(read(product, "itcamdc/etc/version.properties").contains("probe.ptf.version=1"));
		assertEquals(1, backups().length);
		assertFalse(new File(product, "update/state.properties").exists());
		assertFalse(new File(product, "update/tmp").exists());
	}

	@Test
	public void installOnADataCollectorWithoutAppServerMarker() throws Exception {
		// Even without the j2se marker file the install replaces app.jar.
		new File(product, "installer/components/j2seplug-in.jar").delete();
		UpdateKit.demoPackage("kit1").write(updates);
		run("-install", params);
		assertEquals("app 7.1.0.1\n", read(product, "lib/app.jar"));
	}

	@Test
	public void failedInstallIsRolledBack() throws Exception {
		// The Java action is told to throw in its install step; its message must reach the caller.
		UpdateKit.demoPackage("kit2").javaAction("failing", KitAction.class.getName(), new String[] {"line", "x", "fail", "install"}).write(updates);
		try {
			run("-install", params);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("KitAction failed in install"));
		}
		// Rollback restores app.jar and kit.txt, removes start.sh, runs KitAction's
		// rollbackInstall, keeps ptf 0, and leaves neither a backup nor a state file.
		assertEquals("app 7.1.0.0\n", read(product, "lib/app.jar"));
		assertFalse(new File(product, "bin/start.sh").exists());
		assertEquals("kit 7.1.0.0\n", read(product, "config/kit.txt"));
		assertTrue(read(product, "logs/kit.log").contains("rollbackInstall"));
		assertTrue(read(product, "itcamdc/etc/version.properties").contains("probe.ptf.version=0"));
		assertEquals(0, backups().length);
		assertFalse(new File(product, "update/state.properties").exists());
	}

	@Test
	public void uninstallRestoresTheProductFromTheBackup() throws Exception {
		UpdateKit.demoPackage("kit3").write(updates);
		run("-install", params);
		run("-prepareUninstall", params);
		assertTrue(read(product, "update/state.properties").contains("state=uninstallPrepared"));
		run("-uninstall", params);

		// The uninstall restores port 8800 and drops the timeout key that the install created. The
		// leading \n makes the check match only a key at the start of a line.
		assertEquals("app 7.1.0.0\n", read(product, "lib/app.jar"));
		assertFalse(new File(product, "bin/start.sh").exists());
		assertTrue(read(product, "config/app.properties").contains("port=8800"));
		assertFalse(read(product, "config/app.properties").contains("\ntimeout="));
		// kit.txt gets back the content that KitAction kept in its serialised bean at
		// prepareInstall.
		assertEquals("kit 7.1.0.0\n", read(product, "config/kit.txt"));
		assertTrue(read(product, "itcamdc/etc/version.properties").contains("probe.ptf.version=0"));
		assertEquals(0, backups().length);
	}

	@Test
	public void packagesOfOneRunKeepEachOthersPropertiesAndUninstallRestoresThem() throws Exception {
		new UpdateKit.Package("7.1.0.0.1", true).props("config/app.properties", new String[] {"alpha", "one", "port", "1"}).write(updates);
		new UpdateKit.Package("7.1.0.0.2", true).props("config/app.properties", new String[] {"beta", "two", "port", "2"}).write(updates);
		run("-install", params);
		new UpdateKit.Package("7.1.0.1", true).props("config/app.properties", new String[] {"gamma", "three", "port", "3"}).write(updates);
		run("-install", params);
		Properties props = new Properties();
		props.load(new StringReader(read(product, "config/app.properties")));
		assertEquals("{alpha=one, beta=two, gamma=three, host=localhost, port=3}", new TreeMap(props).toString());

		// Uninstalling all leaves the file as makeDcProduct wrote it: host and port=8800 only.
		run("-uninstall", UpdateKit.params(params, product, updates, new String[] {"uninstall.updates", "all"}));
		props.clear();
		props.load(new StringReader(read(product, "config/app.properties")));
		assertEquals("{host=localhost, port=8800}", new TreeMap(props).toString());
	}

	@Test
	public void installChangesIndentedAndTabSeparatedPropertiesInPlace() throws Exception {
		// Leading spaces and a tab separator are kept as written; only the values change.
		UpdateKit.write(product, "config/app.properties", "  port=8800\nhost\tlocalhost\n");
		new UpdateKit.Package("7.1.0.1", true).props("config/app.properties", new String[] {"port", "1", "host", "h"}).write(updates);
		run("-install", params);
		assertEquals("  port=1\nhost\th\n", read(product, "config/app.properties"));
	}

	@Test
	public void failedUninstallKeepsTheFilesOfTheJavaAction() throws Exception {
		// The Java action throws in its uninstall step.
		new UpdateKit.Package("7.1.0.1", true).javaAction("kit10", KitAction.class.getName(), new String[] {"line", "new kit", "fail", "uninstall"}).write(updates);
		run("-install", params);
		try {
			run("-uninstall", params);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("KitAction failed in uninstall"));
		}
		// After the failed uninstall, the installed kit.txt and its single backup are still there.
		assertEquals("new kit\n", read(product, "config/kit.txt"));
		assertEquals(1, backups().length);
	}

	@Test
	public void rollbackUndoesAnInterruptedInstall() throws Exception {
		UpdateKit.demoPackage("kit4").write(updates);
		run("-prepareInstall", params);
		// the install died after copying the new app.jar
		UpdateKit.write(product, "lib/app.jar", "app 7.1.0.1\n");
		UpdateKit.write(product, "update/state.properties", "state=installing\nupdates=7.1.0.1\n");
		run("-rollback", params);

		assertEquals("app 7.1.0.0\n", read(product, "lib/app.jar"));
		assertTrue(read(product, "logs/kit.log").endsWith("rollbackInstall kit 7.1.0.0\n"));
		assertTrue(read(product, "runscript.log").endsWith("rollbackInstall\n"));
		assertFalse(new File(product, "update/state.properties").exists());
		assertFalse(new File(product, "update/tmp").exists());
	}

	@Test
	public void cleanPreparedDropsThePreparedUpdate() throws Exception {
		UpdateKit.demoPackage("kit5").write(updates);
		run("-prepareInstall", params);
		run("-cleanPrepared", params);
		// Nothing of the prepare remains, and the product file is unchanged.
		assertFalse(new File(product, "update/state.properties").exists());
		assertFalse(new File(product, "update/tmp").exists());
		assertEquals("app 7.1.0.0\n", read(product, "lib/app.jar"));
	}

	@Test
	public void displayInstalledUpdatesListsTheBackups() throws Exception {
		UpdateKit.demoPackage("kit6").write(updates);
		run("-install", params);
		// System.out is swapped for a buffer and restored in finally, so a failing run does not
		// leave it redirected.
		PrintStream out = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bos, true));
		try {
			run("-displayInstalledUpdates", params);
		} finally {
			System.setOut(out);
		}
		// substring drops the first six characters and the seven of ".backup", leaving the part
		// that the listing prints after "Updates installed ", followed by a tab-indented 7.1.0.1.
		String name = backups()[0];
		assertTrue(bos.toString(), bos.toString().contains("Updates installed " + name.substring(6, name.length() - 7) + "\n\t7.1.0.1\n"));
	}

	@Test
	public void javaActionBeanIsKeptFromPrepareToInstall() throws Exception {
		new UpdateKit.Package("7.1.0.1", true).javaAction("kit7", KitAction.class.getName(), new String[] {"line", "new kit"}).write(updates);
		run("-prepareInstall", params);
		// If install reread kit.txt, this change made after the prepare would appear in its log
		// line.
		UpdateKit.write(product, "config/kit.txt", "changed after prepare\n");
		run("-install", params);
		// the bean read back for install still holds what prepareInstall saw
		assertEquals("prepareInstall kit 7.1.0.0\ninstall kit 7.1.0.0\n", read(product, "logs/kit.log"));
		// The content staged at prepare time, "new kit", still replaces the changed file.
		assertEquals("new kit\n", read(product, "config/kit.txt"));
	}

	/** The Java action of a second package, under the same name as the first one's. */
	public static class SecondKitAction extends KitAction {
		/**
		 * Its exception message shows which class ran install for the second package.
		 */
		public void install() throws UpdateException {
			throw new UpdateException("SecondKitAction ran");
		}
	}

	@Test
	public void packagesOfOneRunRunTheirOwnJavaActionOfTheSameName() throws Exception {
		// Both packages name their Java action kit11 but give different classes. The
		// SecondKitAction message proves that the second package ran its own class, not the first
		// one's.
		new UpdateKit.Package("7.1.0.0.1", true).javaAction("kit11", KitAction.class.getName(), new String[] {"line", "one"}).write(updates);
		new UpdateKit.Package("7.1.0.0.2", true).javaAction("kit11", SecondKitAction.class.getName(), new String[] {"line", "two"}).write(updates);
		try {
			run("-install", params);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("SecondKitAction ran"));
		}
	}

	@Test
	public void updateVeRunsWsadminAndFailsOnItsError() throws Exception {
		File ms = UpdateKit.makeMsProduct(tmp.newFolder("ms"));
		UpdateKit.write(ms, "ears/octigate.ear", "ear\n");
		File was = UpdateKit.makeWasHome(tmp.newFolder("was"));
		File p = UpdateKit.params(new File(tmp.getRoot(), "ve.properties"), ms, updates, new String[] {"updateVe", "true",
			"updateVe.wasHome", was.getPath(), "updateVe.was.node", "node1", "updateVe.was.server", "server1"});
		UpdateKit.veDemoPackage().write(updates);
		run("-install", p);
		assertTrue(read(was, "wsadmin.log").matches("-conntype NONE -f \\S*/updateEar.jacl \\S*/ears/octigate.ear -node=node1 -server=server1 ITCAM_Application octigate\n"));
		assertTrue(read(ms, "etc/am-version.properties").contains("ITCAM_PTF_VERSION=1"));

		new UpdateKit.Package("7.1.0.2", false).ear("octigate", "ears/octigate.ear").write(updates);
		UpdateKit.write(was, "fail", "");
		try {
			run("-install", p);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Failed to update application octigate"));
		}
		// The failed EAR update leaves ITCAM_PTF_VERSION at 1 from the first install.
		assertTrue(read(ms, "etc/am-version.properties").contains("ITCAM_PTF_VERSION=1"));
	}

	@Test
	public void installShieldLauncherCallsBackTheController() throws Exception {
		UpdateKit.demoPackage("kit9").write(updates);
		// internal.skipis=no overrides the yes that params writes first, and the install still
		// completes with one backup.
		File p = UpdateKit.params(new File(tmp.getRoot(), "is.properties"), product, updates, new String[] {"internal.skipis", "no"});
		run("-install", p);
		assertEquals("app 7.1.0.1\n", read(product, "lib/app.jar"));
		assertEquals(1, backups().length);
	}
}
