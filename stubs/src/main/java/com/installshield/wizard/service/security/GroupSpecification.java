/*
 * Stand-in for the installer framework's group description (com.installshield.wizard.service.security):
 * the group, and its member users, a security service is asked to create.
 */
package com.installshield.wizard.service.security;

public class GroupSpecification {
	private String groupName;
	private String[] users = new String[0];

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String[] getUsers() {
		return users;
	}

	public void setUsers(String[] users) {
		this.users = users;
	}
}
