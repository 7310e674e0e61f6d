/*
 * Stand-in for the WebLogic application configuration MBean (weblogic.management.configuration):
 * a deployed application and the path of its archive.
 */
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface ApplicationMBean extends WebLogicMBean {
	String getFullPath();
}
