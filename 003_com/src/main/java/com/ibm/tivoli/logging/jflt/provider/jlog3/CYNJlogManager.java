package com.ibm.tivoli.logging.jflt.provider.jlog3;

import com.ibm.tivoli.logging.jflt.IExtendedLogManager;
import com.tivoli.jflt.LogManager;

/**
 * The JFLT log manager of the CYN product on the jlog provider. Its jlog
 * manager is configured by the {@link LastResortCYNDataStore}: loggers without
 * a message catalog are trace loggers ("CYN.trc"), the others message loggers
 * ("CYN.msg").
 */
public class CYNJlogManager extends LogManager implements IExtendedLogManager {
	private final com.ibm.log.mgr.LogManager jlogManager = new com.ibm.log.mgr.LogManager(new LastResortCYNDataStore());

	public Object getLogManagerImpl() {
		return jlogManager;
	}

	public Object createLogger(String organization, String product, String name, String component, String msgCatalog) {
		return jlogManager.createLogger(product + (msgCatalog == null ? ".trc" : ".msg"), name, msgCatalog);
	}
}
