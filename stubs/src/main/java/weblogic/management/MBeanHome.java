/*
 * Stand-in for the WebLogic admin server's MBean home (weblogic.management). The stand-in admin
 * server keeps its domain configuration in a properties file: "servers" lists the server names
 * (comma separated), "<server>.ServerStart.Arguments" holds each server's start arguments. Setting
 * the arguments writes the file back. "applications" lists the deployed applications
 * (comma separated), "<application>.Application.FullPath" the archive each was deployed from;
 * the deployer runtime adds to them.
 */
package weblogic.management;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.InvalidAttributeValueException;

import weblogic.management.configuration.ApplicationMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.configuration.ServerStartMBean;
import weblogic.management.deploy.DeploymentData;
import weblogic.management.runtime.DeployerRuntimeMBean;

public class MBeanHome {
	private final File domainFile;

	public MBeanHome(File domainFile) {
		this.domainFile = domainFile;
	}

	public Set getMBeansByType(String type) {
		Set result = new LinkedHashSet();
		// Only the Server and Application types are read here; any other type gives an empty set,
		// unlike WebLogic, whose MBean home also finds other configuration MBeans such as clusters
		// and machines.
		if ("Server".equals(type)) {
			StringTokenizer st = new StringTokenizer(load().getProperty("servers", ""), ",");
			while (st.hasMoreTokens()) {
				result.add(new Server(st.nextToken().trim()));
			}
		}
		if ("Application".equals(type)) {
			final Properties p = load();
			StringTokenizer st = new StringTokenizer(p.getProperty("applications", ""), ",");
			while (st.hasMoreTokens()) {
				final String name = st.nextToken().trim();
				result.add(new ApplicationMBean() {
					public String getName() {
						return name;
					}

					public String getFullPath() {
						return p.getProperty(name + ".Application.FullPath", "");
					}
				});
			}
		}
		return result;
	}

	/**
	 * The deployer of this admin server: it deploys an existing archive to servers of the domain.
	 */
	public DeployerRuntimeMBean getDeployerRuntime() {
		return new DeployerRuntimeMBean() {
			// The stagingMode and id arguments are ignored here, and the archive is only recorded
			// in the domain file; WebLogic's deployer stages and activates the archive on the
			// target servers.
			public void deploy(String source, String name, String stagingMode, DeploymentData info, String id) throws ManagementException {
				Properties p = load();
				if (!new File(source).isFile()) {
					throw new ManagementException("No archive " + source);
				}
				List servers = Arrays.asList(p.getProperty("servers", "").split("\\s*,\\s*"));
				for (Iterator it = info.getTargets().iterator(); it.hasNext();) {
					Object target = it.next();
					if (!servers.contains(target)) {
						throw new ManagementException("No server " + target + " in the domain");
					}
				}
				String apps = p.getProperty("applications", "");
				if (!Arrays.asList(apps.split("\\s*,\\s*")).contains(name)) {
					p.setProperty("applications", apps.length() == 0 ? name : apps + "," + name);
				}
				p.setProperty(name + ".Application.FullPath", source);
				try {
					store(p);
				} catch (IOException e) {
					throw new ManagementException("Cannot write the domain " + domainFile + ": " + e);
				}
			}
		};
	}

	private void store(Properties p) throws IOException {
		OutputStream out = new FileOutputStream(domainFile);
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}

	private Properties load() {
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(domainFile);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the domain " + domainFile, e);
		}
		return p;
	}

	private class Server implements ServerMBean, ServerStartMBean {
		private final String name;

		Server(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public ServerStartMBean getServerStart() {
			return this;
		}

		public String getArguments() {
			return load().getProperty(name + ".ServerStart.Arguments");
		}

		public void setArguments(String arguments) throws InvalidAttributeValueException {
			Properties p = load();
			p.setProperty(name + ".ServerStart.Arguments", arguments);
			try {
				OutputStream out = new FileOutputStream(domainFile);
				try {
					p.store(out, null);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				throw new InvalidAttributeValueException("Cannot write the domain " + domainFile + ": " + e);
			}
		}
	}
}
