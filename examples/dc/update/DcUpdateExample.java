/*
 * Data-collector update controller example: plays the configuration tool. It lays out, under the
 * work directory given (default /tmp/dc-update-example):
 *   dc/                the root, which is also the 7.1.0 data collector home (A)
 *   dc/7.1.0.1/        a second, newer data collector home (B)
 *   dc/config/...      one WebSphere server configured with A (configuredServers.xml, dcInput.txt,
 *                      config.xml) and its runtime directory dc/runtime/cell1.node1.server1
 *   was/profile/...    the server's WebSphere configuration (server.xml)
 * then calls DCUpdateController.init, updateDataCollector(B) and update(server, B) forward and
 * update(server, A) back with its own IConfigurator, printing the files that moved or changed.
 *
 * java -cp 'target/classes:target/lib/*' examples/dc/update/DcUpdateExample.java [workdir]
 */
import com.ibm.wsam.update.controller.dc.DCRepository;
import com.ibm.wsam.update.controller.dc.DCUpdateController;
import com.ibm.wsam.update.controller.dc.DataCollector;
import com.ibm.wsam.update.controller.dc.Server;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Builds a throwaway tree of two data collector homes and one configured server, then drives the
 * update controller forward and back, printing files after each step.
 */
public class DcUpdateExample {

	/**
	 * Runtime name: the directory name under runtime and config/configured, and the RUNTIME_NAME
	 * value.
	 */
	static final String NAME = "cell1.node1.server1";
	/**
	 * Server key: the Instance Id, WS_SERVER_KEY, and the directory of server.xml under the
	 * profile's config.
	 */
	static final String KEY = "cells/cell1/nodes/node1/servers/server1";

