package com.ibm.tivoli.itcam.dc.mqi.callbacks;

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
 * Starts the MQ example application under the data collector the way the README does
 * (examples/dc12/run.sh), from the classes and libraries of this build: the engine weaves the MQ
 * classes' queue put (the stand-in of stubs/) with the MQ callbacks of the shipped configuration,
 * and each put reaches the aspect manager's transaction recorder as MQASPECTS/MQPUT with its
 * queue manager and queue, nested in the application's edge request.
 */
public class MQUnderDataCollectorTest {

	@Test
	public void queuePutsAreRecordedUnderTheDataCollector() throws Exception {
		Path work = Files.createTempDirectory("dc12");
		File classes = new File(MQCallbacks.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path lib = Files.createDirectories(work.resolve("lib"));
		for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
			File f = new File(entry);
			if (f.isFile() && f.getName().endsWith(".jar") && !f.getName().startsWith("junit") && !f.getName().startsWith("hamcrest")) {
				Files.copy(f.toPath(), lib.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path out = work.resolve("dc");

		ProcessBuilder pb = new ProcessBuilder("sh", "examples/dc12/run.sh").redirectErrorStream(true);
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
		assertTrue(output, output.contains("Put 2 orders on QM1/ORDERS.IN, read back: order 1"));

		String trace = new String(Files.readAllBytes(out.toRealPath().resolve("logs/CYN/logs/trace.log")), "UTF-8");
		for (int i = 1; i <= 2; i++) {
			assertTrue(trace, trace.contains("INFO: Transaction MQASPECTS/MQPUT MQASPECTS.MQPUT." + i + " parent CUSTOM.CUSTOMrequest.1 status 0 elapsed "));
		}
		assertTrue(trace, trace.contains(" ms ClassName=com.ibm.mq.MQQueue MethodName=put MQQueueManagerName=QM1 MQQueueName=ORDERS.IN"));
	}
}
