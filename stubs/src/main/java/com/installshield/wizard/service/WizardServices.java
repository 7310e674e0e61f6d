/*
 * Stand-in for the installer framework's service registry (com.installshield.wizard.service):
 * hands out the platform implementation of a named service for the running system, made by
 * class name on first request and shared by the whole JVM, and finds the installer's resources
 * (e.g. "genericunixppk/gushellsupport.sh") on the class path.
 */
package com.installshield.wizard.service;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WizardServices {
	private static final String PLATFORM = "com.installshield.wizard.platform.";
	private static final String GENERIC_UNIX_FILE = PLATFORM + "genericunix.service.file.GenericUnixFileServiceImpl";
	private static final String GENERIC_UNIX_SYSTEM = PLATFORM + "genericunix.service.system.GenericUnixSystemUtilServiceImpl";
	private static final Map<String, Object> services = new HashMap<String, Object>();

	public Object getService(String name) throws ServiceException {
		synchronized (services) {
			Object service = services.get(name);
			if (service == null) {
				String impl = implementation(name, System.getProperty("os.name"));
				if (impl == null) {
					throw new ServiceException(1, "no implementation of service " + name + " on " + System.getProperty("os.name"));
				}
				try {
					service = Class.forName(impl).getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new ServiceException(1, "cannot make service " + name + " (" + impl + ")", e);
				}
				services.put(name, service);
			}
			return service;
		}
	}

	public URL getResource(String name) {
		return WizardServices.class.getResource("/" + name);
	}

	/**
	 * The class the framework loads for the service on the given system, or null.
	 */
	static String implementation(String name, String osName) {
		if (osName.startsWith("Mac OS X")) {
			return macOSX(name);
		}
		if (osName.equals("HP-UX")) {
			return name.equals("fileService") ? PLATFORM + "hpux.service.file.HpuxFileServiceImpl"
				: name.equals("systemUtilService") ? PLATFORM + "hpux.service.system.HpuxSystemUtilServiceImpl" : null;
		}
		if (osName.equals("SunOS") || osName.equals("Solaris")) {
			return name.equals("systemUtilService") ? PLATFORM + "solaris.SolarisSystemUtilServiceImpl" : genericUnix(name);
		}
		if (osName.equals("AIX") && name.equals("jvmService")) {
			return "com.ibm.wizard.platform.aix.AixJVMServiceImpl";
		}
		return File.separatorChar == '/' ? genericUnix(name) : null;
	}

	private static String genericUnix(String name) {
		return name.equals("fileService") ? GENERIC_UNIX_FILE : name.equals("systemUtilService") ? GENERIC_UNIX_SYSTEM : null;
	}

	private static String macOSX(String name) {
		String pkg = PLATFORM + "macosx.service.";
		return name.equals("fileService") ? pkg + "file.MacOSXFileServiceImpl"
			: name.equals("systemUtilService") ? pkg + "system.MacOSXSystemUtilServiceImpl"
			: name.equals("securityService") ? pkg + "security.MacOSXSecurityServiceImpl" : null;
	}
}
