/*
 * Implements MBeanServerFacade by forwarding each JMX call to the WebSphere AdminService. Every
 * public method wraps its call in a new anonymous BasePrivilegedAction and calls perform, which
 * runs it under the system identity through SecurityContext.runAsSystem when security was enabled
 * at construction, or directly otherwise. Any exception from the forwarded call, checked or not,
 * comes back as a RuntimeException whose message holds the full stack trace, so the JMX exceptions
 * these methods declare are never thrown as such.
 */
package com.ibm.tivoli.itcam.tema.was;

import com.ibm.tivoli.itcam.toolkit.twb.util.jmx.MBeanServerFacade;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.security.core.SecurityContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.PrivilegedExceptionAction;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public class WasMBeanServerFacade
		implements MBeanServerFacade
{
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.appmon.WasMBeanServerFacade";
	// Tracer
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	/**
	 * Both fields are captured once in the constructor; a later change to the security setting is
	 * not seen by this instance.
	 */
	private AdminService adminService;
	private boolean isSecurityEnabled;

	public WasMBeanServerFacade() {
		final String methodName = "WasMBeanServerFacade()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
		adminService = AdminServiceFactory.getAdminService();
		isSecurityEnabled = SecurityHelper.getHelper().isSecurityEnabled();
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this, methodName);
		}
	}

	/**
	 * Returns the MBean server from the AdminService's MBean factory, handed back as a plain
	 * Object.
	 */
	public Object getMBeanServer() {
		BasePrivilegedAction action = new BasePrivilegedAction()
		{
			public Object act() throws Exception {
				return adminService.getMBeanFactory().getMBeanServer();
			}
		};
		return action.perform();
	}

	/**
	 * Unlike the accessor's query, a failure here is not turned into null but surfaces as the
	 * RuntimeException from perform.
	 */
	public Set queryNames(final ObjectName name, final QueryExp query) throws IOException {
		BasePrivilegedAction action = new BasePrivilegedAction()
		{
			public Object act() throws Exception {
				return adminService.queryNames(name, query);
			}
		};
		return (Set) action.perform();
	}

	public Object getAttribute(final ObjectName name, final String attribute)
			throws MBeanException, AttributeNotFoundException,
			InstanceNotFoundException, ReflectionException, IOException {
		BasePrivilegedAction action = new BasePrivilegedAction()
		{
			public Object act() throws Exception {
				return adminService.getAttribute(name, attribute);
			}
		};
		return action.perform();
	}

	/**
	 * A null result from the AdminService passes through the cast as null.
	 */
	public AttributeList getAttributes(final ObjectName name,
			final String[] attributes) throws InstanceNotFoundException,
			ReflectionException, IOException {
		BasePrivilegedAction action = new BasePrivilegedAction()
		{
			public Object act() throws Exception {
				return adminService.getAttributes(name, attributes);
			}
		};
		return (AttributeList)action.perform();
	}

	public void setAttribute(final ObjectName name, final Attribute attribute)
			throws InstanceNotFoundException, AttributeNotFoundException,
			InvalidAttributeValueException, MBeanException,
			ReflectionException, IOException {
		BasePrivilegedAction action = new BasePrivilegedAction()
		{
			public Object act() throws Exception {
				adminService.setAttribute(name, attribute);
				return null;
			}
		};
		// The result is discarded. A failure shows only as the RuntimeException from perform.
		action.perform();
	}

	public AttributeList setAttributes(final ObjectName name,
			final AttributeList attributes) throws InstanceNotFoundException,
			ReflectionException, IOException {
		BasePrivilegedAction action = new BasePrivilegedAction()
		{
			public Object act() throws Exception {
				return adminService.setAttributes(name, attributes);
			}
		};
		return (AttributeList)action.perform();
	}

	/**
	 * The operation's own return value, including null, is handed back unchanged.
	 */
	public Object invoke(final ObjectName name, final String operationName,
			final Object[] params, final String[] signature)
			throws InstanceNotFoundException, MBeanException,
			ReflectionException, IOException {
		BasePrivilegedAction action = new BasePrivilegedAction()
		{
			public Object act() throws Exception {
				return adminService.invoke(name, operationName, params, signature);
			}
		};
		return action.perform();
	}

	/**
	 * The listener is registered through the AdminService, under the system identity when security
	 * is on; act() returns null only to fit the action contract.
	 */
	public void addNotificationListener(final ObjectName name,
			final NotificationListener listener,
			final NotificationFilter filter, final Object handback)
			throws InstanceNotFoundException, IOException {
		BasePrivilegedAction action = new BasePrivilegedAction()
		{
			public Object act() throws Exception {
				adminService.addNotificationListener(name, listener, filter, handback);
				return null;
			}
		};
		action.perform();
	}

	public void removeNotificationListener(final ObjectName name,
			final NotificationListener listener)
			throws InstanceNotFoundException, ListenerNotFoundException,
			IOException {
		BasePrivilegedAction action = new BasePrivilegedAction()
		{
			public Object act() throws Exception {
				adminService.removeNotificationListener(name, listener);
				return null;
			}
		};
		action.perform();
	}

	/**
	 * Each public method creates a fresh instance and calls perform once, so m_result and
	 * m_exception start null on every call and are never shared between calls.
	 */
	protected abstract class BasePrivilegedAction implements
			PrivilegedExceptionAction {

		public abstract Object act() throws Exception;

		/**
		 * Set by run() on the secured path or by perform directly otherwise.
		 */
		public Object m_result = null;

		private Exception m_exception = null;

		public BasePrivilegedAction() {
		}

		/**
		 * SecurityContext.runAsSystem calls this. Exceptions from act() are logged and kept here,
		 * and perform rethrows them once runAsSystem returns.
		 */
		public Object run() {
			final String METHOD = "run"; 
			try {
				m_result = act();
			} catch (Exception e) {
				traceLogger.exception(LogLevel.ERROR,
						                   this, METHOD, e); 
				m_exception = e;
			}
			return m_result;
		}

		/**
		 * Null until act() has completed through run or perform.
		 */
		public Object getResult() {
			return m_result;
		}

		public Object perform() {
			final String methodName = "perform()"; 
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				traceLogger.entry(LogLevel.DEBUG_MAX,
						this, methodName );
			}
			// Without security, an exception from act() reaches the catch below. With security,
			// run() keeps it and it is rethrown here, so it reaches the same catch.
			try {
				if (isSecurityEnabled) {
					SecurityContext.runAsSystem(this);
					if (m_exception != null) {
						throw m_exception;
					}
				} else {
					m_result = act();
				}
			} catch (Exception e) {
				// Both paths end here; the message is the text from getFullException and the
				// original exception is not attached as the cause.
				throw new RuntimeException(getFullException(e));
			}
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				traceLogger.entry(LogLevel.DEBUG_MAX, 
						this, methodName, m_result );
			}
			return m_result;
		}
		/**
		 * Prints the stack trace into an in-memory buffer, then appends a newline and toString,
		 * giving one string for the RuntimeException message.
		 */
		private String getFullException(Exception e) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			PrintWriter pout = new PrintWriter(bout);
			e.printStackTrace(pout);
			pout.flush();
			String result = bout.toString()+"\n"+e.toString(); 
			return  result; 
			
		}
	}
}
