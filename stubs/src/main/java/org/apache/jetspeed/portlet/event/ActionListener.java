/*
 * Stand-in for the legacy portlet API's action listener (org.apache.jetspeed.portlet.event.ActionListener):
 * the portlet's handler of the actions the portal container hands it.
 */
package org.apache.jetspeed.portlet.event;

public interface ActionListener {
	void actionPerformed(ActionEvent event);
}
