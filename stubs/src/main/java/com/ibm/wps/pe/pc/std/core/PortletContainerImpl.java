/*
 * Stand-in for the standard portlet container of the portals before
 * version 6 (com.ibm.wps.pe.pc.std.core.PortletContainerImpl): processPortletAction hands an action
 * request to the standard (JSR 168) portlet it is for.
 */
package com.ibm.wps.pe.pc.std.core;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletException;

public class PortletContainerImpl {
	public void processPortletAction(Portlet portlet, ActionRequest request, ActionResponse response) throws PortletException, IOException {
		portlet.processAction(request, response);
	}
}
