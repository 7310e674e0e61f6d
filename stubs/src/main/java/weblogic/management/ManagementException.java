/*
 * Stand-in for the WebLogic management exception (weblogic.management.ManagementException).
 */
package weblogic.management;

public class ManagementException extends Exception {
	public ManagementException(String message) {
		super(message);
	}
}
