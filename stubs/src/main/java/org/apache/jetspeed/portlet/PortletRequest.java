/*
 * Stand-in for the portal server's legacy portlet API request (org.apache.jetspeed.portlet.PortletRequest,
 * the portal vendor's legacy API, not Apache Jetspeed): the servlet request of a portlet with its
 * settings, client, portlet session and user.
 */
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletRequest;

public interface PortletRequest extends HttpServletRequest {
	PortletSettings getPortletSettings();

	Client getClient();

	PortletSession getPortletSession(boolean create);

	User getUser();
}
