/*
 * Stand-in for WebSphere's ApplicationDeployment config model
 * (com.ibm.websphere.models.config.appdeployment.ApplicationDeployment): where an application's
 * binaries are installed.
 */
package com.ibm.websphere.models.config.appdeployment;

public interface ApplicationDeployment {
	String getBinariesURL();
}
