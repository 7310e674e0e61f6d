/*
 * Stand-in for the legacy portlet API session (org.apache.jetspeed.portlet.PortletSession).
 */
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpSession;

public interface PortletSession extends HttpSession {
}
