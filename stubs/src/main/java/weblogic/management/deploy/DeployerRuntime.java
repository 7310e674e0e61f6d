/*
 * Stand-in for the WebLogic deployer runtime lookup (weblogic.management.deploy.DeployerRuntime).
 */
package weblogic.management.deploy;

import javax.management.InstanceNotFoundException;

import weblogic.management.MBeanHome;
import weblogic.management.runtime.DeployerRuntimeMBean;

public class DeployerRuntime {
	/**
	 * This stub never throws InstanceNotFoundException, unlike WebLogic when the deployer runtime
	 * cannot be found.
	 */
	public static DeployerRuntimeMBean getDeployerRuntime(MBeanHome home) throws InstanceNotFoundException {
		return home.getDeployerRuntime();
	}
}
