/*
 * Stand-in for the version 6 portal's standard portlet container, on the
 * application server's portlet container (com.ibm.wps.pe.pc.waspc.core.PortletContainerImpl):
 * processPortletAction hands an action request to the standard (JSR 168) portlet it is for.
 */
package com.ibm.wps.pe.pc.waspc.core;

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
