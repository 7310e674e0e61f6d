/*
 * Stand-in for WebSphere's StatDescriptor (com.ibm.websphere.pmi.stat.StatDescriptor): the path
 * of a node in the PMI stats tree, e.g. {"webAppModule"}.
 */
package com.ibm.websphere.pmi.stat;

import java.io.Serializable;

public class StatDescriptor implements Serializable {
	private final String[] path;

	public StatDescriptor(String[] path) {
		this.path = path;
	}

	public String[] getPath() {
		return path;
	}
}
