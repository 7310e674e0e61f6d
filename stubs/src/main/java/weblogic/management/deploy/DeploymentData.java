/*
 * Stand-in for the WebLogic deployment data (weblogic.management.deploy.DeploymentData): the
 * servers a deployment targets.
 */
package weblogic.management.deploy;

import java.util.ArrayList;
import java.util.List;

public class DeploymentData {
	private final List targets = new ArrayList();

	public void addTarget(String target, String[] modules) {
		targets.add(target);
	}

	public List getTargets() {
		return targets;
	}
}
