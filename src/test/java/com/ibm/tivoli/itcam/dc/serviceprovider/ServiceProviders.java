package com.ibm.tivoli.itcam.dc.serviceprovider;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The four service providers registered with BcmBootstrap as the startup component initializer
 * does from the initAtStartup tags (once per JVM), for the callback tests. Outside a data
 * collector start BcmBootstrap has no provider table yet: it is given the empty one its
 * initialize() would make.
 */
public class ServiceProviders {

	private static boolean registered;

	public static synchronized void register() throws Exception {
		if (!registered) {
			BcmBootstrap bootstrap = BcmBootstrap.getBcmBootstrap();
			Field table = BcmBootstrap.class.getDeclaredField("serviceProviders");
			table.setAccessible(true);
			if (table.get(bootstrap) == null) {
				Field lock = BcmBootstrap.class.getDeclaredField("serviceProviderLock");
				lock.setAccessible(true);
				lock.set(bootstrap, new Lock("BcmBootstrap serviceProviderLock"));
				table.set(bootstrap, new HashMap());
			}
			bootstrap.registerServiceProvider(new CommandAgentServiceProvider());
			bootstrap.registerServiceProvider(new ProbeSystemServiceProvider());
			bootstrap.registerServiceProvider(new ProbeUtilsServiceProvider());
			bootstrap.registerServiceProvider(new ThreadManagerServiceProvider());
			registered = true;
		}
	}

	public static ICommandAgentServiceProvider commandAgent() {
		return (ICommandAgentServiceProvider) BcmBootstrap.getBcmBootstrap().obtainServiceProvider(ICommandAgentServiceProvider.class.getName());
	}
}
