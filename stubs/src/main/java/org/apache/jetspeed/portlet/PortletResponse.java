/*
 * Stand-in for the legacy portlet API response (org.apache.jetspeed.portlet.PortletResponse).
 */
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletResponse;

public interface PortletResponse extends HttpServletResponse {
}
