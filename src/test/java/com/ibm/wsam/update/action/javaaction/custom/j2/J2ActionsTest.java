package com.ibm.wsam.update.action.javaaction.custom.j2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wsam.update.action.javaaction.custom.ActionRun;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The j2 (J2EE data collector) actions run by the installer on a WebLogic data collector. */
public class J2ActionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void installUpdatesScriptsRuntimeFilesAndTheAdminServer() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "installer/components/weblogicplug-in.jar");
		// A script marks its managed block with comment lines made of the server name, four
		// asterisks and the J2Utils begin or end line.
		String begin = "ms1****" + J2Utils.WEBLOGIC_BEGIN_CONFIGURE_LINE;
		String end = "ms1****" + J2Utils.WEBLOGIC_END_CONFIGURE_LINE;
		File script = run.write("wls/startManagedWebLogic.sh", "JAVA_OPTIONS=-XX:-PrintGC\n# " + begin
				+ "\nJAVA_OPTIONS=\"-Xmx1g -XX:-PrintGCDetails -XX:-PrintGC\"\n# " + end + "\n");
		// WL_STARTSH points at the script above. WLINST ms1 matches the server key used in the
		// domain file.
		run.write("installer/_uninst/configured/ms1/ms1.properties", "SERVER_TYPE=wls\nCUSTOM_SCRIPT_ENABLED=true\nWL_STARTSH=" + script
				+ "\nSERVER_HOME=" + tmp.getRoot() + "/bea/wlserver\nWLINST=ms1\nWLHOST=adminhost\nWLPORT=7001\nINST_WLHOST=mshost\nINST_WLPORT=7003\nWLUSER=weblogic\nWLPSWD=secret\n");
		File domain = tmp.newFile("domain.properties");
		Files.write(domain.toPath(), "servers=AdminServer,ms1\nms1.ServerStart.Arguments=-Xms512m -XX\\:-PrintGCDetails -XX\\:-PrintGC\n".getBytes());
		// The domain file's path is given to the installer JVM as a system property, so it must be
		// set before install runs.
		run.jvmOption("-Dweblogic.standin.domain=" + domain);
		run.write("itcamdc/etc/datacollector.properties", "a=1\n");
		run.write("runtime/wls.ms1/dc.properties", "system.jars=x.jar\nb=2\n");
		// rmgcparams is the only action here given a class loader factory.
		run.action("rmgcparams", com.ibm.wsam.update.action.javaaction.custom.j2.fp4.rmgcparams.Action.class.getName(), ClassLoaderFactory.class.getName(), null, null);
		run.action("addautoconfig", com.ibm.wsam.update.action.javaaction.custom.j2.fp2.addautoconfig.Action.class.getName(), null, null, null);
		run.action("updatedcproperties", com.ibm.wsam.update.action.javaaction.custom.j2.fp4.ifix4.updatedcproperties.Action.class.getName(), null, null, null);
		run.action("setttapilibname", com.ibm.wsam.update.action.javaaction.custom.j2.fp4.ifix2.setTtapilibName.Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);

		// Inside the block, -XX:-PrintGCDetails and -XX:-PrintGC are removed but their surrounding
		// spaces stay, which gives -Xmx1g followed by two spaces. The same flag on the line above
		// the block is kept.
		assertEquals("JAVA_OPTIONS=-XX:-PrintGC\n# " + begin + "\nJAVA_OPTIONS=\"-Xmx1g  \"\n# " + end + "\n", run.read("wls/startManagedWebLogic.sh"));
		Properties adminServer = new Properties();
		adminServer.load(Files.newInputStream(domain.toPath()));
		// The domain's arguments for ms1 lose the same two GC flags, again leaving their spaces.
		assertEquals("-Xms512m  ", adminServer.getProperty("ms1.ServerStart.Arguments"));
		// datacollector.properties gains the two autoconfigure lines and a blank line.
		assertEquals("a=1\ndc.autoconfigure=true\ndc.autoconfigure.configname=default7\n\n", run.read("itcamdc/etc/datacollector.properties"));
		// dc.properties loses the system.jars line and gains the ttapi libname after a blank line.
		// The original is kept in the .j2-FP4IF004.bak copy.
		assertEquals("b=2\n\ncom.ibm.tivoli.tt.api.libname=dc_ttapi\n", run.read("runtime/wls.ms1/dc.properties"));
		assertEquals("system.jars=x.jar\nb=2\n", run.read("runtime/wls.ms1/dc.properties.j2-FP4IF004.bak"));
	}

	@Test
	public void classLoaderFactoryTakesOnlyTheWebLogic9JarOfManagedServers() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "installer/components/weblogicplug-in.jar");
		// Two configured WebLogic servers, 8.1 and 9.2, each with its own SERVER_HOME holding
		// server/lib/weblogic.jar.
		String[] versions = { "8.1", "9.2" };
		for (int i = 0; i < versions.length; i++) {
			String home = tmp.getRoot() + "/wl" + versions[i];
			new File(home + "/server/lib").mkdirs();
			Files.write(new File(home + "/server/lib/weblogic.jar").toPath(), new byte[0]);
			run.write("installer/_uninst/configured/s" + i + "/c.properties", "SERVER_TYPE=wls\nSERVER_VERSION=" + versions[i]
					+ "\nSERVER_HOME=" + home + "\nWLHOST=adm\nWLPORT=7001\nINST_WLHOST=ms\nINST_WLPORT=7003\n");
		}
		// Given an empty list and the product path, updateClassPath is expected to return just the
		// 9.2 home's weblogic.jar as a URL.
		assertEquals("[" + new File(tmp.getRoot(), "wl9.2/server/lib/weblogic.jar").toURL() + "]",
				new ClassLoaderFactory().updateClassPath(new ArrayList(), run.product.getPath()).toString());
	}

	@Test
	public void updateJvmtiPutsTheGcLogBesideTheWasceScriptWhenNoGcLogIsGiven() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "installer/components/jbossplug-in.jar");
		File script = run.write("wasce/bin/geronimo.sh", "DC_GC_OPTS=\nexec java $DC_GC_OPTS\n");
		// No GC log is configured, so the expected log goes in the script's bin directory as
		// gclog.log.wasce1-inst1, built from SERVER_UNAME and WASCEINST.
		run.write("installer/_uninst/configured/wasce1/config.properties", "SERVER_TYPE=wasce\nJAVA_VERSION=1.4.2\nJAVA_VENDOR=Sun\nSERVER_HOME="
				+ script.getParentFile().getParent() + "\nWASCEINST=inst1\nSERVER_UNAME=wasce1\nINTERP=linux\n");
		run.action("updatejvmti", com.ibm.wsam.update.action.javaaction.custom.j2.fp1.updatejvmti.Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		// Only DC_GC_OPTS changes, to a quoted -Xloggc value; the exec line is untouched.
		assertEquals("DC_GC_OPTS=\"-Xloggc:" + script.getParent() + "/gclog.log.wasce1-inst1\"\nexec java $DC_GC_OPTS\n",
				run.read("wasce/bin/geronimo.sh"));
	}

	@Test
	public void uninstallRestoresTheCclogFileAndTheWlsPropertyNames() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "installer/components/weblogicplug-in.jar");
		// The original runtime content, compared exactly after uninstall.
		String cclog = "handler.ffdc.dc.filesToCopy=/old/dir\nold.key=1\n";
		run.write("runtime/wls.ms1/cyn-cclog.properties", cclog);
		run.write("toolkit/etc/cyn-cclog.properties", "handler.ffdc.dc.filesToCopy=/new\nnew.key=2\n");
		File wls = new File(run.write("installer/_uninst/configured/wls/config1.properties",
				"SERVER_HOME=/opt/bea\nSERVER_VERSION=9.2\nWLHOST=adm\nWLPORT=7001\nWLINST=ms1\nINST_WLHOST=h1\nINST_WLPORT=7003\nWL_STARTSH=/opt/s.sh\n").getParent());
		run.action("updateCClogFile", com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updateCClogFile.Action.class.getName(), null, null, null);
		run.action("changepropsname", com.ibm.wsam.update.action.javaaction.custom.j2.ifix6.changepropsname.Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		// After install the runtime file keeps its own filesToCopy value but takes its other keys
		// from the toolkit copy.
		assertEquals("handler.ffdc.dc.filesToCopy=/old/dir\nnew.key=2\n", run.read("runtime/wls.ms1/cyn-cclog.properties"));
		// changepropsname renames the wls config file. After install and after uninstall the
		// directory holds exactly one file, each time under a different name.
		assertEquals("[config-127591848.properties]", Arrays.toString(wls.list()));
		run.uninstall(null);
		assertEquals(cclog, run.read("runtime/wls.ms1/cyn-cclog.properties"));
		// Uninstall also removes the .j2-FP0003.bak backup it restored from.
		assertFalse(new File(run.product, "runtime/wls.ms1/cyn-cclog.properties.j2-FP0003.bak").exists());
		assertEquals("[config2119423516.properties]", Arrays.toString(wls.list()));
	}

	@Test
	public void ifix2UpdateJvmtiLeavesAManagedServerSharingTheAdminDcToTheAdmin() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "installer/components/weblogicplug-in.jar");
		String[][] servers = { { "AdminServer", "7001" }, { "ms1", "7003" } };
		for (String[] s : servers) {
			// Both servers point at the admin on port 7001. Only AdminServer's own INST_WLPORT is
			// also 7001; ms1 uses 7003.
			run.write("installer/_uninst/configured/" + s[0] + "/c.properties", "SERVER_TYPE=wls\nJAVA_VERSION=1.4.2\nJAVA_VENDOR=Sun\nSERVER_HOME="
					+ tmp.getRoot() + "\nWL_DOMAIN=d\nWLHOST=h\nWLPORT=7001\nINST_WLHOST=h\nINST_WLPORT=" + s[1] + "\nWLINST=" + s[0]
					+ "\nWLUSER=weblogic\nWLPSWD=secret\nPRODUCT_HOME=" + run.product + "\n");
		}
		File domain = tmp.newFile("domain.properties");
		Files.write(domain.toPath(), "servers=AdminServer,ms1\nAdminServer.ServerStart.Arguments=-Xmx1g\nms1.ServerStart.Arguments=-Xmx1g\n".getBytes());
		run.jvmOption("-Dweblogic.standin.domain=" + domain);
		run.action("updatejvmti", com.ibm.wsam.update.action.javaaction.custom.j2.ifix2.updatejvmti.Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		Properties args = new Properties();
		args.load(Files.newInputStream(domain.toPath()));
		// Only the admin server's arguments get an -Xloggc option; ms1 keeps exactly -Xmx1g.
		assertTrue(args.getProperty("AdminServer.ServerStart.Arguments").contains("-Xloggc:"));
		assertEquals("-Xmx1g", args.getProperty("ms1.ServerStart.Arguments"));
	}

	@Test
	public void fp1UpdateJvmtiLeavesTheRuntimeArgumentsOfAnAdminServerWithItsOwnScript() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "installer/components/weblogicplug-in.jar");
		// The admin server has its own start script with a marked block, and
		// CUSTOM_SCRIPT_ENABLED=true.
		File script = run.write("wls/startWebLogic.sh", "# AdminServer****" + J2Utils.WEBLOGIC_BEGIN_CONFIGURE_LINE
				+ "\nJAVA_OPTIONS=-Xmx1g\n# AdminServer****" + J2Utils.WEBLOGIC_END_CONFIGURE_LINE + "\n");
		run.write("installer/_uninst/configured/a/c.properties", "SERVER_TYPE=wls\nCUSTOM_SCRIPT_ENABLED=true\nWL_STARTSH=" + script
				+ "\nJAVA_VERSION=1.4.2\nJAVA_VENDOR=Sun\nINTERP=linux\nWLHOST=h\nWLPORT=7001\nINST_WLHOST=h\nINST_WLPORT=7001\nWLINST=AdminServer"
				+ "\nWLUSER=weblogic\nWLPSWD=secret\nSERVER_HOME=" + tmp.getRoot() + "\nPRODUCT_HOME=" + run.product + "\n");
		File domain = tmp.newFile("domain.properties");
		Files.write(domain.toPath(), "servers=AdminServer\nAdminServer.ServerStart.Arguments=-Xmx1g\n".getBytes());
		run.jvmOption("-Dweblogic.standin.domain=" + domain);
		run.action("updatejvmti", com.ibm.wsam.update.action.javaaction.custom.j2.fp1.updatejvmti.Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		// The whole domain file is compared: the AdminServer arguments are left as they were.
		assertEquals("servers=AdminServer\nAdminServer.ServerStart.Arguments=-Xmx1g\n", new String(Files.readAllBytes(domain.toPath())));
	}

	@Test
	public void fp3UpdateJvmtiInstallsServersWithoutInterpOrDcProperties() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "installer/components/jbossplug-in.jar");
		File geronimo = run.write("wasce/bin/geronimo.sh", "DC_GC_OPTS=\n");
		// The WAS CE entry has no INTERP line. The JBoss runtime directory, named from
		// SERVER_UNAME, HOST_NAME and JBOSSINST joined by dots, holds a jiti.properties but no
		// dc.properties, and install must still succeed.
		run.write("installer/_uninst/configured/wasce1/wasce.properties", "SERVER_TYPE=wasce\nSERVER_HOME=" + geronimo.getParentFile().getParent()
				+ "\nJAVA_VERSION=1.4.2\nJAVA_VENDOR=IBM\nWASCEINST=inst1\nSERVER_UNAME=wasce1\n");
		File script = run.write("jboss/run.sh", "JAVA_OPTS=-Xmx1g\n#*****Configurator of DC End\n");
		run.write("installer/_uninst/configured/jb1/jb.properties", "SERVER_TYPE=jboss\nJBOSSSTARTSH=" + script
				+ "\nJAVA_VERSION=1.5.0\nINTERP=linux\nJAVA_VENDOR=IBM\nSERVER_UNAME=jb\nHOST_NAME=h\nJBOSSINST=default\n");
		run.write("runtime/jb.h.default/jiti.properties", "x=1\n");
		run.action("updatejvmti", com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updatejvmti.Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		// With an IBM JDK the WAS CE options become a quoted -Xverbosegclog under the product
		// directory, named gc.log.wasce1-inst1, followed by -verbose:gc.
		assertEquals("DC_GC_OPTS=\"-Xverbosegclog:" + run.product + "/gc.log.wasce1-inst1 -verbose:gc\"\n", run.read("wasce/bin/geronimo.sh"));
		// Install deletes the JBoss instance's jiti.properties.
		assertFalse(new File(run.product, "runtime/jb.h.default/jiti.properties").exists());
	}

	@Test
	public void fp3AddAutoconfigUninstallRestoresInstanceFilesWithoutAPlugin() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		run.write("itcamdc/etc/datacollector.properties", "a=1\n");
		run.write("runtime/inst1/inst1.datacollector.properties", "b=2\n");
		run.action("addautoconfig", com.ibm.wsam.update.action.javaaction.custom.j2.fp3.addautoconfig.Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		// The instance file gets configname default1. Uninstall brings back its exact text,
		// although the product has no JBoss or WebLogic plug-in marker.
		assertTrue(run.read("runtime/inst1/inst1.datacollector.properties").contains("dc.autoconfigure.configname=default1"));
		run.uninstall(null);
		assertEquals("b=2\n", run.read("runtime/inst1/inst1.datacollector.properties"));
	}

	@Test
	public void fp3UpdateToolkitCustomFileUninstallRemovesTheCopiedCtgFilters() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "installer/components/jbossplug-in.jar");
		run.write("itcamdc/etc/ctg.filters", "f\n");
		run.write("runtime/inst1/custom/toolkit_custom.properties", "a=1\n");
		run.action("updatetoolkitcustomfile", com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updateToolkitCustomFile.Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		// Install copies itcamdc/etc/ctg.filters into the instance's custom directory, and
		// uninstall deletes the copy.
		File filters = new File(run.product, "runtime/inst1/custom/ctg.filters");
		assertTrue(filters.exists());
		run.uninstall(null);
		assertFalse(filters.exists());
	}

	@Test
	public void replaceJbossFileSkipsAConfiguredFileWithoutServerType() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "installer/components/jbossplug-in.jar");
		File sar = new File(tmp.getRoot(), "jboss/server/default/deploy/listener.sar");
		sar.getParentFile().mkdirs();
		Files.write(sar.toPath(), "old".getBytes());
		// notes.properties has no SERVER_TYPE and must be skipped without failing the install.
		// jb1.properties points at the server directory that contains deploy.
		run.write("installer/_uninst/configured/jb1/notes.properties", "a=1\n");
		run.write("installer/_uninst/configured/jb1/jb1.properties", "SERVER_TYPE=jboss\nSERVER_VERSION=3\nJBOSS_SERVER_DIR="
				+ sar.getParentFile().getParent() + "\n");
		run.action("replacejbossfile", com.ibm.wsam.update.action.javaaction.custom.j2.fp2.replacejbossfile.Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		// The old listener.sar is kept as listener.sar.j2-FP0002.bak.
		assertTrue(new File(sar.getPath() + ".j2-FP0002.bak").exists());
	}

	@Test
	public void failedInstallRemovesTheListenerItAddedAndRestoresTheOldOne() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "installer/components/jbossplug-in.jar");
		for (String s : new String[] { "jb1", "jb2" }) {
			new File(tmp.getRoot(), s + "/deploy").mkdirs();
			run.write("installer/_uninst/configured/" + s + "/s.properties", "SERVER_TYPE=jboss\nJBOSS_SERVER_DIR=" + tmp.getRoot() + "/" + s + "\n");
		}
		File old = new File(tmp.getRoot(), "jb1/deploy/listener.sar");
		Files.write(old.toPath(), "old".getBytes());
		run.action("replacejbossfile", com.ibm.wsam.update.action.javaaction.custom.j2.fp4.replacejbossfile.Action.class.getName(), null, null, null);
		// Its appending file missing.txt is not shipped with the action, which makes -install
		// fail.
		run.action("failing", com.ibm.wsam.update.action.javaaction.custom.appendproperties.Action.class.getName(), null,
				new String[] { "pattern", "itcamdc/etc/version.properties", "appendingFile", "missing.txt" }, null);
		run.build("7.1.0.1");
		assertEquals(0, run.run("-prepareInstall", null));
		// Between prepare and install a new listener.sar is placed under the prepared product
		// root.
		run.write("update/tmp/prepare/productRoot/itcamdc/lib/jboss/listener.sar", "new");
		// The failed install exits with 1. Afterwards jb1 has its old listener back, and jb2,
		// which had none before, still has none.
		assertEquals(1, run.run("-install", null));
		assertEquals("old", new String(Files.readAllBytes(old.toPath())));
		assertFalse(new File(tmp.getRoot(), "jb2/deploy/listener.sar").exists());
	}

	@Test
	public void fp4ReplaceJbossFileSkipsASubdirectoryOfAConfiguredServer() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "installer/components/jbossplug-in.jar");
		File sar = new File(tmp.getRoot(), "jb1/deploy/listener.sar");
		sar.getParentFile().mkdirs();
		Files.write(sar.toPath(), "old".getBytes());
		run.write("installer/_uninst/configured/jb1/s.properties", "SERVER_TYPE=jboss\nJBOSS_SERVER_DIR=" + tmp.getRoot() + "/jb1\n");
		// A sub directory inside the configured server's directory must not be taken for a server.
		// Install exits with 0 and the sar becomes the new one.
		new File(run.product, "installer/_uninst/configured/jb1/sub").mkdirs();
		run.action("replacejbossfile", com.ibm.wsam.update.action.javaaction.custom.j2.fp4.replacejbossfile.Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		assertEquals(0, run.run("-prepareInstall", null));
		run.write("update/tmp/prepare/productRoot/itcamdc/lib/jboss/listener.sar", "new");
		assertEquals(0, run.run("-install", null));
		assertEquals("new", new String(Files.readAllBytes(sar.toPath())));
	}

	@Test
	public void uninstallKeepsAPerVersionXmlThatExistedBeforeInstall() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "installer/components/jbossplug-in.jar");
		// With NAME=a, the @{NAME} token in the 4.0 xml becomes a.
		run.write("installer/_uninst/configured/a/a.properties", "SERVER_TYPE=jboss\nSERVER_VERSION=4.0\nNAME=a\n");
		run.write("itcamdc/etc/j2se/template/toolkit_bcie_config_j2se.xml", "template @{NAME}\n");
		run.write("itcamdc/etc/j2se/4.0/toolkit_bcie_config_j2se.xml", "mine @{NAME}\n");
		run.action("removeotiosexml", com.ibm.wsam.update.action.javaaction.custom.j2.fp4.ifix1.removeOtioseXml.Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		// The existing 4.0 xml is filled in, not replaced by the template. Uninstall restores its
		// unfilled text.
		assertEquals("mine a\n", run.read("itcamdc/etc/j2se/4.0/toolkit_bcie_config_j2se.xml"));
		run.uninstall(null);
		assertEquals("mine @{NAME}\n", run.read("itcamdc/etc/j2se/4.0/toolkit_bcie_config_j2se.xml"));
	}

	@Test
	public void uninstallOfWebLogicPortalRestoresRenamedBackup() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "installer/components/weblogicplug-in.jar");
		// The first comment line marks the script as a portal domain. The runtime directory
		// wls9.n1.ms1 matches SERVER_UNAME, the am.nodename value in the block and WLINST.
		File script = run.write("wls/startPortal.sh", "# portal domain thirdparty autonomy\n# ms1****" + J2Utils.WEBLOGIC_BEGIN_CONFIGURE_LINE
				+ "\nJAVA_OPTIONS=-Dam.nodename=n1\n# ms1****" + J2Utils.WEBLOGIC_END_CONFIGURE_LINE + "\n");
		run.write("installer/_uninst/configured/ms1/ms1.properties", "SERVER_TYPE=wls\nSERVER_VERSION=p9\nCUSTOM_SCRIPT_ENABLED=true\nWL_STARTSH="
				+ script + "\nSERVER_UNAME=wls9\nWLINST=ms1\n");
		run.write("runtime/wls9.n1.ms1/wls9a.xml.j2-FP0002.bak", "old\n");
		run.action("updatewlsportal", com.ibm.wsam.update.action.javaaction.custom.j2.fp2.updatewlsportal.Action.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install(null);
		// Install renames the directory and the backup with wlsp in place of wls and keeps the
		// content. Uninstall restores wls9a.xml from that backup and removes the .bak.
		assertEquals("old\n", run.read("runtime/wlsp9.n1.ms1/wlsp9a.xml.j2-FP0002.bak"));
		run.uninstall(null);

		assertEquals("old\n", run.read("runtime/wls9.n1.ms1/wls9a.xml"));
		assertFalse(new File(run.product, "runtime/wls9.n1.ms1/wls9a.xml.j2-FP0002.bak").exists());
	}
}
