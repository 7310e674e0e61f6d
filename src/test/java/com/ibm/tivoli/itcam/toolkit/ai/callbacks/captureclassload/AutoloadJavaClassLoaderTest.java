package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.JUnitCore;

/**
 * The delegated class path of the autoload loaders (the URLs given by setURLs, searched after the
 * parent): a class and a resource found there are defined and returned by the loader itself, and
 * a later setURLs adds to the path.
 */
public class AutoloadJavaClassLoaderTest {

	private static URL location(Class c) throws Exception {
		return c.getProtectionDomain().getCodeSource().getLocation();
	}

	@Test
	public void classesAndResourcesComeFromTheDelegatedPath() throws Exception {
		AutoloadJavaClassLoader loader = new AutoloadJavaClassLoader(ClassLoader.getPlatformClassLoader());
		assertNull(loader.findDelegateResource("org/junit/runner/JUnitCore.class"));
		loader.setURLs(new URL[] {new File("no-such-dir").toURI().toURL()});
		loader.setURLs(new URL[] {location(JUnitCore.class)});

		Class c = loader.LoadDelegateClass("org.junit.runner.Description");
		assertEquals(loader, c.getClassLoader());
		assertEquals("org.junit.runner.Description", c.getName());
		assertNotNull(loader.findDelegateResource("org/junit/runner/JUnitCore.class"));
		assertNull(loader.findDelegateResource("org/junit/NoSuchThing.class"));
	}

	@Test
	public void aSecureLoaderDefinesTheClassWithItsLocation() throws Exception {
		AutoloadSecureClassLoader loader = new AutoloadSecureClassLoader(ClassLoader.getPlatformClassLoader());
		loader.setURLs(new URL[] {location(JUnitCore.class)});
		Class c = loader.LoadDelegateClass("org.junit.runner.Description");
		assertEquals(loader, c.getClassLoader());
		assertEquals(loader.findDelegateResource("org/junit/runner/Description.class"), location(c));
	}
}
