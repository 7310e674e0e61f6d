package com.ibm.wsam.update.action.javaaction.custom.runservice;

import static org.junit.Assert.assertEquals;

import com.ibm.wsam.update.action.javaaction.custom.ActionRun;
import com.ibm.wsam.update.controller.UpdateController;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * On Windows the action registers the managing server's service with bin/itcam.exe; here that is
 * a stand-in script that records its arguments, and the installer runs with os.name "Windows 2003"
 * (set once the JVM's process launcher is initialised, as it only knows this platform).
 */
public class WindowServiceActionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static void main(String[] args) throws Exception {
		new ProcessBuilder("true").start().waitFor();
		System.setProperty("os.name", "Windows 2003");
		UpdateController.main(args);
	}

	@Test
	public void installAndUninstallCallTheServiceExecutable() throws Exception {
		ActionRun run = new ActionRun(tmp.getRoot(), "bin/setenv.sh");
		File exe = run.write("bin/itcam.exe", "#!/bin/sh\necho \"$0 $@\" >> \"$(dirname \"$0\")/service.log\"\n");
		exe.setExecutable(true);
		run.mainClass = WindowServiceActionTest.class.getName();
		run.action("runservice", WindowServiceAction.class.getName(), null, null, null);
		run.build("7.1.0.1");
		run.install("am.home=" + run.product + "\n");
		run.uninstall("am.home=" + run.product + "\n");
		assertEquals(exe + " -Install\n" + exe + " -Uninstall\n", run.read("bin/service.log"));
	}
}
