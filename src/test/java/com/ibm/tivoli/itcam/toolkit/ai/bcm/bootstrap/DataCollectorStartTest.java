package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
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
		// The build's classes (target/classes) and runtime libraries (the jars of the test class path)
		DataCollectorRun run = new DataCollectorRun("dc-start", "dc", Collections.emptyMap(),
			"sh", "examples/dc/run.sh", "-Dam.camtoolkit.gpe.write.prepost.classes=true");
		String output = run.output;
		assertTrue(output, output.contains("Hello from the example application under the data collector - count 3"));

		Path out = run.out;
		String trace = run.trace();
		// BcmAnchor and the probifier factory come from toolkit/lib/ext
		assertTrue(trace, trace.contains("Probifier factory ASM-based BCI Engine (com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIEngineProbifierFactory) loaded from (file:"
			+ out.resolve("home/toolkit/lib/ext/toolkit.jar")));
		// The startup components of the base configuration ran
		for (String component : new String[] {"toolkit.ai.boot.monitor.MemoryMonitor", "dc.serviceprovider.CommandAgentServiceProvider",
				"dc.serviceprovider.ProbeSystemServiceProvider", "dc.serviceprovider.ProbeUtilsServiceProvider", "dc.serviceprovider.ThreadManagerServiceProvider"}) {
			assertTrue(trace, trace.contains("Successfully loaded startup class com.ibm.tivoli.itcam." + component));
		}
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
