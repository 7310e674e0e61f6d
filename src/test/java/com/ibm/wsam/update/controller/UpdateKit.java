package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.javaaction.JavaActionArg;
import com.ibm.wsam.update.action.javaaction.JavaActionDefinition;
import com.ibm.wsam.update.action.runscript.RunScriptDefinition;
import com.ibm.wsam.update.action.updatefiles.UfDefinition;
import com.ibm.wsam.update.action.updateprops.PropertyDefinition;
import com.ibm.wsam.update.action.updateprops.PropertyFilesGroup;
import com.ibm.wsam.update.action.updateprops.UpDefinition;
import com.ibm.wsam.update.action.updateve.UveDefinition;
import com.ibm.wsam.update.action.updateve.UveEarDefinition;
import com.ibm.wsam.update.pkg.UpdateActionsDefinition;
import com.ibm.wsam.update.pkg.UpdateDefinition;
import com.ibm.wsam.update.pkg.UpdateHeaderDefinition;
import com.ibm.wsam.update.pkg.UpdateVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes what the update installer runs on: a product directory and *.update packages.
 * <p>
 * A data collector (DC) product is a directory with itcamdc/etc/version.properties (version
 * 7.1.0.0), installer/components/j2seplug-in.jar (the app server marker: j2se), _jvm/jre (a link
 * to the running JRE), etc/ and a few product files. A managing server (MS) product has
 * bin/setenv.sh and etc/am-version.properties instead.
 * <p>
 * A package is a zip rooted at itcam/update/ holding update.def (a String, then the serialised
 * UpdateDefinition), the BOM dc/Installer-DC/etc/bom.dc or ms/Installer-MS/etc/bom.ms, the files
 * under dc/dc_home/ or ms/mgmt_home/, runScript/&lt;name&gt;.sh and actions/javaAction/&lt;name&gt;/.
 * <p>
 * main(dir) writes a demo: dir/product, dir/updates/7.1.0.1.update and dir/install.properties;
 * main(dir, "ve") an MS product, a stand-in WebSphere home dir/was and an EAR update.
 */
public class UpdateKit {

