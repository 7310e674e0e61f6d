/*
 * Tests FileCleaner, which is given a list of regular expressions and removes from a line list
 * each line that an expression matches in full.
 */
package com.ibm.wsam.update.action.javaaction.custom.appendproperties;

import static org.junit.Assert.assertEquals;

import com.installshield.util.rex.RegExprSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class FileCleanerTest {
	@Test
	public void removesWholeLinesMatchedByAnEntry() throws Exception {
		ArrayList lines = new ArrayList(Arrays.asList(new String[] {
				"am.a=1", "dc.trace=on", "dc.trace.level=3", "", "keep=dc.trace=on" }));
		new FileCleaner(new ArrayList(Arrays.asList(new String[] { "dc\\.trace=.*", "am\\.a=1", "" }))).clean(lines);
		assertEquals(Arrays.asList(new String[] { "dc.trace.level=3", "", "keep=dc.trace=on" }), lines);
	}

	@Test(expected = RegExprSyntaxException.class)
	public void badEntryIsASyntaxError() throws Exception {
		// An unbalanced bracket raises RegExprSyntaxException from this statement, even though the
		// line list is empty.
		new FileCleaner(new ArrayList(Arrays.asList(new String[] { "a[" }))).clean(new ArrayList());
	}
}
