/*
 * Stand-in for the installer framework's set of login-script editors
 * (com.installshield.wizard.platform.common.environment): a change goes to every script of the
 * set; a value is read from the first script that sets it.
 */
package com.installshield.wizard.platform.common.environment;

import com.installshield.wizard.service.ServiceException;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentVariableManagerGroup {
	private final List<EnvironmentVariableManager> managers = new ArrayList<EnvironmentVariableManager>();

	public void add(EnvironmentVariableManager manager) {
		managers.add(manager);
	}

	public String getVariable(String name) {
		for (EnvironmentVariableManager m : managers) {
			if (m.getVariable(name) != null) {
				return m.getVariable(name);
			}
		}
		return null;
	}

	public void setVariable(String name, String value) {
		for (EnvironmentVariableManager m : managers) {
			m.setVariable(name, value);
		}
	}

	public void deleteVariable(String name) {
		for (EnvironmentVariableManager m : managers) {
			m.deleteVariable(name);
		}
	}

	public void appendVariable(String name, String entry, String sep) {
		for (EnvironmentVariableManager m : managers) {
			m.appendVariable(name, entry, sep);
		}
	}

	public void prependVariable(String name, String entry, String sep) {
		for (EnvironmentVariableManager m : managers) {
			m.prependVariable(name, entry, sep);
		}
	}

	public void unAppendVariable(String name, String entry, String sep) {
		for (EnvironmentVariableManager m : managers) {
			m.unAppendVariable(name, entry, sep);
		}
	}

	public void unPrependVariable(String name, String entry, String sep) {
		for (EnvironmentVariableManager m : managers) {
			m.unPrependVariable(name, entry, sep);
		}
	}

	public void makeUpdatePersistent() throws ServiceException {
		for (EnvironmentVariableManager m : managers) {
			m.makeUpdatePersistent();
		}
	}
}
