/*
 * Each test writes packages with UpdateKit, runs -prepareInstall on the fresh DC product from
 * setUp, and compares the files staged under update/tmp/prepare/productRoot with what the BOM
 * lines should select. staged returns those files as sorted relative paths, so order does not
 * matter. One test also feeds the same lines to FileListValidator, and one checks that a bad line
 * aborts the prepare with the state at none.
 */
package com.ibm.wsam.update.controller;

import static com.ibm.wsam.update.controller.UpdateKit.read;
import static com.ibm.wsam.update.controller.UpdateKit.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.wsam.update.action.updatefiles.FileListValidator;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of the BOM lines, seen in what a prepare install stages for a DC product with the j2se
 * app server on 64-bit Linux, JRE 17 and no known app server version.
 */
public class BomLineRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File product;
	private File updates;
	private File params;

	@Before
	public void setUp() throws Exception {
		product = UpdateKit.makeDcProduct(tmp.newFolder("product"));
		updates = tmp.newFolder("updates");
		params = UpdateKit.params(new File(tmp.getRoot(), "p.properties"), product, updates, null);
	}

	/**
	 * Recurses into each subdirectory, appending its name to prefix, so product/x/y comes back as
	 * "x/y"; the TreeSet sorts the paths and drops duplicates.
	 */
	private TreeSet staged(File dir, String prefix) {
		TreeSet result = new TreeSet();
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				result.addAll(staged(f, prefix + f.getName() + "/"));
			} else {
				result.add(prefix + f.getName());
			}
		}
		return result;
	}

	@Test
	public void linesSelectAndNameTheStagedFiles() throws Exception {
		// The columns are source, target, rules, AV min, AV max, JV min, JV max, app server and
		// OS. On this j2se, 64-bit Linux product, win.dll, os32.so and jboss.jar are dropped,
		// while nonwin.so and os64.so are kept. extra/$SAME yields extra/b.jar, and conf/y.$1
		// turns x.tmpl.txt into y.tmpl.txt.
		UpdateKit.Package pkg = new UpdateKit.Package("7.1.0.1", true)
			.bom("lib/a.jar, $SAME, -, -, -, -, -, *, *")
			.bom("lib/b.jar, extra/$SAME, -, -, -, -, -, *, *")
			.bom("conf/x.tmpl.txt, conf/y.$1, -, -, -, -, -, -, -")
			.bom("lib/as-{AS}.jar, $SAME, -, -, -, -, -, *, *")
			.bom("lib/win.dll, $SAME, -, -, -, -, -, *, windows")
			.bom("lib/nonwin.so, $SAME, -, -, -, -, -, *, non-windows")
			.bom("lib/os32.so, $SAME, -, -, -, -, -, *, linux32")
			.bom("lib/os64.so, $SAME, -, -, -, -, -, *, linux64")
			.bom("lib/jre15up.jar, $SAME, v, -, -, 1500, -, *, *")
			.bom("lib/jre16down.jar, $SAME, v, -, -, -, 1600, *, *")
			.bom("lib/jre16down-nov.jar, $SAME, -, -, -, -, 1600, *, *")
			.bom("lib/as61up.jar, $SAME, v, 6100, -, -, -, *, *")
			.bom("lib/jboss.jar, $SAME, -, -, -, -, -, jboss, *")
			.bom("bin/s.sh, $SAME, s, -, -, -, -, J2SE, *")
			.bom("bin/n.sh, $SAME, -, -, -, -, -, *, *");
		// Each payload file holds its own path as content, since only the names matter here.
		String[] names = {"lib/a.jar", "lib/b.jar", "conf/x.tmpl.txt", "lib/as-j2se.jar", "lib/as-was.jar", "lib/win.dll",
			"lib/nonwin.so", "lib/os32.so", "lib/os64.so", "lib/jre15up.jar", "lib/jre16down.jar", "lib/jre16down-nov.jar",
			"lib/as61up.jar", "lib/jboss.jar"};
		for (int i = 0; i < names.length; i++) {
			pkg.payload(names[i], names[i]);
		}
		pkg.payload("bin/s.sh", "home=@{AM_HOME}\n").payload("bin/n.sh", "home=@{AM_HOME}\n").write(updates);
		run("-prepareInstall", params);

		File staging = new File(product, "update/tmp/prepare/productRoot");
		// For the version columns with JRE 17 and no app server version: jre15up passes its 1500
		// minimum and jre16down fails its 1600 maximum. jre16down-nov, which has the same maximum
		// but no v flag, is still staged. as61up is dropped, as-{AS}.jar matches only as-j2se.jar,
		// and J2SE matches j2se despite the case.
		assertEquals(new TreeSet(Arrays.asList(new String[] {"lib/a.jar", "extra/b.jar", "conf/y.tmpl.txt", "lib/as-j2se.jar",
			"lib/nonwin.so", "lib/os64.so", "lib/jre15up.jar", "lib/jre16down-nov.jar", "bin/s.sh", "bin/n.sh"})), staged(staging, ""));
		// The s flag replaced @{AM_HOME} with the product's absolute path; n.sh, whose line has no
		// s, keeps the placeholder.
		assertEquals("home=" + product.getAbsolutePath() + "\n", read(staging, "bin/s.sh"));
		assertEquals("home=@{AM_HOME}\n", read(staging, "bin/n.sh"));
	}

	@Test
	public void theFileListValidatorMatchesWhatTheLinesStage() throws Exception {
		// The same two lines go into a package and into the validator's BOM file. The star takes
		// lib/tool-1.jar, and of y150 and y140 only y150 is staged.
		String star = "lib/tool*, $SAME, -, -, -, -, -, *, *";
		String jv = "lib/y{JV}.jar, $SAME, v, -, -, 1500, -, *, *";
		new UpdateKit.Package("7.1.0.1", true).bom(star).bom(jv)
			.payload("lib/tool-1.jar", "t").payload("lib/y150.jar", "y").payload("lib/y140.jar", "y").write(updates);
		run("-prepareInstall", params);
		assertEquals(new TreeSet(Arrays.asList(new String[] {"lib/tool-1.jar", "lib/y150.jar"})),
			staged(new File(product, "update/tmp/prepare/productRoot"), ""));

		File bom = UpdateKit.write(tmp.getRoot(), "bom.dc", star + "\n" + jv + "\n");
		File list = UpdateKit.write(tmp.getRoot(), "files.txt", "lib/tool-1.jar\nlib/y150.jar\nlib/y140.jar\n");
		// The validator takes the BOM, the file list and a details path. For each listed file it
		// writes the name, then the matching line or "- no matches", then a blank line, and it
		// ends with Failed because y140.jar matched nothing.
		FileListValidator.main(new String[] {bom.getPath(), list.getPath(), new File(tmp.getRoot(), "details.txt").getPath()});
		assertEquals("lib/tool-1.jar\n" + star + "\n\nlib/y150.jar\n" + jv + "\n\nlib/y140.jar\n- no matches\n\nFailed\n",
			read(tmp.getRoot(), "details.txt"));
	}

	@Test
	public void aLineWithoutStarStagesOnlyTheWholeName() throws Exception {
		// lib/a.jar.old begins with lib/a.jar but is not staged, because a line without * matches
		// only the whole name.
		new UpdateKit.Package("7.1.0.1", true).bom("lib/a.jar, $SAME, -, -, -, -, -, *, *")
			.payload("lib/a.jar", "a").payload("lib/a.jar.old", "o").write(updates);
		run("-prepareInstall", params);
		assertEquals(new TreeSet(Arrays.asList(new String[] {"lib/a.jar"})),
			staged(new File(product, "update/tmp/prepare/productRoot"), ""));
	}

	@Test
	public void aLineOfWrongSyntaxFailsThePrepare() throws Exception {
		new UpdateKit.Package("7.1.0.1", true)
			.bom("lib/a.jar, $SAME, -, -, -, -, -, *, *")
			.bom("lib/b.jar, $SAME, x, -, -, -, -, *, *")
			.payload("lib/a.jar", "a").write(updates);
		try {
			run("-prepareInstall", params);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Failed to parse BOM line 2: Wrong BOM flag x"));
		}
		// The failed prepare leaves state.properties holding state=none.
		assertTrue(read(product, "update/state.properties").contains("state=none"));
	}
}
