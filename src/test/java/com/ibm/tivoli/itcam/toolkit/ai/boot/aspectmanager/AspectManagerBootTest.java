/*
 * Registers a recording aspect under a family in the AspectManagerBoot singleton and checks how
 * enableForFamily combines consumer bits. Edge bits gather in the low 16 bits of the family's
 * enabled field and nested bits in the high half. The aspect receives both masks and is enabled
 * only while some bit is set.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AspectManagerBootTest {

	/**
	 * Records only the enable state and the two masks; the other callbacks are irrelevant to this
	 * test and do nothing.
	 */
	static class RecordingAspect implements IAspect {
		boolean enabled;
		int edge;
		int nested;

		public void enable(boolean enable) {
			enabled = enable;
		}

		public void setInterestedPartiesString(int edgeInterestedPartiesString, int nestedInterestedPartiesString) {
			edge = edgeInterestedPartiesString;
			nested = nestedInterestedPartiesString;
		}

		public void setBlockedConsumers(int[] blockedConsumerInterestedPartyStrings) {
		}

		public void setIAspectHelpers(IAspectHelper[] aspectHelpers) {
		}

		public void registerTurboListener(ITurboAspectEventListener listener) {
		}

		public void deregisterTurboListener(ITurboAspectEventListener listener) {
		}
	}

	@Test
	public void consumerBitsOfAFamilyReachItsAspectsAndItsEnabledField() {
		AspectManagerBoot boot = AspectManagerBoot.getInstance();
		RecordingAspect aspect = new RecordingAspect();
		boot.registerNewAspect("TestFamily", aspect);
		int id = boot.getIdForFamily("TestFamily");
		assertFalse(aspect.enabled);

		// Bit 4 with EDGE sets only the edge mask, and bit 8 with BOTH sets both masks. That gives
		// edge 4|8 = 12, nested 8, and the field 12 | (8 << 16) = 524300.
		boot.enableForFamily(true, "TestFamily", 4, IAspectManagerBoot.INTERESTED_TRAN_TYPE_EDGE);
		boot.enableForFamily(true, "TestFamily", 8, IAspectManagerBoot.INTERESTED_TRAN_TYPE_BOTH);
		assertEquals(12, aspect.edge);
		assertEquals(8, aspect.nested);
		assertEquals(12 | (8 << 16), AspectManagerBoot.aspectFamilyEnabledFields[id]);
		assertTrue(aspect.enabled);

		// The three-argument form removes a bit from both halves; only after both bits are gone
		// does the field return to 0 and the aspect get disabled.
		boot.enableForFamily(false, "TestFamily", 4);
		boot.enableForFamily(false, "TestFamily", 8);
		assertEquals(0, AspectManagerBoot.aspectFamilyEnabledFields[id]);
		assertFalse(aspect.enabled);
	}
}
