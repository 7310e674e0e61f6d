/*
 * Stand-in for the portal container's internal settings of a legacy portlet
 * (com.ibm.wps.pe.pc.legacy.core.InternalPortletSettings): the portlet settings with the
 * portlet's definition (its name).
 */
package com.ibm.wps.pe.pc.legacy.core;

import org.apache.jetspeed.portlet.PortletSettings;

public interface InternalPortletSettings extends PortletSettings {
	public interface PortletDefinition {
		String getName();
	}

	PortletDefinition getPortletDefinition();
}
