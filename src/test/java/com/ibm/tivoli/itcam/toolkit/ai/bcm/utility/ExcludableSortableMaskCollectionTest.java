/*
 * A mask list separated by commas or semicolons is decided by its most specific match.
 * "com.x.internal.Api" overrides the exclusion "!com.x.internal.*", which in turn overrides
 * "com.x.*". Names that match no mask, and any name checked against an empty collection, are not
 * accepted.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExcludableSortableMaskCollectionTest {

	@Test
	public void mostSpecificMaskDecidesAndUnmatchedNamesAreNotAccepted() {
		ExcludableSortableMaskCollection masks = new ExcludableSortableMaskCollection();
		masks.addMasks("com.x.*, !com.x.internal.*;com.x.internal.Api");
		assertTrue(masks.findMatchingMask("com.x.Service", false));
		assertFalse(masks.findMatchingMask("com.x.internal.Impl", false));
		assertTrue(masks.findMatchingMask("com.x.internal.Api", false));
		assertFalse(masks.findMatchingMask("org.y.Other", false));
		assertFalse(new ExcludableSortableMaskCollection().findMatchingMask("com.x.Service", false));
	}
}
