/*
 * Exercises the data-collector update controller on a temporary tree holding two collector homes,
 * one server's config directory, its registry entry and its server.xml. setUp writes every file
 * the controller reads, calls init, and installs a configurator that records each call. tearDown
 * resets the repository and controller so the next test's init starts fresh. The tests check three
 * things: updating a collector merges custom settings only once; moving a server between homes
 * rewrites each file that names the old home while carrying runtime settings over; and a failed
 * move leaves the server's files as they were.
 */
package com.ibm.wsam.update.controller.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the data-collector update controller on a root made for the test: the root is the
 * 7.1.0 home A, root/7.1.0.1 the newer home B, one WebSphere server configured with A.
 */
public class DCUpdateControllerTest {
	/**
	 * Runtime name of the server; it names both its config directory under config/configured and
	 * its runtime directory under each home.
	 */
	private static final String NAME = "cell1.node1.server1";
	/**
	 * Server key as written in configuredServers.xml and dcInput.txt; it is also the relative path
	 * of server.xml under the server base directory.
	 */
	private static final String KEY = "cells/cell1/nodes/node1/servers/server1";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String a;
	/**
	 * Home B lies inside home A's tree, so A's directory also contains B.
	 */
	private String b;
	/**
	 * The config directory stays fixed across moves; only the home and runtime entries inside its
	 * files change.
	 */
	private String conf;
	private File serverXml;
	private DCUpdateController controller;
	/**
	 * Home directories passed to the configurator, in call order; its size tells whether a runtime
	 * was configured anew or reused.
	 */
	private final List configured = new ArrayList();

	@Before
	public void setUp() throws Exception {
		a = tmp.newFolder("dc").getPath();
		b = a + "/7.1.0.1";
		conf = a + "/config/configured/" + NAME;
		String was = tmp.getRoot() + "/was";
		// The two version files differ only in the ptf value, 0 for A and 1 for B.
		write(a + "/itcamdc/etc/version.properties", "probe.release.version=7.1\nprobe.ptf.version=0\n");
		write(b + "/itcamdc/etc/version.properties", "probe.release.version=7.1\nprobe.ptf.version=1\n");
		// A says FINE while B says INFO and adds trace.maxfiles; the first test expects FINE to
		// win and maxfiles to stay.
		write(a + "/itcamdc/etc/custom/dc_custom.properties", "trace.level=FINE\n");
		write(b + "/itcamdc/etc/custom/dc_custom.properties", "trace.level=INFO\ntrace.maxfiles=5\n");
		write(b + "/itcamdc/etc/template/dc.java.properties", "dc.version=7.1.0.1\n");
		write(b + "/itcamdc/etc/template/custom/toolkit_custom.properties", "rate=2\ndepth=10\n");
		// The registry holds one instance whose nodes point at the config directory, home A and
		// the server base directory.
		write(a + "/config/configuredServers.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE vendors SYSTEM \"configuredServers.dtd\">\n"
				+ "<vendors><Vendor><Instance Id=\"" + KEY + "\"><Node>CONFIG_FILE_DIR=" + conf + "</Node><Node>DC_HOME=" + a
				+ "</Node><Node>WAS_BASEDIR=" + was + "</Node></Instance></Vendor></vendors>\n");
		write(conf + "/dcInput.txt", "WS_SERVER_KEY=" + KEY + "\nRUNTIME_NAME=" + NAME + "\nDC_HOME=" + a + "\nITCAMDCHOME=" + a
				+ "/itcamdc\nRUNTIME_DIR=" + a + "/runtime/" + NAME + "\nCONFIG_FILE_DIR=" + conf + "\nWAS_BASEDIR=" + was + "\n");
		write(conf + "/config.xml", "<home>" + a + "/itcamdc</home>\n");
		// A's runtime holds kernel, which B's template lacks, so finding kernel in B's runtime
		// proves it was carried over rather than templated.
		write(a + "/runtime/" + NAME + "/dc.java.properties", "dc.version=7.1.0\nkernel=ms:9122\n");
		write(a + "/runtime/" + NAME + "/id", "4f1c9a\n");
		// rate=20 here against rate=2 in B's template, plus filter, which the template lacks:
		// after the move, rate must stay 20, filter must survive and depth must come from the
		// template.
		write(a + "/runtime/" + NAME + "/custom/toolkit_custom.properties", "rate=20\nfilter=com.acme.*\n");
		serverXml = new File(was + "/config/" + KEY + "/server.xml");
		// Home A appears twice in the JVM arguments; both occurrences must be rewritten on a move.
		write(serverXml.getPath(), "<jvmEntries genericJvmArguments=\"-javaagent:" + a + "/lib/dc.jar -Ditcam61.home=" + a + "\"/>\n");

		controller = DCUpdateController.init(a, false);
		// fills the runtime directory from the home's template, as the configuration tool does
		controller.setConfigurator(new DCUpdateController.IConfigurator() {
			// Ignores isLatestVersion and copies the two template files of the given home into the
			// server's runtime directory; an IOException is wrapped in UpdateException.
			public void configure(Server server, DataCollector dc, boolean isLatestVersion) throws UpdateException {
				configured.add(dc.getHomeDir());
				String runtime = server.getProperty("RUNTIME_DIR");
				try {
					write(runtime + "/dc.java.properties", read(dc.getHomeDir() + "/itcamdc/etc/template/dc.java.properties"));
					write(runtime + "/custom/toolkit_custom.properties", read(dc.getHomeDir() + "/itcamdc/etc/template/custom/toolkit_custom.properties"));
				} catch (IOException e) {
					throw new UpdateException("configure", e);
				}
			}
		});
	}

