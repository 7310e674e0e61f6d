package com.ibm.wsam.update.action.javaaction.custom;

import com.ibm.wsam.update.action.javaaction.JavaActionArg;
import com.ibm.wsam.update.action.javaaction.JavaActionDefinition;
import com.ibm.wsam.update.pkg.UpdateActionsDefinition;
import com.ibm.wsam.update.pkg.UpdateDefinition;
import com.ibm.wsam.update.pkg.UpdateHeaderDefinition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test support: a product directory and a *.update package of Java actions made for the run, and
 * the installer's command line (UpdateController) run on them in a separate JVM.
 */
public class ActionRun {
	public final File product;
	public final File updates;
	public String output = "";
	/** The class whose main is run with the installer's arguments. */
	public String mainClass = "com.ibm.wsam.update.controller.UpdateController";
	private final File root;
	private final boolean ms;
	private final ArrayList actions = new ArrayList();
	private final Map files = new LinkedHashMap();
	private final List jvmOptions = new ArrayList();

	/**
	 * The product is a data collector of the application server named by its marker file, e.g.
	 * "itcamdc/lib/ext/was/ppe.was_6.jar" (WebSphere) or "installer/components/jbossplug-in.jar",
	 * or, for the marker "bin/setenv.sh", the managing server; its JRE (_jvm/jre) is the running
	 * one.
	 */
	public ActionRun(File root, String serverMarker) throws IOException {
		this.root = root;
		product = new File(root, "product");
		updates = new File(root, "updates");
		updates.mkdirs();
		ms = serverMarker.equals("bin/setenv.sh");
		if (ms) {
			write("etc/am-version.properties", "ITCAM_RELEASE_VERSION=7.1.0\nITCAM_PTF_VERSION=0\nITCAM_PATCH_LEVEL=0\n");
		} else {
			write("itcamdc/etc/version.properties", "probe.release.version=7.1.0\nprobe.ptf.version=0\nprobe.patch.level=0\n");
		}
		write(serverMarker, "");
		new File(product, "_jvm").mkdirs();
		Files.createSymbolicLink(new File(product, "_jvm/jre").toPath(), new File(System.getProperty("java.home")).toPath());
	}

