/*
 * Adapts Axis message contexts to the generic web service handler in the superclass. Raw Axis
 * MessageContext objects arriving at request, response or fault are wrapped in an
 * AxisMessageContextWrapper before being passed up, and getHelper supplies an AxisContextHelper
 * for a context. Responses and faults are passed on only when isInvokeAction finds no engine
 * handler property; otherwise they return true at once. That check reads the property key as a
 * public static field and calls getProperty through reflection, each inside a privileged block.
 */
package com.ibm.tivoli.itcam.axis.callbacks.capturewebservices;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.webservice.IContextHelper;
import com.ibm.tivoli.itcam.webservice.IMessageContextWrapper;
import com.ibm.tivoli.itcam.webservice.WsServerHanlder;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.axis.MessageContext;

public class AxisServerHanlder extends WsServerHanlder{
  
    public static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo\n\n5724-N95\n\n(C) Copyright ExampleCo Corp. 2007, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\n\n";

    public static final String ID = "@(#)34 1.1 ppe.probe_j2/src/java/com/ibm/tivoli/itcam/axis/callbacks/capturewebservices/AxisServerHanlder.java, am_ppe.probe_j2, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 21:36:24";
    public static final String MAINT = "186607,190247,190247.1,193508, PM09233";
    private static final String TRACE_LOGGER = "CYN.trc.axis";
    private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    private static final String CLASS_NAME = AxisServerHanlder.class.getName();
    
    /**
     * Single shared handler instance exposed for callers.
     */
    public static final AxisServerHanlder WS_HANDLER = new AxisServerHanlder();
	
	@Override
	protected IContextHelper getHelper(Object messageContext) {
		final String methodName = "getHelper(MessageContext messageContext, String eventType)";

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName,
					messageContext);

		// A new helper is built on each call; nothing is cached between contexts.
		IContextHelper helper = new AxisContextHelper(messageContext);

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, helper);

		return helper;
	}

	
	public boolean handleFault(Object messageContext) {
		if (messageContext instanceof IMessageContextWrapper) {
			// Already wrapped: the superclass's wrapper overload hands it back to this method.
			return super.handleFault(messageContext);
		} else if (isInvokeAction(messageContext)) {
			// The cast expects an Axis MessageContext; any other object type reaching this branch
			// throws ClassCastException.
			return super.handleFault(new AxisMessageContextWrapper(
					(MessageContext) messageContext));
		} else {
			// Contexts carrying the engine handler property are reported as handled without
			// reaching the superclass.
			return true;
		}
	}

	
	public boolean handleRequest(Object messageContext) {
		// Unlike response and fault, requests are wrapped without the invoke action check.
		if (messageContext instanceof MessageContext)
		{
			return super.handleRequest(new AxisMessageContextWrapper(
					(MessageContext) messageContext));
		}
		else
			return super.handleRequest(messageContext);
	}

	
	public boolean handleResponse(Object messageContext) {
		if (messageContext instanceof IMessageContextWrapper) {
			// Already wrapped: the superclass's wrapper overload hands it back to this method.
			return super.handleResponse(messageContext);
		} else if (isInvokeAction(messageContext)) {
			return super.handleResponse(new AxisMessageContextWrapper(
					(MessageContext) messageContext));
		} else {
			return true;
		}
	}

	// A context that carries the engine handler property is not treated as an invoke action.
	private static boolean isInvokeAction(Object messageContext) {
		final String methodName = "isInvokeAction()";

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName,
					messageContext);

		// Starts true, so an exception below leaves the context treated as an invoke action.
		boolean result = true;
		try {
			Object realMessageContext = messageContext;
			// ENGINE_HANDLER is read from the unwrapped object's class, while getProperty is
			// called on the object as passed in.
			if (realMessageContext instanceof IMessageContextWrapper) {
				realMessageContext = ((IMessageContextWrapper) messageContext)
						.getWrappedObject();
			}
			Object property = invoke(messageContext, "getProperty",
					new Class[] { String.class }, new Object[] { getField(
							realMessageContext, "ENGINE_HANDLER") });
			// Example: if getProperty returns a handler object, result is false; if it returns
			// null, or a failed reflective lookup produced null, result is true.
			result = (property == null);
		} catch (Throwable e) {
			if (traceLogger.isLogging(LogLevel.ERROR))
				traceLogger.exception(LogLevel.ERROR, CLASS_NAME, methodName, e);
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName,
					result);

		return result;
	}

	private static Object invoke(final Object classObject,
			final String methodName, final Class[] parameterTypes,
			final Object[] parameters) {
		{
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
				traceLogger.entry(
						LogLevel.DEBUG_MIN,
						CLASS_NAME,
						"invoke",
						new Object[] { classObject, methodName, parameterTypes,
								parameters });

			// Reflection runs in a privileged block, so the lookup uses this class's permissions
			// rather than its callers' when a security manager is active.
			Object result = AccessController.doPrivileged(new PrivilegedAction() {

				public Object run() {
					Object result = null;

					// getClass sits outside the try, so a null target throws out of doPrivileged
					// to the caller instead of yielding null.
					Class clazz = classObject.getClass();
					try {
						// getMethod finds only public methods, inherited ones included, whose
						// parameter types match exactly.
						java.lang.reflect.Method method = clazz.getMethod(
								methodName, parameterTypes);
						result = method.invoke(classObject, parameters);
					} catch (Throwable t) {
						traceLogger.exception(LogLevel.ERROR, CLASS_NAME,
								"invoke", t);
						// Any lookup or invocation failure, including an exception thrown by the
						// target method itself, is logged and yields null.
						result = null;
					}
					return result;
				}

			});

			if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
				traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, "invoke",
						result);

			return result;
		}
	}
	
    private static Object getField(final Object classObject,
			final String fieldName) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, "getField",
					new Object[] { classObject, fieldName });

		Object result = AccessController.doPrivileged(new PrivilegedAction() {

			public Object run() {
				Object result = null;
				try {

					Class clazz = classObject.getClass();
					// getField finds public fields only, inherited ones included.
					java.lang.reflect.Field field = clazz.getField(fieldName);
					// Passing null reads a static field; an instance field throws here and the
					// result becomes null.
					result = field.get(null);
				} catch (Throwable t) {
					if (traceLogger.isLogging(LogLevel.ERROR))
						traceLogger.exception(LogLevel.ERROR, CLASS_NAME,
								"getField", t);
					result = null;
				}
				return result;
			}

		});

		// A null result here means either a missing field or a static field whose value is null;
		// callers cannot tell these apart.
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, "getField", result);

		return result;
	}

}
