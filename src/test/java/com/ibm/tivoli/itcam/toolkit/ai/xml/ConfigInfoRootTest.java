/*
 * Tests the toolkit configuration reader. getConfigInfo loads the base configuration, merges
 * secondary files matching a name pattern from directories that install properties point to,
 * writes a checkpoint into the runtime directory and, with REUSE set, reads the configuration
 * back. The other tests parse single files with XMLParser into an empty ConfigInfoRoot: they check
 * that bad tag values are rejected, that class modifications select classes and resolve their
 * callbacks, and that AspectJ-style name matches work. System properties are process-wide, so
 * clearReuse removes REUSE after each test.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.JfltLoggerFactory;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.classloader.ParentLastClassLoader;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassesToModify;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewField;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAspectDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IStartupComponent;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.xerces.impl.msg.XMLMessageFormatter;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigInfoRootTest {

	/**
	 * A read with this set to "true" is expected to give the same configuration tree as the
	 * earlier read that wrote the checkpoint.
	 */
	private static final String REUSE = "com.ibm.tivoli.itcam.toolkit.ai.read.config.checkpoint";

	/**
	 * A data collector home without itcam.properties: BcmBootstrap then names the runtime files
	 * and the toolkit configuration directory but starts nothing (no native agent here).
	 */
	@BeforeClass
	public static void makeHome() throws Exception {
		File home = Files.createTempDirectory("itcamhome").toFile();
		new File(home, "toolkit/etc").mkdirs();
		new File(home, "runtime").mkdirs();
		System.setProperty("itcam61.home", home.getPath());
		System.setProperty("itcamdc.name", "test;node1;server1");
	}

	@After
	public void clearReuse() {
		System.clearProperty(REUSE);
	}

	/**
	 * Copies a test resource into the directory under its own name, replacing any earlier copy so
	 * one directory can serve several cases.
	 */
	private static File copyResource(String name, File dir) throws Exception {
		File f = new File(dir, name);
		try (InputStream is = ConfigInfoRootTest.class.getResourceAsStream(name)) {
			Files.copy(is, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}

	/**
	 * Serializes a configuration tree with XMLWriter so that two trees can be compared as text.
	 */
	private static String xml(Object o) throws Exception {
		StringWriter w = new StringWriter();
		new XMLWriter().write(o, w, "");
		return w.toString();
	}

	@Test
	public void baseAndSecondaryMergeAndCheckpointReadsBackEqual() throws Exception {
		File runtime = Files.createTempDirectory("runtime").toFile();
		File product = Files.createTempDirectory("product").toFile();
		copyResource("toolkit_bcie_config_x.xml", product);
		Properties install = new Properties();
		// The install property points at the product directory holding the secondary file to
		// merge.
		install.setProperty("demo.product.config", product.getPath());

		// The runtime directory receives the checkpoint; the product directory is searched for
		// files matching toolkit_bcie_config_*.xml.
		ConfigInfoRoot root = ConfigInfoRoot.getConfigInfo(runtime.getPath(), product.getPath(),
				"toolkit_bcie_config.xml", "toolkit_bcie_config_*.xml", install, null);
		assertNotNull(root);
		IBCMConfigRoot bci = root.getBCMConfigRoot();

		// base resource
		ICallbackMethod before = bci.getCallbackMethod("edgeRequestBeforeCallback");
		assertEquals("com.ibm.tivoli.itcam.toolkit.ai.callbacks.generic.CustomRequestCallback", before.getClassName());
		assertEquals("beforeCustomRequestMethod", before.getMethodName());
		assertEquals(6, before.getParms().length);
		assertEquals(0, bci.getDCStartupInfo().getWaitForTimer());
		// The exclude masks match example.Main but no mask matches java.lang.String.
		assertTrue(bci.getClassExcludeCollection().findMatchingMask("example.Main", false));
		assertFalse(bci.getClassExcludeCollection().findMatchingMask("java.lang.String", false));
		// merged from the secondary file
		assertEquals(1, bci.getAllEdgeRequests().length);
		assertNotNull(bci.getCallbackClass("com.ibm.tivoli.itcam.toolkit.ai.callbacks.apptrace.LockCallback"));
		IAspectDefinition aspect = (IAspectDefinition) bci.getAspects().get(0);
		assertEquals(1, bci.getAspects().size());
		assertEquals("AppTrace", aspect.getAspectFamilyName());
		assertFalse(aspect.isEnabled());
		List startup = root.getRuntimeConfiguration().getStartupComponents();
		// Seven startup components in a fixed order, with MemoryMonitor first and DefaultService
		// last.
		assertEquals(7, startup.size());
		assertEquals("MemoryMonitor", ((IStartupComponent) startup.get(0)).getName());
		assertEquals("DefaultService", ((IStartupComponent) startup.get(6)).getName());
		// The base toolkit is listed first, then demo, the product whose secondary file was
		// merged.
		assertEquals("toolkit,demo", String.join(",", root.getProducts()));

		File[] checkpoints = runtime.listFiles((d, n) -> n.endsWith(".toolkit.xml"));
		// The first read leaves exactly one checkpoint file, ending in .toolkit.xml, in the
		// runtime directory.
		assertEquals(1, checkpoints.length);

		System.setProperty(REUSE, "true");
		ConfigInfoRoot again = ConfigInfoRoot.getConfigInfo(runtime.getPath(), product.getPath(),
				"toolkit_bcie_config.xml", "toolkit_bcie_config_*.xml", install, null);
		// Equal serialized XML means the checkpoint round trip keeps the whole tree, including the
		// disabled aspect and the merged edge request checked below.
		assertEquals(xml(root), xml(again));
		assertFalse(((IAspectDefinition) again.getBCMConfigRoot().getAspects().get(0)).isEnabled());
		assertEquals(1, again.getBCMConfigRoot().getAllEdgeRequests().length);
		assertEquals(before.getMethodSignature(),
				again.getBCMConfigRoot().getCallbackMethod("edgeRequestBeforeCallback").getMethodSignature());
	}

	@Test
	public void badTagValueIsReportedByPrepare() throws Exception {
		File dir = Files.createTempDirectory("bad").toFile();
		// Each pair is a resource file and the text its XML2ObjectException message must contain.
		String[][] cases = { { "bad_priority.xml", "Invalid priority value: high" },
				{ "bad_enabled.xml", "Invalid defaultEnabled value: maybe" } };
		for (String[] c : cases) {
			try {
				// XMLParser fills the given empty root, and the bad value is rejected while the
				// parsed objects are prepared within this call.
				new XMLParser("XML_PARSING_ERROR", null).parseObjectFromFile(copyResource(c[0], dir), new ConfigInfoRoot());
				fail(c[0] + " accepted");
			} catch (XML2ObjectException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
			}
		}
	}

	/**
	 * A truncated secondary file is left out, and its message names the parser's reason and the
	 * file; xerces finds that reason (its message bundle) also in the data collector's class
	 * loader, which loads it in a start.
	 */
	@Test
	public void malformedSecondaryFileIsReportedWithTheParsersReason() throws Exception {
		// Messages go to msg.log under LogUtil.getLogFileBaseDir(), which this temporary directory
		// and the Jflt factory registered next set up.
		System.setProperty("jlog.common.dir", Files.createTempDirectory("jlog").toString());
		ProxyLogger.getInstance().registerFactory(new JfltLoggerFactory());
		File product = Files.createTempDirectory("product").toFile();
		File broken = new File(product, "toolkit_bcie_config_broken.xml");
		Files.write(broken.toPath(), "<gpe>\n  <bci>".getBytes("UTF-8"));
		Properties install = new Properties();
		install.setProperty("broken.product.config", product.getPath());

		// A configuration is still returned, with the broken secondary file left out rather than
		// aborting the read.
		assertNotNull(ConfigInfoRoot.getConfigInfo(Files.createTempDirectory("runtime").toString(), product.getPath(),
				"toolkit_bcie_config.xml", "toolkit_bcie_config_*.xml", install, null));
		String log = new String(Files.readAllBytes(new File(LogUtil.getLogFileBaseDir(), "msg.log").toPath()), "UTF-8");
		assertTrue(log, log.contains("CYNPE0008E XML parsing error occurred: parsing error at line 2: XML document structures "
				+ "must start and end within the same entity. parsing file " + broken.getPath()));

		// The location (jar or directory) from which the xerces classes were loaded.
		URL xerces = XMLMessageFormatter.class.getProtectionDomain().getCodeSource().getLocation();
		// A parent-last loader over that location alone, with a null parent, must still find the
		// XMLMessages bundle.
		assertNotNull(ResourceBundle.getBundle(XMLMessageFormatter.class.getPackageName() + ".XMLMessages", Locale.ROOT,
				new ParentLastClassLoader(new URL[] { xerces }, null)));
	}

	/**
	 * Builds an IClassInfo that answers getClassName with the given name, every boolean method
	 * with false and every other method with null, so only selections that rely on the name and
	 * boolean answers can be tried with it.
	 */
	private static IClassInfo classNamed(final String name) {
		return (IClassInfo) Proxy.newProxyInstance(IClassInfo.class.getClassLoader(), new Class[] { IClassInfo.class },
				(proxy, method, args) -> method.getName().equals("getClassName") ? name
						: method.getReturnType() == boolean.class ? Boolean.FALSE : null);
	}

	@Test
	public void classModificationsSelectClassesAndNameTheirCallbacks() throws Exception {
		File dir = Files.createTempDirectory("mods").toFile();
		File file = copyResource("class_to_modify.xml", dir);
		ConfigInfoRoot root = new ConfigInfoRoot();
		new XMLParser("XML_PARSING_ERROR", null).parseObjectFromFile(file, root);
		IBCMConfigRoot bci = root.getBCMConfigRoot();

		// Classes the file does not select give null rather than an empty array.
		assertNull(bci.getClassModifications(classNamed("other.Main"), "application"));
		assertNull(bci.getClassModifications(classNamed("example.internal.Helper"), "application"));
		IClassesToModify[] mods = bci.getClassModifications(classNamed("example.Main"), "application");
		assertEquals(1, mods.length);
		// run()V is not covered by this modification, so no method modification comes back.
		assertNull(mods[0].getMethodModification("run", "()V", 1));
		ICallbackToInstrument before = mods[0].getMethodModification("main", "([Ljava/lang/String;)V", 9).getBeforeCallback();
		assertEquals(1, before.getCallbackType());
		assertEquals(1, before.getCallbackConditionType());
		// The callbackName in the file resolves through the same configuration's callbackMethod
		// definitions to a method and to the family of its class.
		assertEquals("beforeCustomRequestMethod", before.getCallbackMethod(bci).getMethodName());
		assertEquals("CustomRequest", before.getCallbackMethod(bci).getCallbackClass().getFamilyName());
		ICallbackParm[] parms = before.getCallbackParms();
		assertEquals(6, parms.length);
		assertEquals(12, parms[0].getCallbackParmType());
		assertEquals(10, parms[1].getCallbackParmType());
		assertEquals("key1", parms[1].getConstantString());
		assertEquals(11, parms[5].getCallbackParmType());
		IDefineNewField field = mods[0].getNewFieldsToDefine()[0];
		assertEquals(2, field.getAccessFlags());
		assertTrue(field.isTransient());
		// The new field's type signature and its generated getter and setter all agree on
		// java.lang.Object, with the setter returning void.
		assertEquals("Ljava/lang/Object;", field.getType().getSignatureRepresentation());
		assertEquals("java.lang.Object", field.getGetterMethod().getReturnType());
		assertEquals("java.lang.Object", field.getSetterMethod().getArgumentType());
		assertEquals("void", field.getSetterMethod().getReturnType());

		// a modification naming a callback no callbackClass defines is refused
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), "UTF-8")
				.replace("<callbackName>customBefore", "<callbackName>noSuchCallback").getBytes("UTF-8"));
		try {
			new XMLParser("XML_PARSING_ERROR", null).parseObjectFromFile(file, new ConfigInfoRoot());
			fail("undefined callback accepted");
		} catch (XML2ObjectException e) {
			// The unknown callback id is caught during the parse itself, which fails with this
			// message.
			assertTrue(e.getMessage(), e.getMessage().contains("No callbackMethod with callbackId noSuchCallback"));
		}
	}

	@Test
	public void anAspectjMatchesTagSelectsSubPackagesAndSubtypes() throws Exception {
		// Matches is a public field set directly, and prepare must run before testClass can use
		// it.
		SelectByNameMatchForAspectj match = new SelectByNameMatchForAspectj();
		// In AspectJ patterns ".." spans any subpackages and "+" takes in subtypes, so
		// example.impl.Service matches.
		match.Matches = "example..Service+";
		match.prepare();
		assertEquals(ClassSelectionBase.FoundPositiveMatch, match.testClass(classNamed("example.impl.Service"), false));
	}
}
