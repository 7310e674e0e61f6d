/*
 * Stand-in for the installer framework's user description (com.installshield.wizard.service.security):
 * the user a security service is asked to create.
 */
package com.installshield.wizard.service.security;

public class UserSpecification {
	private String userName;
	private String userFullName;
	private String password;
	private String homeDirectory;
	private String[] groups = new String[0];

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHomeDirectory() {
		return homeDirectory;
	}

	public void setHomeDirectory(String homeDirectory) {
		this.homeDirectory = homeDirectory;
	}

	public String[] getGroups() {
		return groups;
	}

	public void setGroups(String[] groups) {
		this.groups = groups;
	}
}
