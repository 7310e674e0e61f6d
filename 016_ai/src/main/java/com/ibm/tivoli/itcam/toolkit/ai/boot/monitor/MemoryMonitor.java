/*
 * Keeps the used heap under a limit fixed once by initialize from the config data. A daemon timer
 * and okToSave both compare the used heap, total minus free memory, with that limit; when it is
 * exceeded they call reduceModules at medium severity, and notifyMemoryShortage calls it at high
 * severity. Registered modules live in one list whose monitor guards every change. reduceModules
 * copies that list, so module callbacks run without the lock held.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.monitor;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DefaultStartupService;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The memory monitor, started as a startup component and registered under the name of
 * IMemoryMonitor. It watches the used heap against a limit (MAXHEAP bytes, else MAXHEAPPERCENT
 * of the maximum heap): above the limit okToSave refuses new data and, when TAKEACTION is on,
 * the registered modules are asked to reduce the memory they use. The init parameters are
 * IMemoryMonitorConfigData objects.
 */
public class MemoryMonitor extends DefaultStartupService implements IMemoryMonitor {

	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.boot.monitor.MemoryMonitor";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

	private boolean enabled = true;
	private boolean takeAction = true;
	/**
	 * Starts as the JVM maximum heap; initialize turns it into the real limit, either MAXHEAP or
	 * this value scaled by maxHeapPercent.
	 */
	private long maxHeap = Runtime.getRuntime().maxMemory();
	private int maxHeapPercent = 90;
	private long measureFrequency = 60000L;
	private List modules = new ArrayList();
	private Timer timer;

	public String getServiceProviderName() {
		return IMemoryMonitor.class.getName();
	}

	public boolean isServiceProviderEnabled() {
		return enabled;
	}

	public void initialize(Object[] initParms) {
		// -1 means MAXHEAP was not given; any value of zero or below also falls back to the
		// percentage rule.
		long configuredMaxHeap = -1;
		for (int i = 0; initParms != null && i < initParms.length; i++) {
			if (!(initParms[i] instanceof IMemoryMonitorConfigData)) {
				continue;
			}
			IMemoryMonitorConfigData data = (IMemoryMonitorConfigData) initParms[i];
			// Keys not matched below are ignored. A non-numeric value for a numeric key throws
			// NumberFormatException out of initialize before the limit and timer are set.
			String value = data.getValue().trim();
			switch (data.getKey()) {
				case IMemoryMonitorConfigData.ENABLED :
					enabled = Boolean.valueOf(value).booleanValue();
					break;
				case IMemoryMonitorConfigData.TAKEACTION :
					takeAction = Boolean.valueOf(value).booleanValue();
					break;
				case IMemoryMonitorConfigData.MAXHEAP :
					configuredMaxHeap = Long.parseLong(value);
					break;
				case IMemoryMonitorConfigData.MAXHEAPPERCENT :
					maxHeapPercent = Integer.parseInt(value);
					break;
				case IMemoryMonitorConfigData.MEASUREFREQUENCY :
					measureFrequency = Long.parseLong(value);
					break;
			}
		}
		// Multiplies before dividing so small percentages keep precision: a 1,000,000,000 byte
		// maximum at 90 percent gives 900,000,000.
		maxHeap = (configuredMaxHeap > 0) ? configuredMaxHeap : maxHeap * maxHeapPercent / 100;
		if (traceLogger.isLogging(LogLevel.INFO)) {
			traceLogger.log(LogLevel.INFO, this, "initialize(Object[] initParms)", "Memory monitor enabled=" + enabled
				+ " takeAction=" + takeAction + " heap limit=" + maxHeap + " measureFrequency=" + measureFrequency);
		}
		// A zero or negative frequency turns off the periodic check. The daemon timer does not
		// keep the JVM alive, and its first check runs one period after start.
		if (enabled && measureFrequency > 0) {
			timer = new Timer("MemoryMonitor", true);
			timer.schedule(new TimerTask() {
				public void run() {
					if (getUsedHeap() > maxHeap) {
						reduceModules(IMemoryModule.SEVERITY_MEDIUM);
					}
				}
			}, measureFrequency, measureFrequency);
		}
	}

	public void registerModule(IMemoryModule module) {
		// Only the duplicate check and the add need the lock; the module's own start-up calls
		// below run outside it.
		synchronized (modules) {
			if (modules.contains(module)) {
				return;
			}
			modules.add(module);
		}
		// On a disabled monitor the module is still recorded but never initialized or started.
		if (enabled && module.initialize()) {
			module.setCollectionLevel(IMemoryModule.SEVERITY_LOW);
			module.startCollection();
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.log(LogLevel.DEBUG_MIN, this, "registerModule(IMemoryModule module)", "Registered module " + module.getName());
		}
	}

	public boolean okToSave(int priority, long bytesToSave, IMemoryModule module) {
		if (!enabled) {
			return true;
		}
		// With a 900 MB limit, 850 MB used and 100 MB asked for, 950 MB is over the limit, so the
		// save is refused and the modules are asked to shrink.
		boolean bReturn = getUsedHeap() + bytesToSave <= maxHeap;
		if (!bReturn) {
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger.log(LogLevel.DEBUG_MIN, this, "okToSave(int priority, long bytesToSave, IMemoryModule module)",
					"Heap limit " + maxHeap + " reached, refused " + bytesToSave + " bytes of priority " + priority
					+ " for " + (module == null ? null : module.getName()));
			}
			reduceModules(IMemoryModule.SEVERITY_MEDIUM);
		}
		return bReturn;
	}

	public void notifyMemoryShortage() {
		if (traceLogger.isLogging(LogLevel.WARN)) {
			traceLogger.log(LogLevel.WARN, this, "notifyMemoryShortage()", "Memory shortage reported");
		}
		if (enabled) {
			reduceModules(IMemoryModule.SEVERITY_HIGH);
		}
	}

	private static long getUsedHeap() {
		Runtime rt = Runtime.getRuntime();
		return rt.totalMemory() - rt.freeMemory();
	}

	private void reduceModules(int severity) {
		if (!takeAction) {
			return;
		}
		Object[] all;
		// Snapshot under the lock so registerModule is not blocked while modules reduce their
		// memory.
		synchronized (modules) {
			all = modules.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			IMemoryModule module = (IMemoryModule) all[i];
			// A failure in one module is logged and does not keep the rest from being asked.
			try {
				if (module.isActive()) {
					module.reduceMemoryUsed(severity);
				}
			} catch (Throwable t) {
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger.exception(LogLevel.ERROR, this, "reduceModules(int severity)", t);
				}
			}
		}
	}
}
