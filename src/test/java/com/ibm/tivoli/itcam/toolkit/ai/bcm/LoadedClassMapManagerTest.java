/*
 * Defines raw class bytes through the LoadedClassMapManager singleton and queries the returned
 * IClassInfo. In each doesClassExtend and doesClassImplement call, the boolean chooses between
 * direct supertypes only and the whole chain, which is resolved through the class loader passed to
 * defineNewClass. Annotated exercises the extend, implement and annotation checks, List the
 * interface flag, and three junk bytes the null result.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

import java.io.InputStream;

import org.junit.Test;

public class LoadedClassMapManagerTest {

	/**
	 * ArrayList is the only direct supertype and AbstractList is reached only through it; no
	 * interface is declared here, so each false/true pair below separates a direct lookup from a
	 * transitive one.
	 */
	@Deprecated
	static class Annotated extends java.util.ArrayList {
	}

	private static IClassInfo define(Class c) throws Exception {
		// Classes from the bootstrap loader, such as List, report a null loader, so their bytes
		// are read through the system resource lookup instead.
		InputStream is = c.getClassLoader() == null ? ClassLoader.getSystemResourceAsStream(c.getName().replace('.', '/') + ".class")
			: c.getClassLoader().getResourceAsStream(c.getName().replace('.', '/') + ".class");
		byte[] bytes = is.readAllBytes();
		is.close();
		return LoadedClassMapManager.getInstance().defineNewClass(c.getName(), bytes, LoadedClassMapManagerTest.class.getClassLoader());
	}

	@Test
	public void supertypesAndAnnotationsAreResolvedThroughTheClassLoader() throws Exception {
		IClassInfo info = define(Annotated.class);
		assertTrue(info.doesClassExtend("java/util/ArrayList", false));
		assertFalse(info.doesClassExtend("java/util/AbstractList", false));
		assertTrue(info.doesClassExtend("java/util/AbstractList", true));
		assertFalse(info.doesClassImplement("java/util/List", false));
		assertTrue(info.doesClassImplement("java/util/Collection", true));
		assertTrue(info.doesAnnotationMatch("java/lang/Deprecated", false));
		assertFalse(info.classIsInterface());
		assertTrue(define(java.util.List.class).classIsInterface());
		// Bytes that are not a class file, given with a null loader, yield null rather than an
		// exception.
		assertNull(LoadedClassMapManager.getInstance().defineNewClass("bad", new byte[] {1, 2, 3}, null));
	}
}
