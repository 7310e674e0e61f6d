/*
 * Stand-in for WebSphere's ConfigServiceFactory
 * (com.ibm.websphere.management.configservice.ConfigServiceFactory): the config service of this
 * server, reading the configuration documents under <user.install.root>/config.
 */
package com.ibm.websphere.management.configservice;

import java.io.File;

public class ConfigServiceFactory {
	private static ConfigService service;

	public static synchronized ConfigService getConfigService() {
		if (service == null) {
			service = new DocumentConfigService(new File(System.getProperty("user.install.root", "."), "config"));
		}
		return service;
	}
}