	/** Writes a file of the product directory. */
	public File write(String path, String content) throws IOException {
		File f = new File(product, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * A WebSphere server configured for the data collector: _uninst/configured/<cell.node.server>/
	 * dcInputs.txt holding APP_SERVER_NAMES, WAS_HOME and the extra lines given. WAS_HOME
	 * (was/<server>) gets a stand-in for WebSphere's wsadmin, bin/wsadmin.sh: it appends its
	 * arguments to WAS_HOME/wsadmin.log and runs the -f script with sh, passing the arguments that
	 * follow it (node, server, backup file, the action's arguments). Returns WAS_HOME.
	 */
	public File wasServer(String cell, String node, String server, String extra) throws IOException {
		File wasHome = new File(root, "was/" + server);
		write("_uninst/configured/" + cell + "." + node + "." + server + "/dcInputs.txt", "APP_SERVER_NAMES=cells/" + cell
				+ "/nodes/" + node + "/servers/" + server + "\nWAS_HOME=" + wasHome + "\nRT_WAS_SERVER_NAME=" + server + "\n" + extra);
		File wsadmin = new File(wasHome, "bin/wsadmin.sh");
		wsadmin.getParentFile().mkdirs();
		Files.write(wsadmin.toPath(), ("#!/bin/sh\necho \"$@\" >> \"$(dirname \"$0\")/../wsadmin.log\"\n"
				+ "while [ $# -gt 0 ]; do if [ \"$1\" = -f ]; then script=\"$2\"; shift 2; break; fi; shift; done\n"
				+ "exec sh \"$script\" \"$@\"\n").getBytes(StandardCharsets.UTF_8));
		wsadmin.setExecutable(true);
		return wasHome;
	}

	public String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(product, path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Adds a Java action: its javaAction.properties names the class (and the class loader factory
	 * when given); args are name/value pairs; actionFiles are name/content pairs shipped in the
	 * action directory.
	 */
	public void action(String name, String className, String factory, String[] args, String[] actionFiles) {
		JavaActionDefinition def = new JavaActionDefinition();
		def.setName(name);
		for (int i = 0; args != null && i < args.length; i += 2) {
			JavaActionArg arg = new JavaActionArg();
			arg.name = args[i];
			arg.value = args[i + 1];
			def.getArgList().add(arg);
		}
		actions.add(def);
		String props = "className=" + className + "\n" + (factory == null ? "" : "classLoaderFactoryName=" + factory + "\n");
		files.put("actions/javaAction/" + name + "/javaAction.properties", props);
		for (int i = 0; actionFiles != null && i < actionFiles.length; i += 2) {
			files.put("actions/javaAction/" + name + "/" + actionFiles[i], actionFiles[i + 1]);
		}
	}

	public void jvmOption(String option) {
		jvmOptions.add(option);
	}

	/** Writes updates/fix.update for the update version given, e.g. "7.1.0.1". */
	public void build(String version) throws Exception {
		UpdateHeaderDefinition header = new UpdateHeaderDefinition();
		header.setUpdateVersion(version);
		header.setUpdateTitle("test update " + version);
		header.setDiskSpace("1");
		UpdateActionsDefinition acts = new UpdateActionsDefinition();
		acts.setJavaActionList(actions);
		UpdateDefinition def = new UpdateDefinition();
		def.setHeader(header);
		def.setActions(acts);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(bytes);
		os.writeObject(version);
		os.writeObject(def);
		os.close();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(updates, "fix-" + version + ".update")));
		put(zip, "itcam/update/update.def", bytes.toByteArray());
		put(zip, ms ? "itcam/update/ms/Installer-MS/etc/bom.ms" : "itcam/update/dc/Installer-DC/etc/bom.dc", new byte[0]);
		for (Object o : files.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			put(zip, "itcam/update/" + e.getKey(), ((String) e.getValue()).getBytes(StandardCharsets.UTF_8));
		}
		zip.close();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/**
	 * Runs "UpdateController <action> silentUpdate.properties" (e.g. "-prepareInstall") with
	 * extra "key=value" lines for the parameters file; returns the exit code, the output is in
	 * {@link #output}.
	 */
	public int run(String action, String extra) throws Exception {
		File params = writeParams(extra);
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.addAll(jvmOptions);
		cmd.add(mainClass);
		cmd.add(action);
		cmd.add(params.getAbsolutePath());
		Process p = new ProcessBuilder(cmd).directory(root).redirectErrorStream(true).start();
		output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return p.waitFor();
	}

	/**
	 * Makes the input of a command-line run: ActionRun <dir> <server marker> <action name>
	 * <action class> [<arg>=<value> | @<file in the action dir>=<local file>]... writes
	 * <dir>/product, <dir>/updates/fix-7.1.0.1.update (one Java action) and
	 * <dir>/silentUpdate.properties for UpdateController.
	 */
	public static void main(String[] a) throws Exception {
		ActionRun run = new ActionRun(new File(a[0]), a[1]);
		List args = new ArrayList();
		List actionFiles = new ArrayList();
		for (int i = 4; i < a.length; i++) {
			String name = a[i].substring(0, a[i].indexOf('='));
			String value = a[i].substring(a[i].indexOf('=') + 1);
			if (name.startsWith("@")) {
				actionFiles.add(name.substring(1));
				actionFiles.add(new String(Files.readAllBytes(new File(value).toPath()), StandardCharsets.UTF_8));
			} else {
				args.add(name);
				args.add(value);
			}
		}
		run.action(a[2], a[3], null, (String[]) args.toArray(new String[0]), (String[]) actionFiles.toArray(new String[0]));
		run.build("7.1.0.1");
		run.writeParams(null);
	}

	private File writeParams(String extra) throws IOException {
		File params = new File(root, "silentUpdate.properties");
		String text = "product.location=" + product.getAbsolutePath() + "\nupdates.location=" + updates.getAbsolutePath()
				+ "\nuninstall.updates=last\ninternal.skipis=yes\n" + (extra == null ? "" : extra);
		Files.write(params.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return params;
	}

	/** -prepareInstall then -install; fails with the output when either does. */
	public void install(String extra) throws Exception {
		runOk("-prepareInstall", extra);
		runOk("-install", extra);
	}

	/** -prepareUninstall then -uninstall of the last update. */
	public void uninstall(String extra) throws Exception {
		runOk("-prepareUninstall", extra);
		runOk("-uninstall", extra);
	}

	private void runOk(String action, String extra) throws Exception {
		if (run(action, extra) != 0 || output.indexOf("Finished successfully") < 0) {
			throw new AssertionError(action + " failed:\n" + output + logs());
		}
	}

	/** The installer's log files, for failure messages. */
	public String logs() throws IOException {
		StringBuffer sb = new StringBuffer();
		File[] logs = new File(product, "logs/update").listFiles();
		for (int i = 0; logs != null && i < logs.length; i++) {
			sb.append("\n--- ").append(logs[i].getName()).append('\n').append(new String(Files.readAllBytes(logs[i].toPath()), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
