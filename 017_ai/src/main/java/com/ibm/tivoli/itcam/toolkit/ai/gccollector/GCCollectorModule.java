/*
 * Acts as the GC collector's single memory module. On first use it is created and registered with
 * the memory monitor. It holds the objects whose memory is counted and the objects that can
 * shrink, in two lists guarded by the instance lock. getMemoryData sums the counted objects at
 * call time, and both reduceMemoryUsed variants pass one percentage to every reducable.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryData;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryModule;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryMonitor;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IReducable;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * The GC collector's module of the memory monitor: it counts the memory of the registered
 * collectors and asks them to reduce it when memory runs short.
 */
public class GCCollectorModule implements IMemoryModule
{
	private static GCCollectorModule instance;

	private final ArrayList counted = new ArrayList();
	private final ArrayList reducables = new ArrayList();
	private boolean active;
	private int level;

	/**
	 * Registration runs under the class lock, and the monitor then calls initialize,
	 * setCollectionLevel and startCollection on the new instance. Without a bootstrap or monitor
	 * service, the instance works but is never asked to reduce.
	 */
	public static synchronized GCCollectorModule getInstance()
	{
		if (instance == null) {
			instance = new GCCollectorModule();
			BcmBootstrap bcmBootstrap = BcmBootstrap.getBcmBootstrap();
			IMemoryMonitor monitor = (bcmBootstrap == null) ? null
					: (IMemoryMonitor) bcmBootstrap.obtainServiceProvider(IMemoryMonitor.class.getName());
			if (monitor != null) {
				monitor.registerModule(instance);
			}
		}
		return instance;
	}

	/**
	 * The same object can be added twice; each unregister removes one occurrence.
	 */
	public synchronized void register(IMemoryCounted c)
	{
		counted.add(c);
	}

	public synchronized void unregister(IMemoryCounted c)
	{
		counted.remove(c);
	}

	public synchronized void register(IReducable r)
	{
		reducables.add(r);
	}

	public synchronized void unregister(IReducable r)
	{
		reducables.remove(r);
	}

	public String getName()
	{
		return "GCCollector";
	}

	public boolean initialize()
	{
		return true;
	}

	public boolean startCollection()
	{
		active = true;
		return true;
	}

	public boolean isActive()
	{
		return active;
	}

	public boolean stopCollection()
	{
		active = false;
		return true;
	}

	public boolean setCollectionLevel(int level)
	{
		this.level = level;
		return true;
	}

	public int getCollectionLevel()
	{
		return level;
	}

	public synchronized IMemoryData getMemoryData()
	{
		// The counter is filled once here, with the current level as severity; later changes to
		// the counted list do not affect the returned data.
		final MemoryCounter counter = new MemoryCounter();
		counter.setSeverity(level);
		for (Iterator i = counted.iterator(); i.hasNext();) {
			counter.add((IMemoryCounted) i.next());
		}
		return new IMemoryData() {
			public int getNumberOfObjects()
			{
				return counter.getNumberOfObjects();
			}

			public int getNumberOfObjects(int percentage)
			{
				// Integer arithmetic truncates: 250 objects at 40 percent gives 100, and 3 at 50
				// percent gives 1.
				return counter.getNumberOfObjects() * percentage / 100;
			}

			public long getTotalBytesConsumed()
			{
				return counter.getTotalBytesConsumed();
			}

			public long getTotalBytesConsumed(int percentage)
			{
				return counter.getTotalBytesConsumed() * percentage / 100;
			}

			public Properties getAdditionalData()
			{
				return null;
			}
		};
	}

	public synchronized boolean reduceMemoryUsed(int percent)
	{
		// Each reducable runs while this module's lock is held, so register and unregister wait
		// until all are done.
		for (Iterator i = reducables.iterator(); i.hasNext();) {
			((IReducable) i.next()).reduceMemoryUsed(percent);
		}
		// Returns false only when nothing was registered to reduce.
		return !reducables.isEmpty();
	}

	public boolean reduceMemoryUsed(int maximumModuleCount, int totalMemoryReduction)
	{
		// maximumModuleCount is ignored; the total reduction is passed on as the percentage.
		return reduceMemoryUsed(totalMemoryReduction);
	}
}