	public static File write(File dir, String path, String content) throws IOException {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	public static String read(File dir, String path) throws IOException {
		return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
	}

	public static File makeDcProduct(File dir) throws IOException {
		write(dir, "itcamdc/etc/version.properties", "probe.release.version=7.1\nprobe.ptf.version=0\nprobe.patch.level=\n");
		write(dir, "installer/components/j2seplug-in.jar", "");
		write(dir, "lib/app.jar", "app 7.1.0.0\n");
		write(dir, "config/app.properties", "port=8800\nhost=localhost\n");
		write(dir, "config/kit.txt", "kit 7.1.0.0\n");
		new File(dir, "etc").mkdirs();
		File jre = new File(dir, "_jvm/jre");
		jre.getParentFile().mkdirs();
		if (!jre.exists()) {
			Files.createSymbolicLink(jre.toPath(), new File(System.getProperty("java.home")).toPath());
		}
		return dir;
	}

	public static File makeMsProduct(File dir) throws IOException {
		write(dir, "bin/setenv.sh", "JAVA_HOME=" + System.getProperty("java.home") + "\nWELNOMEX_HOME_OS=" + dir.getAbsolutePath() + "\n");
		write(dir, "etc/am-version.properties", "ITCAM_RELEASE_VERSION=7.1\nITCAM_PTF_VERSION=0\nITCAM_PATCH_LEVEL=\n");
		return dir;
	}

	/**
	 * A WebSphere home whose bin/wsadmin.sh stands in for wsadmin: it appends its arguments to
	 * wsadmin.log and prints ITCAM-SUCCESS, or ITCAM-ERROR when the file "fail" is in the home.
	 */
	public static File makeWasHome(File dir) throws IOException {
		File wsadmin = write(dir, "bin/wsadmin.sh", "#!/bin/sh\nhome=$(dirname \"$0\")/..\n"
			+ "echo \"$@\" >> \"$home/wsadmin.log\"\n"
			+ "if [ -f \"$home/fail\" ]; then echo ITCAM-ERROR; else echo ITCAM-SUCCESS; fi\n");
		wsadmin.setExecutable(true);
		return dir;
	}

	/**
	 * Runs the installer's command line "action paramsFile" as main does, without its exit: a
	 * failure is thrown.
	 */
	public static void run(String action, File params) throws Exception {
		UpdateController controller = new UpdateController();
		UpdateController.init(controller);
		controller.execute(new CommandLine(new String[] {action, params.getPath()}));
	}

	/** Writes the parameters file of a run. */
	public static File params(File file, File product, File updates, String[] more) throws IOException {
		Properties p = new Properties();
		p.setProperty("product.location", product.getAbsolutePath());
		if (updates != null) {
			p.setProperty("updates.location", updates.getAbsolutePath());
		}
		p.setProperty("internal.skipis", "yes");
		for (int i = 0; more != null && i < more.length; i += 2) {
			p.setProperty(more[i], more[i + 1]);
		}
		FileOutputStream os = new FileOutputStream(file);
		p.store(os, null);
		os.close();
		return file;
	}

	/** An update package being made. */
	public static class Package {
		private final String version;
		private final boolean dc;
		private final StringBuffer bom = new StringBuffer();
		private final Map files = new LinkedHashMap();
		private final ArrayList upGroups = new ArrayList();
		private final ArrayList runScripts = new ArrayList();
		private final ArrayList javaActions = new ArrayList();
		private final ArrayList ears = new ArrayList();
		private final ArrayList prereqs = new ArrayList();

		public Package(String version, boolean dc) {
			this.version = version;
			this.dc = dc;
		}

		/** A BOM line: source, target, rules, AV min, AV max, JV min, JV max, app server, OS. */
		public Package bom(String line) {
			bom.append(line).append('\n');
			return this;
		}

		/** A file of the payload, path relative to dc/dc_home or ms/mgmt_home. */
		public Package payload(String path, String content) {
			files.put((dc ? "dc/dc_home/" : "ms/mgmt_home/") + path, content.getBytes(StandardCharsets.UTF_8));
			return this;
		}

		/** Any file of the package, path relative to its root. */
		public Package file(String path, byte[] content) {
			files.put(path, content);
			return this;
		}

		/** A property file group: file name (or pattern) and key/value pairs, a null value removes the key. */
		public Package props(String file, String[] keyValues) {
			PropertyFilesGroup group = new PropertyFilesGroup();
			group.getFileList().add(file);
			for (int i = 0; i < keyValues.length; i += 2) {
				PropertyDefinition pd = new PropertyDefinition();
				pd.setProperty(keyValues[i], keyValues[i + 1]);
				pd.setRemove(keyValues[i + 1] == null);
				group.getPropertyList().add(pd);
			}
			upGroups.add(group);
			return this;
		}

		public Package runScript(String name, String script) {
			RunScriptDefinition def = new RunScriptDefinition();
			def.setScript(name);
			runScripts.add(def);
			files.put("runScript/" + name + ".sh", script.getBytes(StandardCharsets.UTF_8));
			return this;
		}

		/** A Java action; args are name/value pairs. */
		public Package javaAction(String name, String className, String[] args) {
			JavaActionDefinition def = new JavaActionDefinition();
			def.setName(name);
			for (int i = 0; args != null && i < args.length; i += 2) {
				JavaActionArg arg = new JavaActionArg();
				arg.name = args[i];
				arg.value = args[i + 1];
				def.getArgList().add(arg);
			}
			javaActions.add(def);
			files.put("actions/javaAction/" + name + "/javaAction.properties", ("className=" + className + "\n").getBytes(StandardCharsets.UTF_8));
			return this;
		}

		/** Ships the class file of a class in the directory of a Java action. */
		public Package actionClass(String name, Class cls) throws IOException {
			String path = cls.getName().replace('.', '/') + ".class";
			InputStream is = cls.getClassLoader().getResourceAsStream(path);
			files.put("actions/javaAction/" + name + "/" + path, is.readAllBytes());
			is.close();
			return this;
		}

		/** An EAR to update: application name and EAR file relative to the product directory. */
		public Package ear(String appName, String file) {
			UveEarDefinition ear = new UveEarDefinition();
			ear.setAppName(appName);
			ear.setFile(file);
			ears.add(ear);
			return this;
		}

		public Package prereq(String fix) throws Exception {
			prereqs.add(new UpdateVersion(fix));
			return this;
		}

		/** Writes dir/&lt;version&gt;.update. */
		public File write(File dir) throws Exception {
			UpdateHeaderDefinition header = new UpdateHeaderDefinition();
			header.setUpdateVersion(version);
			header.setUpdateTitle("Update " + version);
			header.setPrereqFixList(prereqs);
			UpdateActionsDefinition actions = new UpdateActionsDefinition();
			if (bom.length() > 0) {
				ArrayList uf = new ArrayList();
				uf.add(new UfDefinition());
				actions.setUpdateFilesList(uf);
			}
			// a DC package is told by its BOM
			if (bom.length() > 0 || dc) {
				files.put(dc ? "dc/Installer-DC/etc/bom.dc" : "ms/Installer-MS/etc/bom.ms", bom.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (!upGroups.isEmpty()) {
				UpDefinition up = new UpDefinition();
				up.setPropertyFilesGroupList(upGroups);
				ArrayList ups = new ArrayList();
				ups.add(up);
				actions.setUpdatePropertyFilesList(ups);
			}
			if (!ears.isEmpty()) {
				UveDefinition uve = new UveDefinition();
				uve.setEarList(ears);
				ArrayList uves = new ArrayList();
				uves.add(uve);
				actions.setUpdateVeList(uves);
			}
			if (!javaActions.isEmpty()) {
				actions.setJavaActionList(javaActions);
			}
			if (!runScripts.isEmpty()) {
				// the definition has no setter for its run scripts
				Field f = UpdateActionsDefinition.class.getDeclaredField("runScript");
				f.setAccessible(true);
				f.set(actions, runScripts);
			}
			UpdateDefinition def = new UpdateDefinition();
			def.setHeader(header);
			def.setActions(actions);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(bos);
			os.writeObject("1.0");
			os.writeObject(def);
			os.close();

			dir.mkdirs();
			File zip = new File(dir, version + ".update");
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
			zos.putNextEntry(new ZipEntry("itcam/update/update.def"));
			zos.write(bos.toByteArray());
			for (Iterator iter = files.entrySet().iterator(); iter.hasNext();) {
				Map.Entry e = (Map.Entry) iter.next();
				zos.putNextEntry(new ZipEntry("itcam/update/" + e.getKey()));
				zos.write((byte[]) e.getValue());
			}
			zos.close();
			return zip;
		}
	}

	/**
	 * The demo package 7.1.0.1 for a DC product: a BOM replacing lib/app.jar ($SAME) and adding
	 * bin/start.sh with variable substitution (s), a property update with a (CreateOnly): value, a
	 * run script and a Java action (KitAction, its class shipped in the package).
	 */
	public static Package demoPackage() throws IOException {
		return demoPackage("kit");
	}

	/** The demo package with the Java action named as given. */
	public static Package demoPackage(String action) throws IOException {
		return new Package("7.1.0.1", true)
			.bom("lib/app.jar, $SAME, -, -, -, -, -, *, *")
			.bom("bin/start.sh, $SAME, s, -, -, -, -, j2se, *")
			.bom("lib/was-only.jar, $SAME, -, -, -, -, -, was, *")
			.payload("lib/app.jar", "app 7.1.0.1\n")
			.payload("lib/was-only.jar", "for WebSphere\n")
			.payload("bin/start.sh", "#!/bin/sh\nexec @{JAVA_HOME}/bin/java -jar @{AM_HOME}/lib/app.jar\n")
			.props("config/app.properties", new String[] {"port", "8801", "timeout", "(CreateOnly):30", "host", "(CreateOnly):example"})
			.runScript("hello", "#!/bin/sh\necho \"$WSAM_UPDATE_ACTION\" >> \"$WSAM_UPDATE_PRODUCT_LOCATION/runscript.log\"\n")
			.javaAction(action, KitAction.class.getName(), new String[] {"line", "updated by 7.1.0.1"})
			.actionClass(action, KitAction.class);
	}

	/**
	 * The demo package 7.1.0.1 for an MS product: updates the EAR of application "octigate"
	 * (ears/octigate.ear of the product) through wsadmin.
	 */
	public static Package veDemoPackage() {
		return new Package("7.1.0.1", false).ear("octigate", "ears/octigate.ear");
	}

	/** main(dir) makes the DC demo, main(dir, "ve") the MS demo with a stand-in WebSphere home. */
	public static void main(String[] args) throws Exception {
		File dir = new File(args[0]).getAbsoluteFile();
		File product;
		File pkg;
		File updates = new File(dir, "updates");
		String[] more = {"uninstall.updates", "last"};
		if (args.length > 1 && args[1].equals("ve")) {
			product = makeMsProduct(new File(dir, "product"));
			write(product, "ears/octigate.ear", "ear 7.1.0.1\n");
			File was = makeWasHome(new File(dir, "was"));
			pkg = veDemoPackage().write(updates);
			more = new String[] {"uninstall.updates", "last", "updateVe", "true", "updateVe.wasHome", was.getPath(),
				"updateVe.was.node", "node1", "updateVe.was.server", "server1"};
		} else {
			product = makeDcProduct(new File(dir, "product"));
			pkg = demoPackage().write(updates);
		}
		File params = params(new File(dir, "install.properties"), product, updates, more);
		System.out.println("product " + product + "\npackage " + pkg + "\nparameters " + params);
	}
}
