package com.welnomex.probe.heap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryData;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryMonitor;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IReducable;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryMonitor;

import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class HeapModuleTest {

	/**
	 * The heap module registers with the memory monitor service provider, which starts its
	 * collection; its memory data counts the registered consumers, and a memory shortage reported
	 * to the monitor reaches the module's reducible holders.
	 */
	@Test
	public void registersWithTheMemoryMonitor() throws Exception {
		BcmBootstrap bootstrap = BcmBootstrap.getBcmBootstrap();
		// no data collector home here: the bootstrap gets the service registry its start would make
		Field lock = BcmBootstrap.class.getDeclaredField("serviceProviderLock");
		Field providers = BcmBootstrap.class.getDeclaredField("serviceProviders");
		lock.setAccessible(true);
		providers.setAccessible(true);
		if (providers.get(bootstrap) == null) {
			lock.set(bootstrap, new Lock("test serviceProviderLock"));
			providers.set(bootstrap, new HashMap());
		}
		IMemoryMonitor monitor = (IMemoryMonitor) bootstrap.obtainServiceProvider(IMemoryMonitor.class.getName());
		if (monitor == null) {
			MemoryMonitor started = new MemoryMonitor();
			started.initialize(null);
			bootstrap.registerServiceProvider(started);
			monitor = started;
		}
		assertSame(monitor, bootstrap.obtainServiceProvider(IMemoryMonitor.class.getName()));

		HeapModule module = HeapModule.getInstance();
		assertTrue(module.isActive());
		module.register(new IMemoryCounted() {
			public void countMemoryUsed(MemoryCounter counter) {
				counter.add(3, 300L);
			}
		});
		IMemoryData data = module.getMemoryData();
		assertEquals(3, data.getNumberOfObjects());
		assertEquals(300L, data.getTotalBytesConsumed());

		final List reduced = new ArrayList();
		module.register(new IReducable() {
			public void reduceMemoryUsed(int upToPercentage) {
				reduced.add(Integer.valueOf(upToPercentage));
			}
		});
		monitor.notifyMemoryShortage();
		assertEquals(1, reduced.size());
	}

	/**
	 * The newest request whose masks match decides; %COLLECTIONS% and %ARRAYS% match by the kind
	 * of the class, and no match gives 0.
	 */
	@Test
	public void trackingTypeOfAClassComesFromTheNewestMatchingRequest() {
		HeapCollectionRequests requests = new HeapCollectionRequests();
		requests.add("java.util.*", (byte) 2);
		requests.add("java.util.Hash*", (byte) 3);
		requests.add("%COLLECTIONS%", (byte) 4);
		requests.add("%ARRAYS%", (byte) 5);
		assertEquals(5, requests.getTrackingTypeForClass(int[].class));
		assertEquals(4, requests.getTrackingTypeForClass(HashMap.class));
		assertEquals(3, requests.getTrackingTypeForClass("java.util.Hashtable"));
		assertEquals(2, requests.getTrackingTypeForClass(java.util.Date.class));
		assertEquals(0, requests.getTrackingTypeForClass(String.class));
	}
}
