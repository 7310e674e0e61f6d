/*
 * Stand-in for the legacy portlet API's portlet base class (org.apache.jetspeed.portlet.PortletAdapter):
 * the portal container calls service for each request of the portlet, which hands it to the
 * portlet's doView.
 */
package org.apache.jetspeed.portlet;

import java.io.IOException;

public abstract class PortletAdapter {

	public void service(PortletRequest request, PortletResponse response) throws IOException {
		doView(request, response);
	}

	public abstract void doView(PortletRequest request, PortletResponse response) throws IOException;
}
