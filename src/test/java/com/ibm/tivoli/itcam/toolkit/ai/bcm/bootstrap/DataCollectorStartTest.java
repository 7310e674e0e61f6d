package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Starts the example application under the data collector the way the README does
 * (examples/dc/run.sh), from the classes and libraries of this build, and reads what the start left
 * behind: the application's output, the trace log and the runtime directory, and the events of
 * the callbacks woven into the application's classes.
 */
public class DataCollectorStartTest {

	@Test
	public void exampleApplicationStartsUnderTheDataCollector() throws Exception {
		Path work = Files.createTempDirectory("dc-start");
		// The build's classes (target/classes) and runtime libraries (the jars of the test class
		// path, which surefire passes in surefire.test.class.path)
		File classes = new File(BcmBootstrap.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path lib = Files.createDirectories(work.resolve("lib"));
		for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
			File f = new File(entry);
			if (f.isFile() && f.getName().endsWith(".jar") && !f.getName().startsWith("junit") && !f.getName().startsWith("hamcrest")) {
				Files.copy(f.toPath(), lib.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path out = work.resolve("dc");

		ProcessBuilder pb = new ProcessBuilder("sh", "examples/dc/run.sh", "-Dam.camtoolkit.gpe.write.prepost.classes=true").redirectErrorStream(true);
		Map<String, String> env = pb.environment();
		env.put("DC_CLASSES", classes.getPath());
		env.put("DC_LIB", lib.toString());
		env.put("DC_OUT", out.toString());
		Process p = pb.start();
		String output;
		try (InputStream is = p.getInputStream()) {
			output = new String(is.readAllBytes(), "UTF-8");
		}
		assertEquals(output, 0, p.waitFor());
		assertTrue(output, output.contains("Hello from the example application under the data collector - count 3"));

		out = out.toRealPath();
		String trace = new String(Files.readAllBytes(out.resolve("logs/CYN/logs/trace.log")), "UTF-8");
		// BcmAnchor and the probifier factory come from toolkit/lib/ext
		assertTrue(trace, trace.contains("Probifier factory ASM-based BCI Engine (com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIEngineProbifierFactory) loaded from (file:"
			+ out.resolve("home/toolkit/lib/ext/toolkit.jar")));
		// The startup components of the configuration ran
		assertTrue(trace, trace.contains("Successfully loaded startup class com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryMonitor"));
		assertTrue(trace, trace.contains("Aspect manager registered: com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManager"));
		// Each application class was handed to the probifier
		for (String appClass : new String[] {"example.ExampleApp", "example.Greeter", "example.Counter"}) {
			assertTrue(appClass, trace.contains("ENTRY ClassInfo[" + appClass + " "));
		}
		// The configuration checkpoint was written to the runtime directory of the home
		assertTrue(Files.isRegularFile(out.resolve("home/runtime/example.node1.app1/example.node1.app1.toolkit.xml")));
		// The example classes were woven (toolkit_bcie_config_apptrace.xml of the home) and their
		// entry/exit and lock callbacks reached the consumer that the main class registered
		Path runtime = out.resolve("home/runtime/example.node1.app1");
		assertTrue(!Arrays.equals(Files.readAllBytes(runtime.resolve("preweave/example.Counter.class")),
			Files.readAllBytes(runtime.resolve("postweave/example.Counter.class"))));
		// (a method is printed by name once the class's registration reached the consumer, which
		// happens in the background, else as class#method number)
		String increment = "example\\.Counter(\\.increment|#\\d+)";
		assertTrue(output, Pattern.compile("event: entry " + increment + "\nevent: lock acquire " + increment + " on example\\.Counter\n"
			+ "event: lock acquired " + increment + "\nevent: lock release " + increment + "\n"
			+ "event: lock released " + increment + "\nevent: exit " + increment + "\n").matcher(output).find());
		assertTrue(output, Pattern.compile("event: entry example\\.ExampleApp(\\.main|#\\d+)\n").matcher(output).find());
		assertTrue(output, Pattern.compile("count 3\nevent: exit example\\.ExampleApp(\\.main|#\\d+)\n$").matcher(output).find());
	}
}
