package com.ibm.wsam.update.action.javaaction.custom.utils;

import java.util.Properties;

/**
 * Per server settings of the silent update properties. A setting for one server is given as
 * <code>&lt;cell&gt;.&lt;node&gt;.&lt;server&gt;.&lt;name&gt;</code>, for every server of a node as
 * <code>&lt;cell&gt;.&lt;node&gt;.&lt;name&gt;</code>, of a cell as <code>&lt;cell&gt;.&lt;name&gt;</code>,
 * and for all servers as <code>&lt;name&gt;</code>; the most specific one given wins.
 */
public class ServersProperties {
	private Properties properties;

	public ServersProperties(Properties properties) {
		this.properties = properties;
	}

	public String getProperty(String cell, String node, String server, String name, String def) {
		String[] keys = {
			cell + "." + node + "." + server + "." + name,
			cell + "." + node + "." + name,
			cell + "." + name,
			name
		};
		for (int i = 0; i < keys.length; i++) {
			String value = properties.getProperty(keys[i]);
			if (value != null) {
				return value.trim();
			}
		}
		return def;
	}
}
