/*
 * Stand-in for the legacy portlet API user (org.apache.jetspeed.portlet.User): the user ID.
 */
package org.apache.jetspeed.portlet;

public interface User {
	String getUserID();
}
