/*
 * Stand-in for the installer framework's base of service implementations
 * (com.installshield.wizard.service): binds a service to its WizardServices and calls
 * initialized(). The framework does this after making the service; this stand-in does it as the
 * service is made, so a service is ready whoever creates it (WizardServices or WizardAction).
 */
package com.installshield.wizard.service;

import java.net.URL;

public abstract class ServiceImplementor {
	private final WizardServices services = new WizardServices();

	protected ServiceImplementor() {
		initialized();
	}

	public WizardServices getServices() {
		return services;
	}

	public URL getResource(String name) {
		return services.getResource(name);
	}

	/**
	 * Called once the service is bound; subclasses set up their platform support here.
	 */
	protected void initialized() {
	}
}
