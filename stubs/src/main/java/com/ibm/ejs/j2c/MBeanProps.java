/*
 * Stand-in for WebSphere's MBeanProps (com.ibm.ejs.j2c.MBeanProps): the MBean properties of a
 * connection factory; its name is the data source name.
 */
package com.ibm.ejs.j2c;

public class MBeanProps {
	private final String name;

	public MBeanProps(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}
}
