/*
 * Stand-in for the WebLogic JNDI initial context factory (weblogic.jndi). No WebLogic admin server
 * runs here: the stand-in admin server is the domain file named by the system property
 * "weblogic.standin.domain" (see weblogic.management.MBeanHome). Its context answers the lookup of
 * "weblogic.management.adminhome"; without a domain file the admin server counts as unreachable.
 */
package weblogic.jndi;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import weblogic.management.MBeanHome;

public class WLInitialContextFactory implements InitialContextFactory {
	public static final String ADMIN_HOME = "weblogic.management.adminhome";

	public Context getInitialContext(final Hashtable environment) throws NamingException {
		String domain = System.getProperty("weblogic.standin.domain");
		if (domain == null || !new File(domain).isFile()) {
			throw new NamingException("Cannot connect to the admin server at " + environment.get(Context.PROVIDER_URL));
		}
		final MBeanHome home = new MBeanHome(new File(domain));
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("lookup")) {
							if (ADMIN_HOME.equals(String.valueOf(args[0]))) {
								return home;
							}
							throw new NameNotFoundException(String.valueOf(args[0]));
						}
						if (m.getName().equals("close")) {
							return null;
						}
						if (m.getName().equals("getEnvironment")) {
							return environment;
						}
						throw new OperationNotSupportedException(m.getName());
					}
				});
	}
}
