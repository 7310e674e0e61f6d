package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.BcmAnchor;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.EntryExitInstrumentationManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.HeapInstrumentationManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IFieldSetter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.LockInstrumentationManager;
import com.ibm.tivoli.itcam.toolkit.ai.xml.ConfigInfoRoot;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

/**
 * Weaves classes with the configuration toolkit_bcie_config_weave.xml (before, after and exception
 * callbacks with the parameter codes of ICallbackParm; the application class instrumenter) and
 * runs the woven classes.
 */
public class ProbifierTest {

	public static class Target {
		public int add(int a, int b) {
			if (a < 0) {
				throw new IllegalArgumentException("negative");
			}
			return a + b;
		}
	}

	public static class Worker {
		private int count;

		public void increment() {
			synchronized (this) {
				count++;
			}
		}
	}

	public static class Made {
		// the line of the allocation: the caller's frame stands at the constructor call
		final int line = new Throwable().getStackTrace()[1].getLineNumber();
	}

	public static class Allocator {
		public Object make() {
			return new Made();
		}
	}

	public static class QuietAllocator {
		public Object make() {
			return new Made();
		}
	}

	public static class Flagged {
		static int enabled;
	}

	public static class Message implements Serializable {
		public void say(String... words) {
		}
	}

	/**
	 * The entry/exit and lock callbacks of Worker (as those of the 020 callbacks.apptrace classes).
	 */
	public static class AppCallbacks {
		static final List<List<Object>> calls = new ArrayList<List<Object>>();

		public static boolean methodEntry(Class c, int methodId) {
			calls.add(Arrays.asList("entry", c, methodId));
			return true;
		}

		public static void methodExit(Class c, int methodId) {
			calls.add(Arrays.asList("exit", c, methodId));
		}

		public static void methodException(Class c, int methodId, Throwable t) {
			calls.add(Arrays.asList("exception", c, methodId));
		}

		public static void preLockAcquire(Object o, Class c, int methodId) {
			calls.add(Arrays.asList("preLockAcquire", o, methodId));
		}

		public static void postLockAcquire(Object o, Class c, int methodId) {
			calls.add(Arrays.asList("postLockAcquire", o, methodId));
		}

		public static void preLockRelease(Object o, Class c, int methodId) {
			calls.add(Arrays.asList("preLockRelease", o, methodId));
		}

		public static void postLockRelease(Object o, Class c, int methodId) {
			calls.add(Arrays.asList("postLockRelease", o, methodId));
		}

		public static void objectAllocated(String className, String methodName, String signature, int classId,
				Object o, int line, int mask) {
			calls.add(Arrays.asList("alloc", o, line));
		}
	}

	/**
	 * The engine reads the callback class with ASM 3, which knows no invokedynamic: no string
	 * concatenation with + here (javac makes it an invokedynamic call).
	 */
	public static class Callbacks {
		static final List<List<Object>> calls = new ArrayList<List<Object>>();

		public static void before(String className, String methodName, Object[] args, Object self) {
			calls.add(Arrays.asList("before", className, methodName, Arrays.asList(args), self.getClass()));
		}

		public static void after(int returned, int secondArg) {
			calls.add(Arrays.<Object>asList("after", returned, secondArg));
		}

		public static void exception(Throwable t) {
			calls.add(Arrays.<Object>asList("exception", t.getMessage()));
		}
	}

	/**
	 * A data collector home holding the test configuration; the anchor becomes the bootstrap's
	 * anchor (no native agent here to start the bootstrap's own) with that configuration.
	 */
	@BeforeClass
	public static void anchorWithTestConfig() throws Exception {
		File home = Files.createTempDirectory("itcamhome").toFile();
		File etc = new File(home, "toolkit/etc");
		etc.mkdirs();
		new File(home, "runtime").mkdirs();
		try (InputStream is = ProbifierTest.class.getResourceAsStream("toolkit_bcie_config_weave.xml")) {
			Files.copy(is, new File(etc, "toolkit_bcie_config_weave.xml").toPath());
		}
		System.setProperty("itcam61.home", home.getPath());
		System.setProperty("itcamdc.name", "test;node1;server1");
		BcmBootstrap.getBcmBootstrap();
		BcmAnchor anchor = BcmAnchor.getBcmAnchor();
		Field anchorField = BcmBootstrap.class.getDeclaredField("bcmAnchorObject");
		anchorField.setAccessible(true);
		anchorField.set(null, anchor);
		// loads the probifier factory; the configuration needs the install properties of a
		// started home, so it is read here
		anchor.initialize();
		Field configField = BcmAnchor.class.getDeclaredField("configInfoRoot");
		configField.setAccessible(true);
		configField.set(anchor, ConfigInfoRoot.getConfigInfo(new File(home, "runtime").getPath(), etc.getPath(),
				"toolkit_bcie_config.xml", "toolkit_bcie_config_*.xml", new Properties(), null));
	}

	/**
	 * Weaves the nested class like the injector hands it over.
	 * 
	 * @return the woven class image, null when the class is left as it is
	 */
	private byte[] weave(String name) throws Exception {
		byte[] original;
		try (InputStream is = getClass().getResourceAsStream(name.substring(name.lastIndexOf('.') + 1) + ".class")) {
			original = is.readAllBytes();
		}
		byte[] woven = Probifier.getInstance().weaveClass(new BcmAnchor.ClassInfo(name, original.clone(), getClass().getClassLoader(), "application"));
		assertFalse(Arrays.equals(original, woven));
		return woven;
	}

