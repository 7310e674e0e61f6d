/*
 * Stand-in for the WebLogic server start MBean (weblogic.management.configuration): the JVM
 * arguments the node manager starts the server with.
 */
package weblogic.management.configuration;

import javax.management.InvalidAttributeValueException;

public interface ServerStartMBean {
	String getArguments();

	void setArguments(String arguments) throws InvalidAttributeValueException;
}
