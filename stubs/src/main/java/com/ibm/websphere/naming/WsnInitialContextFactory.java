/*
 * Stand-in for WebSphere's initial context factory (com.ibm.websphere.naming.WsnInitialContextFactory,
 * the java.naming.factory.initial of a WebSphere server JVM). Its context knows the one name the
 * callers look up, java:comp/ORB (the server ORB of GlobalORBFactory); any other name is not found.
 */
package com.ibm.websphere.naming;

import com.ibm.ws.orb.GlobalORBFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class WsnInitialContextFactory implements InitialContextFactory {
	public Context getInitialContext(final Hashtable environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				String name = method.getName();
				if (name.equals("lookup")) {
					if ("java:comp/ORB".equals(String.valueOf(args[0]))) {
						return GlobalORBFactory.globalORB();
					}
					throw new NameNotFoundException(String.valueOf(args[0]));
				} else if (name.equals("getEnvironment")) {
					return environment == null ? new Hashtable() : (Hashtable) environment.clone();
				} else if (name.equals("close")) {
					return null;
				} else if (name.equals("toString")) {
					return "WsnInitialContext";
				} else if (name.equals("hashCode")) {
					return new Integer(System.identityHashCode(proxy));
				} else if (name.equals("equals")) {
					return Boolean.valueOf(proxy == args[0]);
				}
				throw new OperationNotSupportedException(name);
			}
		});
	}
}
