package com.ibm.tivoli.itcam.axis.callbacks.capturewebservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.Test;

/**
 * Starts the Axis example application under the data collector the way the README does
 * (examples/dc12/run.sh ws), from the classes and libraries of this build: the engine weaves the
 * Axis 1.4 client and server engines with the Axis callbacks of the shipped configuration, defining
 * them into the application's class loader, and the call reaches the aspect manager's transaction
 * recorder on both sides through the service providers started from the home's configuration.
 */
public class AxisUnderDataCollectorTest {

	@Test
	public void aWebServiceCallIsRecordedOnBothSidesUnderTheDataCollector() throws Exception {
		Path work = Files.createTempDirectory("dc12ws");
		File classes = new File(AxisCallbackWebServices.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path lib = Files.createDirectories(work.resolve("lib"));
		for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
			File f = new File(entry);
			if (f.isFile() && f.getName().endsWith(".jar") && !f.getName().startsWith("junit") && !f.getName().startsWith("hamcrest")) {
				Files.copy(f.toPath(), lib.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path out = work.resolve("dc");

		ProcessBuilder pb = new ProcessBuilder("sh", "examples/dc12/run.sh", "ws").redirectErrorStream(true);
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
		assertTrue(output, output.contains("Greeter service answered: Hello Bob"));

		String trace = new String(Files.readAllBytes(out.toRealPath().resolve("logs/CYN/logs/trace.log")), "UTF-8");
		assertTrue(trace, trace.contains("INFO: Transaction WEBSERVICES/WSClientRequest WEBSERVICES.WSClientRequest.1 parent CUSTOM.CUSTOMrequest.1 status 0 elapsed "));
		assertTrue(trace, trace.contains(" ms Service=urn:example:greeter Port=GreeterPort Operation=greet"));
		assertTrue(trace, trace.contains("INFO: Transaction WEBSERVICES/WSProviderRequest WEBSERVICES.WSProviderRequest.1 "));
		assertTrue(trace, trace.contains(" Port=GreeterService "));
	}
}