	/** What the configuration tool does for a server: fills its runtime directory from the home's template. */
	static class Configurator implements DCUpdateController.IConfigurator {
		/**
		 * isLatestVersion is not consulted, so forward and back updates configure the runtime
		 * identically.
		 */
		public void configure(Server server, DataCollector dc, boolean isLatestVersion) throws UpdateException {
			File runtime = new File(server.getProperty("RUNTIME_DIR"));
			System.out.println("configurator: configuring " + runtime + " from " + dc.getHomeDir() + "/itcamdc/etc/runtime-template");
			try {
				copyTree(new File(dc.getHomeDir(), "itcamdc/etc/runtime-template").toPath(), runtime.toPath());
				Files.writeString(new File(runtime, "dc.java.properties").toPath(),
						"itcamdc.name=" + server.getProperty("RUNTIME_NAME") + "\n", java.nio.file.StandardOpenOption.APPEND);
			} catch (IOException e) {
				// Any copy or append failure reaches the controller as UpdateException with the
				// runtime path and the cause.
				throw new UpdateException("Cannot configure {0}", runtime.getPath(), e);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		// Made absolute so every path written into the configuration files below is absolute
		// whatever the current directory.
		File work = new File(args.length > 0 ? args[0] : "/tmp/dc-update-example").getAbsoluteFile();
		// Clearing first keeps a B runtime or tuned files from an earlier run from showing up in
		// this run's output.
		deleteTree(work);
		String r = new File(work, "dc").getPath();
		// Home B sits inside home A's root, which is also where config and runtime live.
		String b = r + "/7.1.0.1";
		String was = new File(work, "was/profile").getPath();
		String conf = r + "/config/configured/" + NAME;

		// home A (7.1.0) and home B (7.1.0.1)
		write(r + "/itcamdc/etc/version.properties", "probe.release.version=7.1\nprobe.ptf.version=0\nprobe.patch.level=\n");
		write(r + "/itcamdc/etc/custom/dc_custom.properties", "# trace settings of all servers\ntrace.level=FINE\n");
		write(r + "/itcamdc/etc/custom/my_filters.txt", "com.acme.*\n");
		write(r + "/itcamdc/etc/runtime-template/dc.java.properties", "dc.version=7.1.0\n");
		write(r + "/itcamdc/etc/runtime-template/custom/toolkit_custom.properties", "request.sampling.rate=2\n");
		write(b + "/itcamdc/etc/version.properties", "probe.release.version=7.1\nprobe.ptf.version=1\nprobe.patch.level=\n");
		// Differs from A's copy (INFO instead of FINE, plus trace.maxfiles), so the printout after
		// migration shows whose values remain.
		write(b + "/itcamdc/etc/custom/dc_custom.properties", "# trace settings of all servers\ntrace.level=INFO\ntrace.maxfiles=5\n");
		write(b + "/itcamdc/etc/runtime-template/dc.java.properties", "dc.version=7.1.0.1\n");
		write(b + "/itcamdc/etc/runtime-template/custom/toolkit_custom.properties", "request.sampling.rate=2\nrequest.tracing.depth=10\n");

		// the server configured with A: its configuration, its runtime (customised), its WebSphere configuration
		write(r + "/config/configuredServers.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE vendors SYSTEM \"configuredServers.dtd\">\n<vendors>\n<Vendor>\n<Instance Id=\"" + KEY + "\">\n"
				+ "<Node>CONFIG_FILE_DIR=" + conf + "</Node>\n<Node>DC_HOME=" + r + "</Node>\n<Node>WAS_BASEDIR=" + was + "</Node>\n"
				+ "</Instance>\n</Vendor>\n</vendors>\n");
		// The Configurator later reads RUNTIME_DIR and RUNTIME_NAME from the server's properties.
		write(conf + "/dcInput.txt", "APP_SERVER_NAME=server1\nWS_SERVER_KEY=" + KEY + "\nRUNTIME_NAME=" + NAME + "\nIS_ND=false\n"
				+ "DC_HOME=" + r + "\nITCAMDCHOME=" + r + "/itcamdc\nRUNTIME_DIR=" + r + "/runtime/" + NAME + "\n"
				+ "CONFIG_FILE_DIR=" + conf + "\nWAS_BASEDIR=" + was + "\n");
		write(conf + "/config.xml", "<dc>\n  <home>" + r + "/itcamdc</home>\n  <lib>" + r + "/itcamdc/lib/dc.jar</lib>\n</dc>\n");
		// The runtime departs from A's template: sampling rate 20 instead of 2, an extra filter
		// and codebase line, and an id file the template lacks.
		write(r + "/runtime/" + NAME + "/dc.java.properties", "dc.version=7.1.0\nitcamdc.name=" + NAME + "\nms.kernel.codebase=msserver:9122\n");
		write(r + "/runtime/" + NAME + "/id", "4f1c9a\n");
		write(r + "/runtime/" + NAME + "/custom/toolkit_custom.properties", "request.sampling.rate=20\ncustom.filter=com.acme.*\n");
		write(was + "/config/" + KEY + "/server.xml", "<process:Server name=\"server1\">\n  <jvmEntries genericJvmArguments=\""
				+ "-javaagent:" + r + "/toolkit/lib/dc-agent.jar -Ditcam61.home=" + r + "\"/>\n</process:Server>\n");

		DCUpdateController controller = DCUpdateController.init(r);
		controller.setConfigurator(new Configurator());
		DCRepository repo = DCRepository.getInstance();
		DataCollector a = repo.getDataCollector(r);
		// a and newest become the two targets: newest for the forward update, a for the way back.
		DataCollector newest = repo.getLatestDataCollector();
		System.out.println("data collectors: " + a + ", " + newest);
		// configuredServers.xml lists one Instance; an empty result would throw
		// ArrayIndexOutOfBoundsException here.
		Server server = controller.getConfiguredServers()[0];
		System.out.println("configured server " + server.getServerId() + " uses " + server.getDcHome());

		System.out.println("\n== updateDataCollector(" + newest.getVersion() + ", migrate)");
		controller.updateDataCollector(newest, true);
		show(b + "/itcamdc/etc/custom/dc_custom.properties");
		show(b + "/itcamdc/etc/custom/my_filters.txt");

		System.out.println("\n== update(server, " + newest.getVersion() + ", migrate): forward");
		controller.update(server, newest, true);
		showServer(r, conf, was);
		show(b + "/runtime/" + NAME + "/dc.java.properties");
		show(b + "/runtime/" + NAME + "/id");
		show(b + "/runtime/" + NAME + "/custom/toolkit_custom.properties");

		System.out.println("\n(the user tunes the new runtime: request.sampling.rate=50, request.tracing.depth=15)");
		// Overwrites B's runtime settings so the back update shows whether 50 and depth 15 reach
		// A's runtime, which held 20 and no depth.
		write(b + "/runtime/" + NAME + "/custom/toolkit_custom.properties", "request.sampling.rate=50\nrequest.tracing.depth=15\ncustom.filter=com.acme.*\n");

		System.out.println("\n== update(server, " + a.getVersion() + ", migrate): back");
		controller.update(server, a, true);
		showServer(r, conf, was);
		show(r + "/runtime/" + NAME + "/custom/toolkit_custom.properties");
		// Static close, called once after the last update.
		DCUpdateController.close();
	}

	static void showServer(String r, String conf, String was) throws IOException {
		// Asks the repository again instead of reusing the earlier Server object, so the printed
		// home and runtime are the repository's current view.
		Server server = DCRepository.getInstance().getConfigured()[0];
		System.out.println("server now uses " + server.getDcHome() + ", runtime " + server.getRuntime());
		show(r + "/config/configuredServers.xml");
		show(conf + "/dcInput.txt");
		show(conf + "/config.xml");
		show(was + "/config/" + KEY + "/server.xml");
	}

	static void show(String file) throws IOException {
		System.out.println("--- " + file);
		String text = Files.readString(new File(file).toPath());
		// Adds a newline only when missing, so the next "---" header starts its own line.
		System.out.print(text.endsWith("\n") ? text : text + "\n");
	}

	static void write(String file, String text) throws IOException {
		// mkdirs' result is ignored; if parents could not be made, writeString throws. writeString
		// overwrites any existing file.
		new File(file).getParentFile().mkdirs();
		Files.writeString(new File(file).toPath(), text);
	}

	static void copyTree(java.nio.file.Path from, java.nio.file.Path to) throws IOException {
		try (Stream<java.nio.file.Path> paths = Files.walk(from)) {
			// The cast turns the stream into an Iterable so the for-each runs inside
			// try-with-resources, which closes the directory walk.
			for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) paths::iterator) {
				// The root relativizes to an empty path, so target is the runtime itself.
				// Files.walk visits each directory before its contents, so parents exist before
				// files are copied. For example, custom/toolkit_custom.properties maps to
				// runtime/custom/toolkit_custom.properties.
				java.nio.file.Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					// Replaces customised runtime files of the same name, such as
					// toolkit_custom.properties; runtime files with no template counterpart, such
					// as id, are left.
					Files.copy(p, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	static void deleteTree(File dir) throws IOException {
		if (dir.exists()) {
			try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
				// Reverse order puts longer paths like a/b before a, so contents go before their
				// directory; failed deletes are ignored.
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}
}
