/*
 * Chooses one MBean server when it is constructed and keeps it in m_server, so every later proxy
 * call goes to that same server. Methods inherited from Object are answered locally. Any other
 * method is looked up by name and parameter types on the JMX MBeanServer interface and called on
 * the server through reflection.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.connector.localgeneric;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

/**
 * Invocation handler behind the local MBean server proxy: it finds the MBean server of this JVM
 * whose default domain is the configured "domain" (the application server's own server), else the
 * platform MBean server, and forwards every call of the proxy to it.
 */
public class LocalGenericInvocationHandler implements InvocationHandler {

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.connector.LocalGenericInvocationHandler";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	private MBeanServer m_server;

	public LocalGenericInvocationHandler(Properties props) {
		String method = "LocalGenericInvocationHandler(Properties props)";
		// When props is null or has no "domain", the search below is skipped and the platform
		// server is used.
		String domain = props == null ? null : props.getProperty("domain");

		if (domain != null && domain.length() > 0) {
			// A null agent ID lists every server created through MBeanServerFactory in this JVM,
			// and the first whose default domain matches wins.
			ArrayList servers = MBeanServerFactory.findMBeanServer(null);
			for (Iterator iter = servers.iterator(); iter.hasNext();) {
				MBeanServer candidate = (MBeanServer) iter.next();
				if (domain.equals(candidate.getDefaultDomain())) {
					m_server = candidate;
					break;
				}
			}
		}
		if (m_server == null) {
			m_server = ManagementFactory.getPlatformMBeanServer();
		}
		if (traceLogger.isLogging(LogLevel.INFO)) {
			traceLogger.log(LogLevel.INFO, this, method, "Local MBean server for domain <" + domain + "> has default domain " + m_server.getDefaultDomain());
		}
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		// A Proxy sends only equals, hashCode and toString from Object to its handler. They are
		// answered with identity semantics and without the server, so the last line serves
		// toString.
		if (method.getDeclaringClass() == Object.class) {
			if (name.equals("equals"))
				return Boolean.valueOf(proxy == args[0]);
			if (name.equals("hashCode"))
				return Integer.valueOf(System.identityHashCode(proxy));
			return "Local MBean server proxy for " + m_server;
		}
		try {
			// Every MBeanServerConnection method also exists on javax.management.MBeanServer with
			// the same parameters, so this lookup finds the proxy's methods.
			Method target = MBeanServer.class.getMethod(name, method.getParameterTypes());
			return target.invoke(m_server, args);
		}
		catch (InvocationTargetException ite) {
			// Rethrowing the cause gives callers the server's own exception, such as
			// InstanceNotFoundException, rather than the reflection wrapper.
			throw ite.getTargetException();
		}
	}
}
