package com.ibm.tivoli.itcam.axis.callbacks.capturewebservices;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.webservice.IContextHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;

/**
 * This class is a helper object for getting WebService information from
 * the Axis MessageContext object.
 * <p>
 * The parts of these methods which call out to the MessageContext object
 * use Java Reflection to avoid problems in runtimes where the classes for
 * Axis are not available.
 * </p>
 */
public class AxisContextHelper implements IContextHelper {
	/*
	 * Class fields
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n" + //$NON-NLS-1$
			"\n" + //$NON-NLS-1$
			"5724-N95\n" + //$NON-NLS-1$
			"\n" + //$NON-NLS-1$
			"(C) Copyright Example Vendor 2007, 2010 All Rights Reserved.\n" + //$NON-NLS-1$
			"\n" + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
			"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n" + //$NON-NLS-1$
			"\n"; //$NON-NLS-1$


	public static final String ID = "@(#)31 1.1 ppe.probe_j2/src/java/com/ibm/tivoli/itcam/axis/callbacks/capturewebservices/AxisContextHelper.java, am_ppe.probe_j2, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 21:35:12"; //$NON-NLS-1$
	public static final String MAINT = "193508, 204523, PM09233"; //$NON-NLS-1$

	// Trace
	private static final String TRACE_LOGGER = "CYN.trc.axis"; //$NON-NLS-1$
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
	private static final String CLASS_NAME = AxisContextHelper.class.getName();
	/*
	 * Property names read directly from the MessageContext.
	 */
	private static final String CALLOBJECT_PROPERTY_NAME = "call_object"; //$NON-NLS-1$
	private static final String PORT_PROPERTY_NAME = "wsdl.portName"; //$NON-NLS-1$

	/*
	 * Instance fields
	 */
	private Object messageContext = null;

	/**
	 * The constructor.
	 * 
	 * @param messageContext
	 *            the MessageContext object for this axis transaction.
	 */
	public AxisContextHelper(Object messageContext)
	{
		this.messageContext = messageContext;
	}

	//############## IContextHelper Interface methods ##############

