/*
 * Exercises static helpers that rewrite garbage-collection log options in startup script text,
 * decide from a version Properties set whether a rollback renames a hash property, and rebuild
 * per-instance Weblogic blocks in scripts. Each test builds its input in memory and compares the
 * returned string or boolean, so no files are touched. NL is the platform line separator, which
 * rewritten lines end with.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

public class J2UtilsTest {
	private static final String NL = System.getProperty("line.separator");

	@Test
	public void reviseGCQuotesAWindowsLogFileNameWithSpaces() {
		// With the last flag true, the path after -Xloggc: is wrapped in quotes so its embedded
		// space survives. The rewritten line then ends with a space and NL.
		assertEquals("set JAVA_OPTIONS=-Xloggc:\"c:\\program files\\gc.out\" -Dmx=1 " + NL,
				J2Utils.reviseGC("set JAVA_OPTIONS=-Xloggc:c:\\program files\\gc.out -Dmx=1", "sun", true));
		assertEquals("-verbosegc -Xverbosegclog:\"c:\\my logs\\gc.log\"" + NL,
				J2Utils.reviseGC("-verbosegc -Xverbosegclog:c:\\my logs\\gc.log", "IBM", true));
		String unix = "JAVA_OPTS=-Xloggc:/opt/my logs/gc.out" + NL;
		// With the flag false, a spaced path is returned unchanged, including its line separator.
		assertEquals(unix, J2Utils.reviseGC(unix, "sun", false));
	}

	@Test
	public void isContainGCSkipsCommentedOptions() {
		// A leading # makes the line a comment, so its -Xloggc option is not counted.
		assertFalse(J2Utils.isContainGC("#JAVA_OPTS=-Xloggc:/tmp/gc.log\nx=1\n", false, "sun"));
		assertTrue(J2Utils.isContainGC("JAVA_OPTS=-Xloggc:/tmp/gc.log\n", false, "sun"));
	}

	@Test
	public void ifix6RollbackRenamesUnlessTheBackedUpVersionHadFixpack1WithIfix5() {
		// In the ifix6 variant, an empty set gives false and ptf version 1 alone gives true.
		// Adding patch level 5 turns the result back to false.
		Properties version = new Properties();
		assertFalse(com.ibm.wsam.update.action.javaaction.custom.j2.ifix6.J2Utils.isRollbackChangingHashPropName(version));
		version.setProperty("probe.ptf.version", "1");
		assertTrue(com.ibm.wsam.update.action.javaaction.custom.j2.ifix6.J2Utils.isRollbackChangingHashPropName(version));
		version.setProperty("probe.patch.level", "5");
		assertFalse(com.ibm.wsam.update.action.javaaction.custom.j2.ifix6.J2Utils.isRollbackChangingHashPropName(version));
	}

	@Test
	public void rollbackRenamesForFixpack1WithoutAPatchLevel() {
		Properties version = new Properties();
		version.setProperty("probe.ptf.version", "1");
		// The package-level helper agrees with the ifix6 one for fixpack 1 with no patch level.
		assertTrue(J2Utils.isRollbackChangingHashPropName(version));
	}

	@Test
	public void replaceTextWebLogicKeepsTheLinesAfterABeginMarkerWithoutEnd() {
		Properties env = new Properties();
		env.setProperty(ScriptsUtils.WEBLOGIC_INST_NAME_KEY, "WL1");
		// A WL1 begin marker with no matching end marker leaves the script exactly as given, so
		// the lines after the marker are kept.
		String script = "echo start" + NL + "# WL1*************DC for Weblogic support--begin*************" + NL
				+ "FOO=1" + NL + "echo after" + NL;
		assertEquals(script, ScriptsUtils.replaceTextWebLogic(script, env));
	}

	@Test
	public void replaceTextWebLogicWritesEachOfTwoBlocksOnce() {
		Properties env = new Properties();
		env.setProperty(ScriptsUtils.WEBLOGIC_INST_NAME_KEY, "WL1");
		String block = "# WL1*************DC for Weblogic support--begin*************" + NL + "FOO=1" + NL
				+ "# WL1**********DC for Weblogic support--end *****************" + NL;
		// Two complete blocks in a row come back once each, neither merged nor duplicated.
		assertEquals(block + block, ScriptsUtils.replaceTextWebLogic(block + block, env));
	}
}
