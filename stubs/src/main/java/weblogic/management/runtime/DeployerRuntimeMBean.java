/*
 * Stand-in for the WebLogic deployer runtime MBean (weblogic.management.runtime): deploys an
 * archive under an application name to the target servers.
 */
package weblogic.management.runtime;

import weblogic.management.ManagementException;
import weblogic.management.deploy.DeploymentData;

public interface DeployerRuntimeMBean {
	void deploy(String source, String name, String stagingMode, DeploymentData info, String id) throws ManagementException;
}
