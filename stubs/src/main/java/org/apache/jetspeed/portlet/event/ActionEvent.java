/*
 * Stand-in for the legacy portlet API's action event (org.apache.jetspeed.portlet.event.ActionEvent):
 * the action a request asks a portlet for.
 */
package org.apache.jetspeed.portlet.event;

public interface ActionEvent {
	String getActionString();
}
