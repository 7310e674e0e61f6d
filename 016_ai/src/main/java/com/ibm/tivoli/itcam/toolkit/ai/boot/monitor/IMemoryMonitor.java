package com.ibm.tivoli.itcam.toolkit.ai.boot.monitor;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.IServiceProvider;

/**
 * The memory monitor service, registered with BcmBootstrap under the name of this interface.
 * Modules register with it, ask it before saving data, and report memory shortages to it.
 */
public interface IMemoryMonitor extends IServiceProvider {

	/**
	 * Adds a module whose memory use is watched and that is asked to reduce its memory use when
	 * the heap runs short.
	 */
	public void registerModule(IMemoryModule module);

	/**
	 * Returns whether the module may keep another bytesToSave bytes. The priority runs from 1 (a
	 * cache that can do without the data) to 3 (data the module needs).
	 */
	public boolean okToSave(int priority, long bytesToSave, IMemoryModule module);

	/**
	 * Reports that an allocation failed.
	 */
	public void notifyMemoryShortage();
}
