/*
 * Checks that the verifier accepts real and generated class bytes and refuses one whose superclass
 * is final. It verifies this test's own class file read back as a resource, then a minimal
 * generated class extending Object, then a generated class extending String.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class LightBcmClassVerifierTest {

	/**
	 * Builds a bare public class with no fields, methods or interfaces, names given in internal
	 * slash form such as "woven/Plain". ClassWriter(0) computes no frames or max sizes, which is
	 * enough here because no method body is written.
	 */
	private static byte[] classExtending(String name, String superName) {
		ClassWriter cw = new ClassWriter(0);
		cw.visit(Opcodes.V1_5, Opcodes.ACC_PUBLIC, name, null, superName, null);
		cw.visitEnd();
		return cw.toByteArray();
	}

	@Test
	public void passesWellFormedClassesAndRejectsABrokenOne() throws Exception {
		LightBcmClassVerifier verifier = new LightBcmClassVerifier();
		byte[] own;
		// The resource name is resolved relative to this class's own package, so only the simple
		// file name is needed.
		try (InputStream is = LightBcmClassVerifierTest.class.getResourceAsStream("LightBcmClassVerifierTest.class")) {
			own = is.readAllBytes();
		}
		assertTrue(verifier.verifyClass(LightBcmClassVerifierTest.class.getName(), own));
		assertTrue(verifier.verifyClass("woven.Plain", classExtending("woven/Plain", "java/lang/Object")));
		// pass 2: a class may not extend a final class
		assertFalse(verifier.verifyClass("woven.Bad", classExtending("woven/Bad", "java/lang/String")));
	}
}
