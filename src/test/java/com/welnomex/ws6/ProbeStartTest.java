package com.welnomex.ws6;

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
 * Runs examples/probe/run.sh under the data collector from the classes and libraries of this
 * build: the probe controller, a startup component of the data collector, creates WASServer and
 * the run's interested party; the servlet and JDBC hooks woven into the application (a Jetty
 * servlet running a query on the PostgreSQL database that .ci/run starts) reach the interested
 * party, which prints them, and ProbeUtils, which traces the completed requests.
 */
public class ProbeStartTest {

	@Test
	public void wovenServletAndJdbcHooksReachTheProbe() throws Exception {
		Path work = Files.createTempDirectory("dc-probe");
		File classes = new File(WSRequestProcessor.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path lib = Files.createDirectories(work.resolve("lib"));
		for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
			File f = new File(entry);
			if (f.isFile() && f.getName().endsWith(".jar") && !f.getName().startsWith("junit") && !f.getName().startsWith("hamcrest")) {
				Files.copy(f.toPath(), lib.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path out = work.resolve("probe");
		ProcessBuilder pb = new ProcessBuilder("sh", "examples/probe/run.sh").redirectErrorStream(true);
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
		assertTrue(output, output.contains("party: servlet start /shop/stock example.shop.ShopApp$StockServlet\n"
			+ "party: jdbc start SELECT 6 * 7 on jdbc/shop\nparty: jdbc end\nparty: servlet end example.shop.ShopApp$StockServlet\n"
			+ "item 42 in stock: 42\n"));

		String trace = new String(Files.readAllBytes(out.resolve("logs/CYN/logs/trace.log")), "UTF-8");
		assertTrue(trace, trace.contains("Application server delegate com.welnomex.ws6.WASServer started"));
		// WASServer of a portal server pushed the monitored methods to the natives and started PortalPmi
		assertTrue(trace, trace.contains("PortalPmi Background Thread is running"));
		assertTrue(trace, trace.contains("request completed: SQL SELECT 6 * 7 [jdbc/shop] depth=1"));
		assertTrue(trace, trace.contains("/shop/stock?item=42 [example.shop.ShopApp$StockServlet] depth=0"));
	}
}
