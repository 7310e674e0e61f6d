/*
 * Stand-in for the WebLogic server configuration MBean (weblogic.management.configuration).
 */
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface ServerMBean extends WebLogicMBean {
	ServerStartMBean getServerStart();
}
