/*
 * Stand-in for the version 6 portal's legacy portlet container
 * (com.ibm.wps.pe.pc.legacy.impl.PortletContainerImpl): processPortletAction hands an action to the
 * action listener of the legacy portlet it is for.
 */
package com.ibm.wps.pe.pc.legacy.impl;

import org.apache.jetspeed.portlet.event.ActionEvent;
import org.apache.jetspeed.portlet.event.ActionListener;

public class PortletContainerImpl {
	public void processPortletAction(ActionListener portlet, ActionEvent event) {
		portlet.actionPerformed(event);
	}
}
