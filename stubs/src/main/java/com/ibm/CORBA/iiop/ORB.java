/*
 * Stand-in for WebSphere's ORB (com.ibm.CORBA.iiop.ORB): the server ORB's bootstrap port and
 * local host, from the settings com.ibm.CORBA.BootstrapPort (default 2809) and
 * com.ibm.CORBA.LocalHost (default: this machine's host name).
 */
package com.ibm.CORBA.iiop;

import java.net.InetAddress;

public class ORB {
	public int getBootstrapPort() {
		return Integer.getInteger("com.ibm.CORBA.BootstrapPort", 2809).intValue();
	}

	public String getLocalHost() {
		String host = System.getProperty("com.ibm.CORBA.LocalHost");
		if (host != null && host.length() > 0) {
			return host;
		}
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}
}
