/*
 * Stand-in for WebSphere's WebContainer (com.ibm.ws.webcontainer.WebContainer): its configuration
 * is read from the server configuration (the ThreadPool named "WebContainer" of the config
 * service, and the Server config object of this process); getConfiguration gives null when there
 * is no such thread pool.
 */
package com.ibm.ws.webcontainer;

import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;

import javax.management.ObjectName;

public class WebContainer {
	private static final WebContainer instance = new WebContainer();

	public static WebContainer getWebContainer() {
		return instance;
	}

	public Configuration getConfiguration() {
		try {
			ConfigService cs = ConfigServiceFactory.getConfigService();
			Session session = new Session();
			ObjectName[] pools = cs.resolve(session, "ThreadPool=WebContainer");
			if (pools.length == 0) {
				return null;
			}
			Object max = cs.getAttribute(session, pools[0], "maximumSize");
			ObjectName[] servers = cs.resolve(session, "Server=" + AdminServiceFactory.getAdminService().getProcessName());
			return new Configuration(new ThreadPool(max == null ? 0 : ((Integer) max).intValue()), servers.length == 0 ? null : servers[0]);
		} catch (Exception e) {
			return null;
		}
	}

	public static class Configuration {
		private final ThreadPool threadPool;
		private final ObjectName server;

		Configuration(ThreadPool threadPool, ObjectName server) {
			this.threadPool = threadPool;
			this.server = server;
		}

		public ObjectName getServer() {
			return server;
		}

		public ThreadPool getThreadPool() {
			return threadPool;
		}
	}

	public static class ThreadPool {
		private final int maximumSize;

		ThreadPool(int maximumSize) {
			this.maximumSize = maximumSize;
		}

		public int getValueMaximumSize() {
			return maximumSize;
		}
	}
}
