/*
 * Stand-in for WebSphere's configuration Session (com.ibm.websphere.management.Session): the
 * workspace handle passed to the ConfigService calls; it carries an id only.
 */
package com.ibm.websphere.management;

import java.io.Serializable;

public class Session implements Serializable {
	private static long next = System.currentTimeMillis();
	private final long id;

	public Session() {
		synchronized (Session.class) {
			id = next++;
		}
	}

	public String toString() {
		return "Session(" + id + ")";
	}
}
