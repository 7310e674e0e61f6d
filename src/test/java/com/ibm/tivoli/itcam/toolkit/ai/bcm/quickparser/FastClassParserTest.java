/*
 * Exercises FastClassParser on class files of JDK classes and of this test. It reads class, super
 * and interface names, methods and referenced classes, and writes the class back byte for byte. It
 * also reads the InnerClasses attribute, round-trips a new class attribute through write and
 * reparse, deletes a method, and rejects truncated input or a bad magic number. Every test starts
 * from fresh bytes read by jdkClass.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IAttribute;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IInnerClassesAttribute;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IQuicklyParsedClass;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FastClassParserTest {

	/**
	 * Looks the file up by simple name next to the class, so it only works for top-level classes:
	 * a nested class's simple name lacks the Outer$ prefix of its file name.
	 */
	private static byte[] jdkClass(Class c) throws Exception {
		try (InputStream is = c.getResourceAsStream(c.getSimpleName() + ".class")) {
			return is.readAllBytes();
		}
	}

	@Test
	public void parsesJdkClassAndWritesItBackUnchanged() throws Exception {
		byte[] bytes = jdkClass(String.class);
		IQuicklyParsedClass parsed = new FastClassParser().parseClass(bytes);
		assertEquals("java/lang/String", parsed.getClassName());
		assertEquals("java/lang/Object", parsed.getSuperClassName());
		assertTrue(Arrays.asList(parsed.getInterfaceNames()).contains("java/lang/CharSequence"));
		IMethod length = null;
		for (IMethod m : parsed.getMethods()) {
			if (m.getName().equals("length") && m.getDescriptor().equals("()I"))
				length = m;
		}
		assertNotNull(length);
		assertTrue(length.getCodeSize() > 0);
		assertTrue(Arrays.asList(parsed.getReferencedClassNames()).contains("java/lang/StringBuilder"));
		parsed.validate();
		// Nothing was changed after parsing, so writeClass must reproduce the input exactly.
		assertArrayEquals(bytes, parsed.writeClass());
	}

	@Test
	public void addedAttributeAndInnerClassesAreRead() throws Exception {
		IQuicklyParsedClass parsed = new FastClassParser().parseClass(jdkClass(java.util.HashMap.class));
		// The cast relies on the parser returning the specialised inner-classes type for this
		// attribute name.
		IInnerClassesAttribute inner = (IInnerClassesAttribute) parsed.locateAttribute("InnerClasses");
		boolean node = false;
		for (IInnerClassesAttribute.IClassInfo info : inner.getClassInfoObjects())
			node |= "java/util/HashMap$Node".equals(info.getInnerClass().getClassName());
		assertTrue(node);

		// The attribute value is stored as raw bytes; writing and reparsing shows it survives
		// serialisation.
		parsed.defineNewClassAttribute("OriginalCRC", "12345".getBytes("UTF-8"));
		IQuicklyParsedClass again = new FastClassParser().parseClass(parsed.writeClass());
		IAttribute crc = again.locateAttribute("OriginalCRC");
		assertEquals("12345", new String(crc.getValue(), "UTF-8"));
		assertTrue(again.deleteMethod("size", "()I"));
		// A null name makes defineClass take the name from the bytes, so a successful define shows
		// the JVM accepts the parser's rewritten output.
		Class defined = new ClassLoader() {
			Class define(byte[] b) { return defineClass(null, b, 0, b.length); }
		}.define(new FastClassParser().parseClass(jdkClass(FastClassParserTest.class)).writeClass());
		assertEquals(FastClassParserTest.class.getName(), defined.getName());
	}

	@Test
	public void rejectsBrokenClassFiles() throws Exception {
		byte[] bytes = jdkClass(List.class);
		try {
			new FastClassParser().parseClass(Arrays.copyOf(bytes, bytes.length / 2));
			fail("truncated class accepted");
		} catch (FastClassParser.InvalidClassFormat expected) {
		}
		// The array is changed in place, so this second case is the full-length class with only
		// the first byte of the 0xCAFEBABE magic broken.
		bytes[0] = 0;
		try {
			new FastClassParser().parseClass(bytes);
			fail("bad magic accepted");
		} catch (FastClassParser.InvalidClassFormat expected) {
		}
	}
}
