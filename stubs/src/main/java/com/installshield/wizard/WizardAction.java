/*
 * Stand-in for the installer framework's wizard action (com.installshield.wizard.WizardAction):
 * the framework calls execute(WizardBeanEvent) and hands out its platform services (the
 * implementation for this system, from WizardServices) through getService(String).
 */
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

public abstract class WizardAction {
	public abstract void execute(WizardBeanEvent event);

	public Object getService(String name) throws ServiceException {
		return new WizardServices().getService(name);
	}
}
