package com.welnomex.wsportal;

import static org.junit.Assert.assertEquals;

import com.welnomex.probe.ProbeSystem;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The portal hooks feed PortalPmi, whose thread publishes the aggregates through the PortalUtils
 * natives (the native stand-in, built here with gcc, writes them to portal.pmi.output).
 */
public class PortalPmiTest {

	@Test
	public void publishesTheAggregatesFedByTheHooks() throws Exception {
		File dir = Files.createTempDirectory("wsportal").toFile();
		File lib = new File(dir, "libwsportal.so");
		String javaHome = System.getProperty("java.home");
		Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + javaHome + "/include",
				"-I" + javaHome + "/include/linux", "-o", lib.getPath(),
				new File("stubs/native/wsportal_natives.c").getAbsolutePath()).inheritIO().start();
		assertEquals(0, gcc.waitFor());
		System.load(lib.getPath());
		File out = new File(dir, "pmi.txt");
		System.setProperty("portal.pmi.output", out.getPath());
		ProbeSystem.getProperties().setProperty("portal.publishing.frequency", "100");

		PortalPmi pmi = PortalPmi.getInstance();
		// the instance may have been made earlier in this JVM, with the default frequency
		Field interval = PortalPmi.class.getDeclaredField("_sleepInterval");
		interval.setAccessible(true);
		interval.setInt(pmi, 100);
		pmi.start();
		WPSRequestProcessor.afterDoGet("com.ibm.wps.engine.Servlet", "doGet", 30);
		WPSRequestProcessor.afterDoGet("com.ibm.wps.engine.Servlet", "doGet", 50);
		WPSRequestProcessor.afterLogin("com.ibm.wps.engine.commands.LoginUserAuth", "doAuthenticate", 7);

		long[] gateway = null;
		long[] login = null;
		for (int i = 0; i < 50 && (gateway == null || gateway[0] < 2 || login == null); i++) {
			Thread.sleep(100);
			if (out.exists()) {
				String text = new String(Files.readAllBytes(out.toPath()));
				gateway = sum(text, "GatewayServlet");
				login = sum(text, "Login");
			}
		}
		pmi.interrupt();
		assertEquals(2, gateway[0]);
		assertEquals(80, gateway[1]);
		assertEquals(1, login[0]);
		assertEquals(7, login[1]);
	}

	/** The published count and count * average of one aggregate, summed over the cycles. */
	private static long[] sum(String text, String type) {
		Matcher m = Pattern.compile("PortalPmi " + type + " count=(\\d+) avgTime=(\\d+)").matcher(text);
		long[] result = new long[2];
		while (m.find()) {
			long count = Long.parseLong(m.group(1));
			result[0] += count;
			result[1] += count * Long.parseLong(m.group(2));
		}
		return result;
	}
}
