/*
 * Tests AspectManager together with the AspectManagerBoot singleton that all tests share. Listener
 * registration hands out one new bit per consumer. ARM transaction definitions are found by family
 * and name, and definitions sharing a family and name count one correlator sequence. The deferred
 * class binder keeps its queue when a recipient throws. Each test builds its own AspectManager and
 * calls initialize(null) before using it.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.BcmAnchor;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.TimerTask;

import org.junit.Test;

public class AspectManagerTest {

	@Test
	public void consumersGetDistinctBitsAndTransactionsComeFromTheirDefinition() {
		AspectManager manager = new AspectManager();
		manager.initialize(null);
		// The first consumer gets a single bit, and each later registration shifts it left by one;
		// the two-argument overload continues the same sequence.
		int first = manager.registerListener("first");
		assertEquals(1, Integer.bitCount(first));
		assertEquals(first << 1, manager.registerListener("second"));
		assertEquals(first << 2, manager.registerListener("third", null));

		// The short becomes the transaction id, and the last array names the context values in the
		// order getTransaction expects them.
		IArmTranDefinition definition = manager.createArmTransactionDefinition("SERVLET", "ServletMethod", (short) 7,
			new String[0], new String[0], new String[] {"ClassName", "MethodName"});
		AspectManagerBoot boot = AspectManagerBoot.getInstance();
		assertSame(definition, boot.getArmTransactionDefinition("SERVLET", "ServletMethod"));
		assertNull(boot.getArmTransactionDefinition("SERVLET", "Other"));
		IArmTranWrapper tran = boot.getTransaction("SERVLET", "ServletMethod", new String[] {"a.B", "run"});
		assertEquals(7, tran.getTranId());
		// An unknown family yields null instead of a transaction.
		assertNull(boot.getTransaction("EJB", "ServletMethod", null));
	}

	@Test
	public void aFamilyAndNameDefinedTwiceCountOneSequence() {
		AspectManager manager = new AspectManager();
		manager.initialize(null);
		// std and wps6 share one counter while legacy has its own, so the correlators run std 1,
		// wps6 2, std 3, then legacy 1.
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

	@Test
	public void aRecipientThatThrowsLeavesThePendingClassesQueued() throws Exception {
		// Initialises the bootstrap singleton and fills its private static anchor field by
		// reflection before the binder is used.
		BcmBootstrap.getBcmBootstrap();
		Field anchor = BcmBootstrap.class.getDeclaredField("bcmAnchorObject");
		anchor.setAccessible(true);
		anchor.set(null, BcmAnchor.getBcmAnchor());
		DeferredInstrumentedClassBinder binder = DeferredInstrumentedClassBinder.getInstance();
		// Every call on this recipient throws.
		DeferredInstrumentedClassBinder.INotifyRecipient failing = (DeferredInstrumentedClassBinder.INotifyRecipient) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class[] {DeferredInstrumentedClassBinder.INotifyRecipient.class}, (p, m, a) -> {
				throw new IllegalStateException("recipient failed");
			});
		// Two entries are queued: one for this test class, which is already loaded, and one for a
		// class that is not.
		binder.monitorForClassLoad(new AspectManager.InstrumentedApplicationClass(1, getClass().getName(), null), getClass().getClassLoader(), failing);
		binder.monitorForClassLoad(new AspectManager.InstrumentedApplicationClass(2, "example.NotLoadedYet", null), getClass().getClassLoader(), failing);
		// one polling run, as the timer would make it
		Constructor task = Class.forName(DeferredInstrumentedClassBinder.class.getName() + "$BackgroundMonitorTask")
			.getDeclaredConstructor(DeferredInstrumentedClassBinder.class);
		task.setAccessible(true);
		((TimerTask) task.newInstance(binder)).run();
		// The throw leaves the loaded class's entry in place, so both entries are still queued.
		assertEquals(2, binder.classLoadsToMonitor.size());
	}
}