	@After
	public void tearDown() {
		// Clearing the repository singleton and closing the controller reset static state shared
		// between tests.
		if (DCRepository.getInstance() != null) {
			DCRepository.getInstance().clearInstance();
		}
		DCUpdateController.close();
	}

	@Test
	public void updateDataCollectorMigratesTheCommonCustomSettingsOnce() throws Exception {
		DataCollector newDc = DCRepository.getInstance().getDataCollector(b);
		// B's prepared custom file should end up as A's values laid over B's: trace.level becomes
		// FINE and trace.maxfiles stays 5.
		controller.updateDataCollector(newDc, true);
		Properties custom = props(b + "/itcamdc/etc/custom/dc_custom.properties");
		assertEquals("FINE", custom.getProperty("trace.level"));
		assertEquals("5", custom.getProperty("trace.maxfiles"));
		assertTrue(newDc.isPrepared());

		// A now says FINEST, but B keeps FINE after a second update, so the merge runs only once
		// per prepared collector.
		write(a + "/itcamdc/etc/custom/dc_custom.properties", "trace.level=FINEST\n");
		controller.updateDataCollector(newDc, true);
		assertEquals("FINE", props(b + "/itcamdc/etc/custom/dc_custom.properties").getProperty("trace.level"));
	}

	@Test
	public void updateMovesTheServerForwardAndBack() throws Exception {
		Server server = controller.getConfiguredServers()[0];
		DCRepository repo = DCRepository.getInstance();
		// Moves the server from A to B; since B has no runtime for it yet, the configurator runs
		// once with B.
		controller.update(server, repo.getDataCollector(b), true);

		String runtimeB = b + "/runtime/" + NAME;
		Properties dcInput = props(conf + "/dcInput.txt");
		assertEquals(b, dcInput.getProperty("DC_HOME"));
		assertEquals(runtimeB, dcInput.getProperty("RUNTIME_DIR"));
		assertEquals(conf, dcInput.getProperty("CONFIG_FILE_DIR"));
		assertTrue(read(a + "/config/configuredServers.xml").contains("<Node>DC_HOME=" + b + "</Node>"));
		assertEquals("<home>" + b + "/itcamdc</home>\n", read(conf + "/config.xml"));
		assertTrue(read(serverXml.getPath()).contains("-javaagent:" + b + "/lib/dc.jar -Ditcam61.home=" + b + "\""));
		Properties dcJava = props(runtimeB + "/dc.java.properties");
		// dc.version comes from B's template while kernel is carried from A's runtime; the id file
		// is copied byte for byte.
		assertEquals("7.1.0.1", dcJava.getProperty("dc.version"));
		assertEquals("ms:9122", dcJava.getProperty("kernel"));
		assertEquals("4f1c9a\n", read(runtimeB + "/id"));
		Properties custom = props(runtimeB + "/custom/toolkit_custom.properties");
		// Toolkit settings: rate 20 from A's runtime beats the template's 2, depth 10 comes from
		// the template, and filter is kept from A.
		assertEquals("20", custom.getProperty("rate"));
		assertEquals("10", custom.getProperty("depth"));
		assertEquals("com.acme.*", custom.getProperty("filter"));

		// Changes B's runtime settings before moving back, to see which of them reach A.
		write(runtimeB + "/custom/toolkit_custom.properties", "rate=50\ndepth=15\nfilter=com.acme.*\n");
		controller.update(server, repo.getDataCollector(a), true);

		assertEquals(a, props(conf + "/dcInput.txt").getProperty("DC_HOME"));
		assertEquals(a + "/runtime/" + NAME, server.getRuntime());
		assertTrue(read(a + "/config/configuredServers.xml").contains("<Node>DC_HOME=" + a + "</Node>"));
		assertTrue(read(serverXml.getPath()).contains("-javaagent:" + a + "/lib/dc.jar -Ditcam61.home=" + a + "\""));
		custom = props(a + "/runtime/" + NAME + "/custom/toolkit_custom.properties");
		assertEquals("50", custom.getProperty("rate"));
		// rate, a key A's runtime already had, comes back as 50; depth, which A's runtime lacked,
		// is not added.
		assertEquals(null, custom.getProperty("depth"));
		// the runtime kept in A is used again, not configured anew
		assertEquals(1, configured.size());
	}

