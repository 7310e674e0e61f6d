/*
 * Stand-in for the installer framework's wizard action (com.installshield.wizard.WizardAction):
 * the framework calls execute(WizardBeanEvent) and hands out its platform services through
 * getService(String). The file service is the framework's platform implementation for this
 * system (generic Unix, else pure Java), created on first request.
 */
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class WizardAction {
	private static final Map services = new HashMap();

	public abstract void execute(WizardBeanEvent event);

	public Object getService(String name) throws ServiceException {
		synchronized (services) {
			Object service = services.get(name);
			if (service == null) {
				if (!"fileService".equals(name)) {
					throw new ServiceException(1, "unknown service " + name);
				}
				String[] impls = File.separatorChar == '/'
					? new String[] {"com.installshield.wizard.platform.genericunix.service.file.GenericUnixFileServiceImpl", "com.installshield.wizard.service.file.PureJavaFileServiceImpl"}
					: new String[] {"com.installshield.wizard.service.file.PureJavaFileServiceImpl"};
				for (int i = 0; i < impls.length && service == null; i++) {
					try {
						service = Class.forName(impls[i]).getDeclaredConstructor().newInstance();
					} catch (Exception e) {
						// not in this build: try the next one
					}
				}
				if (service == null) {
					throw new ServiceException(1, "no implementation of service " + name);
				}
				services.put(name, service);
			}
			return service;
		}
	}
}
