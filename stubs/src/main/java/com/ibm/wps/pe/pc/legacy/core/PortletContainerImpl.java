/*
 * Stand-in for the legacy portlet container of the portals before version 6
 * (com.ibm.wps.pe.pc.legacy.core.PortletContainerImpl): processPortletAction hands an action to the
 * action listener of the legacy portlet it is for.
 */
package com.ibm.wps.pe.pc.legacy.core;

import org.apache.jetspeed.portlet.event.ActionEvent;
import org.apache.jetspeed.portlet.event.ActionListener;

public class PortletContainerImpl {
	public void processPortletAction(ActionListener portlet, ActionEvent event) {
		portlet.actionPerformed(event);
	}
}
