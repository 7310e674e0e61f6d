/*
 * Installs and then uninstalls the configjvmti action on one configured WebSphere server: cell c1,
 * node n1, server s1. Its wsadmin is a shell script that logs its arguments and runs the action's
 * .py files with sh. Each direction checks three effects: the agentlib parameter in the server's
 * config.xml, the ProbeInjectorManager line of the injector chain file, and the arguments the
 * install and uninstall scripts receive.
 */
package com.ibm.wsam.update.action.javaaction.custom.configjvmti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
	public void installMovesTheServerToJvmtiAndUninstallPutsTheProbeInjectorBack() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "itcamdc/lib/ext/was/ppe.was_6.jar");
		// With JDK_VERSION=150 and JDK_TYPE=ibm the expected agentlib value is
		// -agentlib:am_ibm_15.
		File wasHome = run.wasServer("c1", "n1", "s1", "JDK_VERSION=150\nJDK_TYPE=ibm\nJMX_CONFIG_FILE=/opt/dc/runtime/c1.n1.s1/jmx.xml\n");
		run.write("_uninst/configured/c1.n1.s1/config.xml",
				"<config>\n<Parameter name=\"runam\" value=\"-Xrunam_ibm_15:x\" />\n</config>\n");
		File chain = run.write("runtime/chain.properties",
				"com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ProbeInjectorManager=/dc/injector.properties\n"
						+ "com.example.rtt.Injector=/rtt/injector.properties\n");
		// readprops.py: the server's system properties, as the script saves them next to the backup
		String readprops = "echo com.ibm.tivoli.jiti.injector.ProbeInjectorManagerChain.primaryInjectorFile=" + chain
				+ " > \"$3.pre.properties\"\necho ITCAM-SUCCESS\n";
		// Each script prints ITCAM-SUCCESS. readprops.py also writes the primaryInjectorFile
		// property, pointing at the chain file, into $3.pre.properties, built from the third
		// argument after the script (the backup file).
		run.action("configjvmti", Action.class.getName(), null, null,
				new String[] { "readprops.py", readprops, "install.py", "echo ITCAM-SUCCESS\n", "uninstall.py", "echo ITCAM-SUCCESS\n" });
		run.build("7.1.0.1");
		run.install(null);

		// Install appends the agentlib Parameter after the existing runam one and keeps the runam
		// Parameter.
		assertEquals("<config>\n<Parameter name=\"runam\" value=\"-Xrunam_ibm_15:x\" />\n"
				+ "<Parameter name=\"agentlib\" value=\"-agentlib:am_ibm_15\" class=\"com.welnomex.installer.NewProperty\" place=\"append\" />\n"
				+ "</config>\n", run.read("_uninst/configured/c1.n1.s1/config.xml"));
		// Install removes the ProbeInjectorManager entry and leaves only the other injector.
		assertEquals("com.example.rtt.Injector=/rtt/injector.properties\n", new String(Files.readAllBytes(chain.toPath())));
		String log = new String(Files.readAllBytes(new File(wasHome, "wsadmin.log").toPath()));
		// The install script gets node and server first. Its arguments end with the GC options,
		// the GC log under WAS_HOME/logs/s1, true, and the remaining injector's file.
		assertTrue(log, log.contains("install.py n1 s1 ") && log.contains(" -verbosegc -Xverbosegclog:" + wasHome
				+ "/logs/s1/gc.log true /rtt/injector.properties"));

		run.uninstall(null);
		// Uninstall restores config.xml exactly.
		assertEquals("<config>\n<Parameter name=\"runam\" value=\"-Xrunam_ibm_15:x\" />\n</config>\n", run.read("_uninst/configured/c1.n1.s1/config.xml"));
		// Uninstall adds the ProbeInjectorManager entry back after the other injector, pointing
		// under ${ITCAM61HOME}/runtime/c1.n1.s1.
		assertEquals("com.example.rtt.Injector=/rtt/injector.properties\ncom.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ProbeInjectorManager="
				+ "${ITCAM61HOME}/runtime/c1.n1.s1/probeinjectormanagerchain.properties\n", new String(Files.readAllBytes(chain.toPath())));
		log = new String(Files.readAllBytes(new File(wasHome, "wsadmin.log").toPath()));
		// The last logged wsadmin call, the uninstall, ends with false, true, the other injector's
		// file and the runtime directory.
		assertTrue(log, log.endsWith(".txt false true /rtt/injector.properties ${ITCAM61HOME}/runtime/c1.n1.s1/\n"));
	}
}
