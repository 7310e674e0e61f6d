/*
 * Tests the FileUtils helpers in a temporary folder: copy with and without overwrite, save,
 * append, read with platform line ends, and recursive copydir and deldir.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copyWithoutOverwriteKeepsAnExistingTarget() throws Exception {
		File src = new File(tmp.getRoot(), "dc.properties");
		File bak = new File(tmp.getRoot(), "dc.properties.bak");
		FileUtils.save(src, "a=1\n");
		// With overwrite false, copy returns true only when it writes. The second call finds bak
		// already present, returns false and leaves a=1 in it.
		assertTrue(FileUtils.copy(src, bak, false));
		FileUtils.save(src, "a=2\n");
		assertFalse(FileUtils.copy(src, bak, false));
		assertEquals("a=1\n", FileUtils.read(bak));
		// The two-argument copy overwrites the target. A missing source makes it return false.
		assertTrue(FileUtils.copy(src, bak));
		assertEquals("a=2\n", FileUtils.read(bak));
		assertFalse(FileUtils.copy(new File(tmp.getRoot(), "missing"), bak));
	}

	@Test
	public void readWithPlatformLineEndsAndAppend() throws Exception {
		File f = new File(tmp.getRoot(), "sub/start.sh");
		// save creates the missing sub directory. read(f, true) turns both CRLF and LF into
		// line.separator, and the last line z, which has no line end, gets none added.
		FileUtils.save(f, "x\r\ny\n");
		FileUtils.append(f, "z");
		String nl = System.getProperty("line.separator");
		assertEquals("x" + nl + "y" + nl + "z", FileUtils.read(f, true));
	}

	@Test
	public void copydirAndDeldirTree() throws Exception {
		File src = tmp.newFolder("runtime");
		FileUtils.save(new File(src, "srv1/custom/toolkit_custom.properties"), "k=v");
		File dest = new File(tmp.getRoot(), "configured/runtime");
		FileUtils.copydir(src, dest);
		assertEquals("k=v", FileUtils.read(new File(dest, "srv1/custom/toolkit_custom.properties")));
		File outside = tmp.newFolder("outside");
		FileUtils.save(new File(outside, "keep.txt"), "x");
		// A symbolic link from inside the tree to a folder outside it. deldir removes the tree and
		// the link but leaves the linked folder's file.
		java.nio.file.Files.createSymbolicLink(new File(src, "link").toPath(), outside.toPath());
		FileUtils.deldir(src);
		assertFalse(src.exists());
		assertTrue(new File(outside, "keep.txt").exists());
	}
}
