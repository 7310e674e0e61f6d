/*
 * Stand-in for the logging toolkit's configuration store base (com.ibm.log.mgr.DataStoreSupport):
 * keeps the configuration entries by name.
 */
package com.ibm.log.mgr;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DataStoreSupport {
	private final Map<String, DataStoreConfig> configs = new LinkedHashMap<String, DataStoreConfig>();

	protected void addConfig(DataStoreConfig cfg) {
		configs.put(cfg.getName(), cfg);
	}

	public DataStoreConfig getConfig(String name) {
		return configs.get(name);
	}

	public abstract void saveConfig(boolean saveAll) throws Exception;
}
