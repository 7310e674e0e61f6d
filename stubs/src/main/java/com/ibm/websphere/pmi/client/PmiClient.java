/*
 * Stand-in for WebSphere's PmiClient (com.ibm.websphere.pmi.client.PmiClient): the helpers the
 * callers use, finding a module config by name and giving the text of a message key (the
 * stand-in has no message catalog: the key is the text).
 */
package com.ibm.websphere.pmi.client;

import com.ibm.websphere.pmi.PmiModuleConfig;

public class PmiClient {
	public static PmiModuleConfig findConfig(PmiModuleConfig[] configs, String name) {
		if (configs == null || name == null) {
			return null;
		}
		for (int i = 0; i < configs.length; i++) {
			if (configs[i] != null && name.equals(configs[i].getUID())) {
				return configs[i];
			}
		}
		return null;
	}

	public static String getNLSValue(String key) {
		return key;
	}
}
