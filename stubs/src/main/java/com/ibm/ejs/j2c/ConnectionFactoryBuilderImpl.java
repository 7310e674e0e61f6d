/*
 * Stand-in for WebSphere's J2C connection factory builder
 * (com.ibm.ejs.j2c.ConnectionFactoryBuilderImpl): creates the managed connection factory entry of
 * a configured connection factory, an instance of the resource adapter's managed connection factory
 * class (from its deployment descriptor) made for the factory's data source name property.
 */
package com.ibm.ejs.j2c;

import java.util.Properties;

public class ConnectionFactoryBuilderImpl {

	public Object createMCFEntry(ResourceAdapterDD adapter, Properties props, MBeanProps mbeanProps) throws Exception {
		Class<?> mcfClass = Class.forName(adapter.getManagedConnectionFactoryClass().trim());
		return mcfClass.getConstructor(new Class[] { String.class }).newInstance(new Object[] { props.getProperty("dataSourceName") });
	}
}
