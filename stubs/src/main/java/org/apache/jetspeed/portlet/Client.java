/*
 * Stand-in for the legacy portlet API client device (org.apache.jetspeed.portlet.Client).
 */
package org.apache.jetspeed.portlet;

public interface Client {
	String getUserAgent();
}
