package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AspectManagerTest {

	@Test
	public void consumersGetDistinctBitsAndTransactionsComeFromTheirDefinition() {
		AspectManager manager = new AspectManager();
		manager.initialize(null);
		int first = manager.registerListener("first");
		assertEquals(1, Integer.bitCount(first));
		assertEquals(first << 1, manager.registerListener("second"));
		assertEquals(first << 2, manager.registerListener("third", null));

		IArmTranDefinition definition = manager.createArmTransactionDefinition("SERVLET", "ServletMethod", (short) 7,
			new String[0], new String[0], new String[] {"ClassName", "MethodName"});
		AspectManagerBoot boot = AspectManagerBoot.getInstance();
		assertSame(definition, boot.getArmTransactionDefinition("SERVLET", "ServletMethod"));
		assertNull(boot.getArmTransactionDefinition("SERVLET", "Other"));
		IArmTranWrapper tran = boot.getTransaction("SERVLET", "ServletMethod", new String[] {"a.B", "run"});
		assertEquals(7, tran.getTranId());
		assertNull(boot.getTransaction("EJB", "ServletMethod", null));
	}

	@Test
	public void aFamilyAndNameDefinedTwiceCountOneSequence() {
		AspectManager manager = new AspectManager();
		manager.initialize(null);
		IArmTranDefinition std = manager.createArmTransactionDefinition("WASPORTAL", "PORTLETACTIONSTD", (short) 1, null, null,
			new String[] {"CLASSNAME"});
		IArmTranDefinition wps6 = manager.createArmTransactionDefinition("WASPORTAL", "PORTLETACTIONSTD", (short) 1, null, null,
			new String[] {"CLASSNAME", "METHODNAME"});
		IArmTranDefinition legacy = manager.createArmTransactionDefinition("WASPORTAL", "PORTLETACTIONLEGACY", (short) 1, null, null, null);
		assertEquals("WASPORTAL.PORTLETACTIONSTD.1", std.getTransaction(null).getCorrelator());
		assertEquals("WASPORTAL.PORTLETACTIONSTD.2", wps6.getTransaction(null).getCorrelator());
		assertEquals("WASPORTAL.PORTLETACTIONSTD.3", std.getTransaction(null).getCorrelator());
		assertEquals("WASPORTAL.PORTLETACTIONLEGACY.1", legacy.getTransaction(null).getCorrelator());
		wps6.getTransaction(null).setContextValue(1, "processPortletAction"); // the second definition keeps its own context names
	}
}
