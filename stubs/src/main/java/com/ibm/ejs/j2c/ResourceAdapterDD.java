/*
 * Stand-in for WebSphere's ResourceAdapterDD (com.ibm.ejs.j2c.ResourceAdapterDD): the deployment
 * descriptor of a resource adapter.
 */
package com.ibm.ejs.j2c;

public class ResourceAdapterDD {
	private final String managedConnectionFactoryClass;

	public ResourceAdapterDD(String managedConnectionFactoryClass) {
		this.managedConnectionFactoryClass = managedConnectionFactoryClass;
	}

	public String getManagedConnectionFactoryClass() {
		return managedConnectionFactoryClass;
	}
}