	/**
	 * Gets the fault code in the Web service message.
	 * 
	 * @return See interface.
	 */
	public String getFaultCode()
	{
		final String methodName = "getFaultCode()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName);
		String faultCode = "(unknown)"; //$NON-NLS-1$
		try {
			// Each step of the Message, SOAPPart, Envelope, Body, Fault chain is only called when
			// the step before returned non-null, because invoke returns null on any reflection
			// failure. A missing step leaves the default "(unknown)".
			Object msg = invoke(this.messageContext, "getMessage", null, null); //$NON-NLS-1$
			Object sp = null;
			if (msg != null) {
				sp = invoke(msg, "getSOAPPart", null, null); //$NON-NLS-1$
			}
			Object env = null;
			if (sp != null) {
				env = invoke(sp, "getEnvelope", null, null); //$NON-NLS-1$
			}
			Object body = null;
			if (env != null) {
				body = invoke(env, "getBody", null, null); //$NON-NLS-1$
			}
			Object fault = null;
			if (body != null) {
				fault = invoke(body, "getFault", null, null); //$NON-NLS-1$
			}
			if (fault != null) {
				// A fault can carry a null fault code, so the result may be null even though the
				// default was "(unknown)". Only a thrown exception resets it.
				faultCode = (String)invoke(fault, "getFaultCode", null, null); //$NON-NLS-1$
			}
		}
		catch (Throwable t) {
			// Reached for failures outside invoke, such as a ClassCastException when getFaultCode
			// returns something other than a String.
			faultCode = "(unknown)"; //$NON-NLS-1$
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, CLASS_NAME, methodName, t);
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, faultCode);
		return faultCode;
	}

	/**
	 * Gets the fault string in the Web service message.
	 * 
	 * @return See interface.
	 */
	public String getFaultString()
	{
		final String methodName = "getFaultString()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName);
		String faultString = "(unknown)"; //$NON-NLS-1$
		try {
			// This uses the same null-guarded chain as getFaultCode. Only the last call differs,
			// so a change to one chain should be made to the other.
			Object msg = invoke(this.messageContext, "getMessage", null, null); //$NON-NLS-1$
			Object sp = null;
			if (msg != null) {
				sp = invoke(msg, "getSOAPPart", null, null); //$NON-NLS-1$
			}
			Object env = null;
			if (sp != null) {
				env = invoke(sp, "getEnvelope", null, null); //$NON-NLS-1$
			}
			Object body = null;
			if (env != null) {
				body = invoke(env, "getBody", null, null); //$NON-NLS-1$
			}
			Object fault = null;
			if (body != null) {
				fault = invoke(body, "getFault", null, null); //$NON-NLS-1$
			}
			if (fault != null) {
				// The fault string can be null here. Unlike the operation and port names, it is
				// not replaced with "(unknown)" afterwards.
				faultString = (String)invoke(fault, "getFaultString", null, null); //$NON-NLS-1$
			}
		}
		catch (Throwable t) {
			faultString = "(unknown)"; //$NON-NLS-1$
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, CLASS_NAME, methodName, t);
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, faultString);
		return faultString;
	}

	/**
	 * Gets the operation name in the Web service.
	 * 
	 * @return See interface.
	 */
	public String getOperationName()
	{
		final String methodName = "getOperationName()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName);
		String operation = null;
		Object operationQName = getOperationQName();
		if (operationQName != null) {
			operation = (String)invoke(operationQName, "getLocalPart", null, null); //$NON-NLS-1$
		}
		// An operation name that is null, empty or only whitespace is reported as "(unknown)". The
		// trimmed value is only tested, so the returned name keeps its spaces.
		if (operation == null || operation.trim().length() == 0) {
			operation = "(unknown)"; //$NON-NLS-1$
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, operation);
		return operation;
	}

	/**
	 * Gets the QName of the current operation.
	 */
	private Object getOperationQName()
	{
		final String methodName = "getOperationQName()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName);
		Object operationQName = null;
		// This is not guarded. If invoke returns null, for example when the context is not an Axis
		// MessageContext, unboxing throws NullPointerException out of this method.
		boolean isClient = ((Boolean)invoke(this.messageContext, "isClient", null, null)).booleanValue(); //$NON-NLS-1$
		// The client side reads the QName from the Call object, and the server side reads it from
		// the OperationDesc. The two sides keep it in different places.
		if (isClient)
			operationQName = getOperationQNameFromCallObj();
		else
			operationQName = getOperationQNameFromQName();
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, operationQName);
		}
		return operationQName;
	}

	/**
	 * Get QName from call object. Used on the requesting side.
	 */
	private Object getOperationQNameFromCallObj()
	{
		final String methodName = "getOperationQNameFromCallObj()"; //$NON-NLS-1$
		boolean isTraceInfoLoggable = traceLogger.isLogging(LogLevel.DEBUG_MIN);
		if (isTraceInfoLoggable) {
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName);
		}
		Object operationQName = null;
		Object callObject = getCallObject();
		if (callObject != null) {
			operationQName = invoke(callObject, "getOperationName", null, null); //$NON-NLS-1$
		}
		else {
			if (isTraceInfoLoggable) {
				traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Can't get Operation name because Call Object is null."); //$NON-NLS-1$
			}

		}
		if (isTraceInfoLoggable) {
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, operationQName);
		}
		return operationQName;
	}

	/**
	 * Get Call object from messageContext. Used on the client side.
	 */
	private Object getCallObject()
	{
		// This returns null when the property is absent or the reflection call fails. The caller
		// treats both cases the same way.
		return invoke(this.messageContext, "getProperty", //$NON-NLS-1$
				new Class[] { String.class },
				new Object[] { CALLOBJECT_PROPERTY_NAME });
	}

	// Server side: QName taken from the OperationDesc
	private Object getOperationQNameFromQName()
	{
		final String methodName = "getOperationQNameFromQName()"; //$NON-NLS-1$
		boolean isTraceInfoLoggable = traceLogger.isLogging(LogLevel.DEBUG_MIN);
		if (isTraceInfoLoggable) {
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName);
		}
		Object operationQName = null;
		Object operation = invoke(this.messageContext, "getOperation", null, null); //$NON-NLS-1$
		if (operation != null) {
			// This uses the element QName of the OperationDesc, not its plain name, so the
			// namespace reported by getTargetNameSpace comes from this QName.
			operationQName = invoke(operation, "getElementQName", null, null); //$NON-NLS-1$
		}
		else {
			if (isTraceInfoLoggable) {
				traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Can't get operation name because OperationDesc is null."); //$NON-NLS-1$
			}
		}
		if (isTraceInfoLoggable) {
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, operationQName);
		}
		return operationQName;
	}

	/**
	 * Gets the operation parameters.
	 * 
	 * @return See interface.
	 */
	public String[] getParameters()
	{
		final String methodName = "getParameters()"; //$NON-NLS-1$
		boolean isTraceInfoLoggable = traceLogger.isLogging(LogLevel.DEBUG_MIN);
		if (isTraceInfoLoggable) {
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName);
		}
		String[] parameters = null;
		// Get Operation description(OperationDesc)
		Object operation = invoke(this.messageContext, "getOperation", null, null); //$NON-NLS-1$
		if (operation != null) {
			// Get argument descriptions(ArrayList of ParameterDesc)
			ArrayList parameterArrayList = (ArrayList)invoke(operation, "getParameters", null, null); //$NON-NLS-1$
			if (parameterArrayList != null) {
				if (isTraceInfoLoggable) {
					traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Parameter list : " + parameterArrayList); //$NON-NLS-1$
				}
				// Get the number of arguments
				int numberOfParameters = parameterArrayList.size();
				// The array is sized to the descriptor list, so an operation with no arguments
				// gives an empty array and not null. Null is returned only when the descriptor or
				// its list is missing.
				parameters = new String[numberOfParameters];
				// Get name of each argument
				for (int ii = 0; ii < numberOfParameters; ++ii) {
					Object param = parameterArrayList.get(ii);
					// An entry is null when getName fails or returns null. The array length still
					// matches the parameter count.
					parameters[ii] = (String)invoke(param, "getName", null, null); //$NON-NLS-1$
				}
			}
			else {
				if (isTraceInfoLoggable) {
					traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Can't no parameters from OperationDesc."); //$NON-NLS-1$
				}
			}
		}
		else {
			if (isTraceInfoLoggable) {
				traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Can't get parameters because OperationDesc is null."); //$NON-NLS-1$
			}
		}

		if (isTraceInfoLoggable) {
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, parameters);
		}

		return parameters;
	}

	/**
	 * Gets the port name in the Web service.
	 * 
	 * @return See interface.
	 */
	public String getPortName()
	{
		final String methodName = "getPortName()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName);
		String portName = null;
		// This has the same unguarded Boolean unboxing as getOperationQName. A null result throws
		// NullPointerException.
		boolean isClient = ((Boolean)invoke(this.messageContext, "isClient", null, null)).booleanValue(); //$NON-NLS-1$
		if (isClient)
			portName = getPortNameFromProperties();
		else
			portName = getPortNameFromTargetService();
		// A blank or missing port name from either side is reported as "(unknown)".
		if (portName == null || portName.trim().length() == 0) {
			portName = "(unknown)"; //$NON-NLS-1$
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, portName);
		return portName;
	}

	/**
	 * only for requesting side
	 */
	private String getPortNameFromProperties()
	{
		final String methodName = "getPortNameFromProperties()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName);
		String portName = null;
		Object portNameQName = invoke(this.messageContext, "getProperty", //$NON-NLS-1$
				new Class[] { String.class },
				new Object[] { PORT_PROPERTY_NAME });
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Get QName of operation : " + portNameQName); //$NON-NLS-1$
		if (portNameQName != null)
			portName = (String)invoke(portNameQName, "getLocalPart", null, null); //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, portName);
		return portName;
	}

	/**
	 * only for responding side
	 */
	private String getPortNameFromTargetService()
	{
		final String methodName = "getPortNameFromTargetService()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName);
		// On the server side the target service name is used as the port name.
		String portName = (String)invoke(this.messageContext, "getTargetService", null, null); //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, portName);
		return portName;
	}

	/**
	 * NOTE: This implementation returns the same value for the target
	 * namespace, port namespace, and operation namespace.
	 * 
	 * @return See interface.
	 */
	public String getTargetNameSpace()
	{
		// The trace name here differs from the public method name, so trace entries appear under
		// getOperationNamespace().
		final String methodName = "getOperationNamespace()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName);
		String operationNamespace = null;
		Object operationQName = getOperationQName();
		if (operationQName != null) {
			operationNamespace = (String)invoke(operationQName, "getNamespaceURI", null, null); //$NON-NLS-1$
		}
		// No namespace is reported for document/literal operations
		if(operationNamespace == null || isDocumentLiteral()) {
			operationNamespace = "(unknown)"; //$NON-NLS-1$
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, operationNamespace);
		return operationNamespace;
	}

	// True if the operation uses document style with literal use
	private boolean isDocumentLiteral()
	{
		final String methodName = "isDocumentLiteral()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName);
		boolean isDocumentLiteral = false;
		Object operation = invoke(this.messageContext, "getOperation", null, null); //$NON-NLS-1$ 
		if(operation != null) {
			Object use       = invoke(operation, "getUse",        null, null); //$NON-NLS-1$
			Object style     = invoke(operation, "getStyle",      null, null); //$NON-NLS-1$
			// Each constant is read as a static field of the runtime class of the value it is
			// compared against. If either value is null, getField returns null and the comparison
			// becomes null == null.
			Object USE_LITERAl = getField(use, "LITERAL"); //$NON-NLS-1$
			Object STYLE_DOCUMENT = getField(style, "DOCUMENT"); //$NON-NLS-1$
			// Identity comparison relies on Use and Style being singleton constants. Two equal but
			// distinct instances would not match.
			isDocumentLiteral   = (use == USE_LITERAl) && (style == STYLE_DOCUMENT);
		}
		else {
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
				traceLogger.log(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, "Can't get information because OperationDesc is null."); //$NON-NLS-1$
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, Boolean.valueOf(isDocumentLiteral));
		return isDocumentLiteral;
	}

	/**
	 * Gets the transport used for the current Web service operation.
	 * 
	 * @return See interface.
	 */
	public String getTransport()
	{
		final String methodName = "getTransport()"; //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, methodName);
		String transport = (String)invoke(this.messageContext, "getTransportName", null, null); //$NON-NLS-1$
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, methodName, transport);
		return transport;
	}

	/**
	 * Initialize the AxisContextHelper if needed
	 * 
	 * This operation is optional and has a null-effect for Axis
	 * 
	 * @param wsmc
	 *            unused
	 */
	public void init(Object wsmc) {
		// Do nothing
	}


	// ##############PRIVATE STUFF##############

	/**
	 * This does a call to get a class method that we invoke with Java
	 * reflection. All of this is being done in a doPriv block to avoid any
	 * security restriction issues introduced by the reflection.
	 * 
	 * @param classObject
	 *            The bean instance on which to call the method.
	 * @param methodName
	 *            The name of the method to call.
	 * @param parameterTypes
	 *            The parameter types to specify when obtaining the method.
	 * @param parameters
	 *            The parameter values for performing the actual call.
	 * 
	 * @return The result of the method, or null if an error occurred.
	 */
	private Object invoke(final Object classObject, final String methodName, final Class[] parameterTypes, final Object[] parameters) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, "invoke", new Object[] { classObject, methodName, parameterTypes, parameters }); //$NON-NLS-1$
		}
		Object result = AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						Object result = null;
						// A null classObject throws NullPointerException here. The catch below
						// turns it into a null result, but the exception is only thrown because
						// this line is inside the try.
						Class clazz = classObject.getClass();
						try {
							// Only public methods are found, and the parameterTypes must match
							// exactly. Null means a method that takes no arguments.
							Method method = clazz.getMethod(methodName, parameterTypes);
							result = method.invoke(classObject, parameters);
						}
						catch (Throwable t) {
							// This logs without an isLogging check, unlike getField.
							traceLogger.exception(LogLevel.ERROR, CLASS_NAME, "invoke", t); //$NON-NLS-1$
							// Every failure, including a missing method or an exception thrown by
							// the target, comes back as null. Callers therefore cannot tell a
							// failure apart from a real null return.
							result = null;
						}
						return result;
					}
				});
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, "invoke", result); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Retrieve a static field value using Java Reflection.
	 * 
	 * @param classObject
	 *            The object whose class declares the field.
	 * @param fieldName
	 *            The name of the field to get.
	 * 
	 * @return The field value retrieved, or null if an error occurred.
	 */
	private Object getField(final Object classObject, final String fieldName) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, CLASS_NAME, "getField", new Object[] { classObject, fieldName }); //$NON-NLS-1$
		}
		Object result = AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						Object result = null;
						try {
							Class clazz = classObject.getClass();
							Field field = clazz.getField(fieldName);
							// The null receiver means only static fields can be read. For an
							// instance field, field.get throws and the method returns null.
							result = field.get(null);
						}
						catch (Throwable t) {
							if (traceLogger.isLogging(LogLevel.ERROR))
								traceLogger.exception(LogLevel.ERROR, CLASS_NAME, "getField", t); //$NON-NLS-1$
							result = null;
						}
						return result;
					}
				});
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, CLASS_NAME, "getField", result); //$NON-NLS-1$
		}
		return result;
	}

	public String getPortNameSpace() {
		// The port namespace and operation namespace are the same value as the target namespace.
		return getTargetNameSpace();
	}

	public String getOperationNameSpace() {
		return getTargetNameSpace();
	}

}
