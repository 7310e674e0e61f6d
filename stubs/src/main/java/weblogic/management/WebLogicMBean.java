/*
 * Stand-in for the base of the WebLogic management MBeans (weblogic.management).
 */
package weblogic.management;

public interface WebLogicMBean {
	String getName();
}
