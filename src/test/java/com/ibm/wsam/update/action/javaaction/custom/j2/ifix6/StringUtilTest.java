/*
 * Checks @{NAME} placeholder substitution on strings and in place on files, using a folder that
 * JUnit deletes after each test.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.ifix6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StringUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void substitutesKnownNamesAndKeepsTheRest() {
		Map props = new HashMap();
		props.put("CONFIG_NAME", "srv1");
		// Only known names are replaced; an unknown placeholder, a bare @ and an unclosed @{ stay
		// as written.
		assertEquals("name=srv1 @{OTHER} a@b @{open", StringUtil.substituteString("name=@{CONFIG_NAME} @{OTHER} a@b @{open", props));
	}

	@Test
	public void substituteFileEscapesValuesForPropertiesFiles() throws Exception {
		File f = tmp.newFile("dc.properties");
		FileWriter w = new FileWriter(f);
		w.write("home=@{DC_HOME}\n");
		w.close();
		Map props = new HashMap();
		props.put("DC_HOME", "C:\\itcam\tdc");
		// With the last flag true, the backslash and the tab are escaped as in a .properties file.
		// True means the file changed.
		assertTrue(StringUtil.substituteFile(f, props, true));
		assertEquals("home=C:\\\\itcam\\tdc\n", new String(Files.readAllBytes(f.toPath())));
		// A second pass finds nothing left to substitute and returns false.
		assertFalse(StringUtil.substituteFile(f, props, true));
	}
}