	/**
	 * Weaves the nested class and defines the result.
	 */
	private Class weaveAndDefine(final String name) throws Exception {
		ClassLoader parent = getClass().getClassLoader();
		byte[] woven = weave(name);
		assertNotNull(woven);

		// The engine writes no stack map frames (see the README: the monitored JVM runs with
		// -XX:-BytecodeVerificationRemote); this JVM verifies, so the woven class is defined as a
		// version 50 class file, which the verifier checks without frames.
		final byte[] image = woven.clone();
		image[6] = 0;
		image[7] = 50;
		return new ClassLoader(parent) {
			Class define() {
				return defineClass(name, image, 0, image.length);
			}
		}.define();
	}

	@Test
	public void wovenClassCallsItsCallbacksWithTheConfiguredParms() throws Exception {
		String name = Target.class.getName();
		Class wovenClass = weaveAndDefine(name);
		Object target = wovenClass.getDeclaredConstructor().newInstance();
		Method add = wovenClass.getMethod("add", int.class, int.class);

		Callbacks.calls.clear();
		assertEquals(5, add.invoke(target, 2, 3));
		try {
			add.invoke(target, -1, 3);
			fail("no exception");
		} catch (InvocationTargetException e) {
			assertEquals("negative", e.getCause().getMessage());
		}
		assertEquals(Arrays.asList(
				Arrays.asList("before", name, "add", Arrays.asList(2, 3), wovenClass),
				Arrays.asList("after", 5, 3),
				Arrays.asList("before", name, "add", Arrays.asList(-1, 3), wovenClass),
				Arrays.asList("exception", "negative")), Callbacks.calls);
	}

	@Test
	public void applicationClassGetsEntryExitAndLockCallbacks() throws Exception {
		Class wovenClass = weaveAndDefine(Worker.class.getName());
		// what a consumer enabling the families does for the instrumented classes
		Arrays.fill(EntryExitInstrumentationManager.appClassEnabledFields, 1);
		Arrays.fill(LockInstrumentationManager.appClassEnabledFields, 1);

		AppCallbacks.calls.clear();
		Object worker = wovenClass.getDeclaredConstructor().newInstance();
		wovenClass.getMethod("increment").invoke(worker);
		// methods are numbered in the class: <init> 0, increment 1
		assertEquals(Arrays.asList(
				Arrays.asList("entry", wovenClass, 0),
				Arrays.asList("exit", wovenClass, 0),
				Arrays.asList("entry", wovenClass, 1),
				Arrays.asList("preLockAcquire", worker, 1),
				Arrays.asList("postLockAcquire", worker, 1),
				Arrays.asList("preLockRelease", worker, 1),
				Arrays.asList("postLockRelease", worker, 1),
				Arrays.asList("exit", wovenClass, 1)), AppCallbacks.calls);
	}

	/**
	 * Allocations are woven only where the instrumenter names an enabled heap aspect, and report
	 * their source line; a class woven before without heap= (Worker) leaves them working.
	 */
	@Test
	public void enabledHeapAspectReportsAllocationsWithTheirLines() throws Exception {
		weaveAndDefine(Worker.class.getName());
		assertNull(weave(QuietAllocator.class.getName()));
		Class wovenClass = weaveAndDefine(Allocator.class.getName());
		Arrays.fill(HeapInstrumentationManager.appClassEnabledFields, 1);

		AppCallbacks.calls.clear();
		Made made = (Made) wovenClass.getMethod("make").invoke(wovenClass.getDeclaredConstructor().newInstance());
		assertEquals(Arrays.asList(Arrays.asList("alloc", made, made.line)), AppCallbacks.calls);
	}

	/**
	 * DynamicClassDefiner reaches into ClassLoader.defineClass: it needs a JVM started with
	 * --add-opens java.base/java.lang=ALL-UNNAMED, as the data collector is (README).
	 */
	@Test
	public void fieldSetterIsDefinedBesideTheClassAndSetsItsField() throws Exception {
		assumeTrue("java.lang is not opened to the class path (--add-opens)",
				Object.class.getModule().isOpen("java.lang", getClass().getModule()));
		IFieldSetter setter = BcmAnchor.getBcmAnchor().createFieldSetter(Flagged.class, "enabled");
		setter.setIntFieldValue(7);
		assertEquals(7, Flagged.enabled);
		assertEquals(Flagged.class.getName() + "_set_enabled", setter.getClass().getName());
		assertEquals(Flagged.class.getClassLoader(), setter.getClass().getClassLoader());
	}

	/**
	 * The serialVersionUID pinned on a woven serializable class is the one the JVM computes for
	 * the class as it was (a varargs method included), so streams written before still read.
	 */
	@Test
	public void pinnedSerialVersionUIDIsTheStandardOne() throws Exception {
		ClassNode cn = new ClassNode();
		try (InputStream is = getClass().getResourceAsStream("ProbifierTest$Message.class")) {
			new ClassReader(is).accept(cn, ClassReader.SKIP_DEBUG);
		}
		assertEquals(ObjectStreamClass.lookup(Message.class).getSerialVersionUID(),
				BCIHelper.calculateSerialVersionUIDValueStatic(cn, cn.access));
	}
}
