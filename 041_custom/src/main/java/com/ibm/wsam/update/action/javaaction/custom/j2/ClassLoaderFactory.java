package com.ibm.wsam.update.action.javaaction.custom.j2;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ClassLoaderFactory implements
		com.ibm.wsam.update.action.javaaction.api.ClassLoaderFactory {
	private static Logger logger = Logger.get(ClassLoaderFactory.class);
	private List serverConfigures = new ArrayList();

	public List updateClassPath(List classPath, String productionDir) {

		// Server entries are read once per factory; an empty result is re-read on each call.
		if (serverConfigures.size() == 0)
			initServers(productionDir);

		File webLogicJar = null;
		for (int j = 0; j < serverConfigures.size(); j++) {
			Properties env = (Properties) serverConfigures.get(j);

			// Entries from empty files are skipped here; files that could not be read are not listed.
			if (env.size() > 0) {
				String type = env.getProperty("SERVER_TYPE");
				if ("wls".equalsIgnoreCase(type)) {
					String serverVersion = env.getProperty("SERVER_VERSION");
					String managed = env.getProperty("WL_MANAGED");

					// Version matching is a substring test, so any version text containing "9"
					// matches here, including ones that also contain "8".
					if (serverVersion != null && serverVersion.indexOf("9") != -1
							&& isManaged(env) && !isAdminWithSameDC(env)) {
						String serverHome = env.getProperty("SERVER_HOME");
						File serverHomeDir = new File(serverHome);

						if (serverHomeDir.exists()) {
							// A 9.x home without the jar keeps the jar found before.
							File jar = new File(serverHomeDir, "server" + File.separator
									+ "lib" + File.separator + "weblogic.jar");
							if (jar.exists())
								webLogicJar = jar;
						}
					} else if ((webLogicJar == null) && serverVersion != null && serverVersion.indexOf("8") != -1 && isManaged(env) && !isAdminWithSameDC(env)) {
						String serverHome = env.getProperty("SERVER_HOME");
						File serverHomeDir = new File(serverHome);

						if (serverHomeDir.exists()) {
							webLogicJar = new File(serverHomeDir, "server" + File.separator
									+ "lib" + File.separator + "weblogic.jar");
							if (!webLogicJar.exists())
								webLogicJar = null;
						}
					}
				}
			}

		}

		// Runs once after all entries are read, so only the chosen jar is added.
		if ((webLogicJar != null) && (webLogicJar.exists()))
			try {
				classPath.add(webLogicJar.toURL());
			} catch (MalformedURLException e) {

			}

		return classPath;
	}

	/**
	 * Initialize the J2 servers configuration information.
	 * 
	 * @param productionDir
	 *            The product directory; each configured server's properties
	 *            file is read and added as a property set in the list.
	 */
	private void initServers(String productionDir) {
		File dcHome = new File(productionDir);
		if (!dcHome.exists())
			return;
		// Each subdirectory of this folder is taken as one configured server, and every file
		// inside it as one property set.
		File configuredDir = new File(dcHome, "installer/_uninst/configured");
		if (configuredDir.exists()) {
			File[] configuredServers = configuredDir.listFiles();
			if (configuredServers != null) {
				for (int i = 0; i < configuredServers.length; i++) {
					File[] configuredProperties = configuredServers[i]
							.listFiles();
					if (configuredProperties != null)
						for (int j = 0; j < configuredProperties.length; j++) {
							Properties env = new Properties();

							try {
								J2Utils.readProperties(env,
										configuredProperties[j]);
								serverConfigures.add(env);
							} catch (UpdateException e) {
								logger.info("can not read " + configuredProperties[j] + ": " + e.getMessage());
							}
						}
				}
			}
		}
	}

	/**
	 * Identify managed weblogic server
	 * 
	 * @param env
	 *            The WL_SERVER_CONF
	 * @return false only if the admin and instance ports match and the admin
	 *         and instance host names are equal or resolve to the same address;
	 *         true otherwise.
	 */
	private boolean isManaged(Properties env) {
		boolean is = false;

		String adminHost = env.getProperty("WLHOST");
		String instHost = env.getProperty("INST_WLHOST");
		String adminPort = env.getProperty("WLPORT");
		String instPort = env.getProperty("INST_WLPORT");
		if ((adminPort == null) || (instPort == null)
				|| (!(adminPort.trim().equalsIgnoreCase(instPort.trim()))))
			is = false;
		else if ((adminHost == null) || (instHost == null))
			is = false;
		else if (adminHost.trim().equalsIgnoreCase(instHost.trim())) {
			is = true;
		} else {
			try {
				String adminadd = InetAddress.getByName(adminHost).getHostAddress();
				String instadd = InetAddress.getByName(instHost).getHostAddress();

				if (adminadd.equalsIgnoreCase(instadd))
					is = true;
			} catch (Exception e) {
			}
		}

		// The result is inverted: "is" is true only when the ports match and the hosts share a
		// name or resolve to the same address, so that case returns false and every other case,
		// including missing values or a lookup failure, returns true.
		return !is;
	}

	private boolean isAdminWithSameDC(Properties env) {
		boolean is = false;
		String adminHost = env.getProperty("WLHOST");

		String instHost = env.getProperty("INST_WLHOST");
		String domainName = env.getProperty("WL_DOMAIN");
		String serverHome = env.getProperty("SERVER_HOME");

		// Only entries whose admin and instance hosts share a name are compared; a null instance
		// host ends the check with false.
		if ((adminHost == null) || (!(adminHost.equalsIgnoreCase(instHost))))
			return is;

		for (int i = 0; i < serverConfigures.size(); i++) {
			Properties temp = (Properties) serverConfigures.get(i);

			// The entry itself and any entry reported as managed are not counted as a matching
			// admin.
			if (temp.equals(env) || isManaged(temp))
				continue;
			String tempHost = temp.getProperty("INST_WLHOST");
			String tempDomain = temp.getProperty("WL_DOMAIN");

			String tempServerHome = temp.getProperty("SERVER_HOME");
			if ((serverHome == null) || (tempServerHome == null))
				continue;
			File serverHomeDir = new File(serverHome);
			File tempServerHomeDir = new File(tempServerHome);
			// A match needs the same server home, the same host as this admin host, and a
			// non-null, case-insensitively equal domain.
			if (serverHomeDir.equals(tempServerHomeDir))
				is = (adminHost.equalsIgnoreCase(tempHost))
						&& (domainName != null)
						&& (domainName.equalsIgnoreCase(tempDomain));

			if (is)
				return is;

		}

		return is;
	}

	public ClassLoader getClassLoader(List classPath,
			ActionContext actionContextr) {
		String productionDir = actionContextr.getUpdateContext()
				.getProductDir();
		// The returned list is the same object passed in, so the caller's list also gains the
		// weblogic.jar URL.
		classPath = updateClassPath(classPath, productionDir);

		if (classPath.size() == 0)
			return getClass().getClassLoader();
		else {
			URL[] urls = new URL[classPath.size()];
			urls = (URL[]) classPath.toArray(urls);

			// The parent is the installer's loader (the loader of the action API), whether this
			// factory comes from the action's jar or from the installer itself.
			ClassLoader cl = new URLClassLoader(urls, ActionContext.class
					.getClassLoader());
			return cl;
		}
	}

}
