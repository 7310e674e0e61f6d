/*
 * Stand-in for the legacy portlet API settings (org.apache.jetspeed.portlet.PortletSettings): the
 * portlet's title for a locale and client.
 */
package org.apache.jetspeed.portlet;

import java.util.Locale;

public interface PortletSettings {
	String getTitle(Locale locale, Client client);
}
