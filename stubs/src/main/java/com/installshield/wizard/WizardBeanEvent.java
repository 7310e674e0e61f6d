/*
 * Stand-in for the installer framework's wizard bean event (com.installshield.wizard.WizardBeanEvent):
 * the event handed to a wizard action's execute, its source is the running wizard.
 */
package com.installshield.wizard;

import java.util.EventObject;

public class WizardBeanEvent extends EventObject {
	public WizardBeanEvent(Object source) {
		super(source);
	}
}
