/*
 * Stand-in for the logging toolkit's configuration entry (com.ibm.log.mgr.DataStoreConfig):
 * the properties of one named logger, handler or formatter.
 */
package com.ibm.log.mgr;

import java.util.Properties;

public class DataStoreConfig extends Properties {
	private boolean loadedFromDataStore;

	public String getName() {
		return getProperty("name");
	}

	public void setLoadedFromDataStore(boolean loaded) {
		this.loadedFromDataStore = loaded;
	}

	public boolean isLoadedFromDataStore() {
		return loadedFromDataStore;
	}
}