	@Test
	public void backToAHomeWithoutRuntimeConfiguresItWithTheMandatorySettingsOnly() throws Exception {
		Server server = controller.getConfiguredServers()[0];
		DCRepository repo = DCRepository.getInstance();
		controller.update(server, repo.getDataCollector(b), true);
		// Deletes A's runtime tree deepest path first, since File.delete fails on a directory that
		// is not empty.
		Files.walk(new File(a + "/runtime/" + NAME).toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		write(a + "/itcamdc/etc/template/dc.java.properties", "dc.version=7.1.0\n");
		write(a + "/itcamdc/etc/template/custom/toolkit_custom.properties", "rate=2\n");

		// With A's runtime gone, the configurator runs again, now with A, making the list [b, a].
		controller.update(server, repo.getDataCollector(a), true);

		assertEquals(a, server.getDcHome());
		assertEquals("[" + b + ", " + a + "]", configured.toString());
		// kernel is not in A's new template yet is present, while rate stays at the template's 2
		// rather than B's 20: only some settings are carried into a newly configured runtime.
		assertEquals("ms:9122", props(a + "/runtime/" + NAME + "/dc.java.properties").getProperty("kernel"));
		assertEquals("2", props(a + "/runtime/" + NAME + "/custom/toolkit_custom.properties").getProperty("rate"));
	}

	@Test
	public void failedUpdateRevertsTheServer() throws Exception {
		Server server = controller.getConfiguredServers()[0];
		String dcInput = read(conf + "/dcInput.txt");
		String servers = read(a + "/config/configuredServers.xml");
		// Without server.xml the move fails partway, after the controller has begun changing the
		// server.
		serverXml.delete();
		try {
			controller.update(server, DCRepository.getInstance().getDataCollector(b), true);
			fail();
		} catch (UpdateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("server.xml does not exist"));
		}
		// Home, runtime, dcInput.txt and the registry must all match their state from before the
		// failed call.
		assertEquals(a, server.getDcHome());
		assertEquals(a + "/runtime/" + NAME, server.getRuntime());
		assertEquals(dcInput, read(conf + "/dcInput.txt"));
		assertEquals(servers, read(a + "/config/configuredServers.xml"));
	}

	/**
	 * Reads the whole file as a string, then parses it as properties.
	 */
	private static Properties props(String file) throws IOException {
		Properties p = new Properties();
		p.load(new java.io.StringReader(read(file)));
		return p;
	}

	private static String read(String file) throws IOException {
		// Decodes with the platform default charset, matching getBytes in write.
		return new String(Files.readAllBytes(new File(file).toPath()));
	}

	private static void write(String file, String text) throws IOException {
		// Creates missing parent directories so setUp can write deep paths; Files.write with no
		// options replaces any existing content.
		new File(file).getParentFile().mkdirs();
		Files.write(new File(file).toPath(), text.getBytes());
	}
}
