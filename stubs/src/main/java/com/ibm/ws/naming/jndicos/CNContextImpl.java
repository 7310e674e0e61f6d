/*
 * Stand-in for WebSphere's naming context (com.ibm.ws.naming.jndicos.CNContextImpl): the server's
 * name space, bound and looked up by string or by Name.
 */
package com.ibm.ws.naming.jndicos;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public class CNContextImpl {
	private final Map names = new HashMap();

	public void bind(String name, Object obj) {
		names.put(name, obj);
	}

	public Object lookup(String name) throws NamingException {
		return find(name);
	}

	public Object lookup(Name name) throws NamingException {
		return find(name.toString());
	}

	private Object find(String name) throws NamingException {
		if (!names.containsKey(name)) {
			throw new NameNotFoundException(name);
		}
		return names.get(name);
	}
}
