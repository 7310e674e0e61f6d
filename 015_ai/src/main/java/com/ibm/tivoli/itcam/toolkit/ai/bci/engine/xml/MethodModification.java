/*
 * Holds one parsed methodModification element: name and signature masks plus callbacks in fixed
 * slots and two lists. prepare() validates the element and stamps each callback with a type number
 * taken from its slot, so callback types are only meaningful after prepare. ClassToModify uses
 * matches to choose this modification for a method.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IMethodModification;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * &lt;methodModification&gt;: the methods (name and signature masks) of a modified class and the
 * callbacks injected into them.
 */
public class MethodModification implements XMLParser.ParsableObject, IMethodModification {

	public String methodName;

	public String methodSignature;

	public CallbackToInstrument before;

	public CallbackToInstrument after;

	public CallbackToInstrument exception;

	public CallbackToInstrument around;

	public Vector catchCallback = new Vector();

	public Vector callCallback = new Vector();

	public String getcatchCallbackClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.CallbackToInstrument"; //$NON-NLS-1$
	}

	public String getcallCallbackClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.CallbackToInstrument"; //$NON-NLS-1$
	}

	public void prepare() throws Exception {
		if (methodName == null) {
			throw new XML2ObjectException("methodModification methodName is missing"); //$NON-NLS-1$
		}
		// Slot type numbers are 1 before, 2 after, 3 exception, 4 around, 5 each catch callback,
		// and 6 to 8 call callbacks.
		prepare(before, (byte) 1);
		prepare(after, (byte) 2);
		prepare(exception, (byte) 3);
		prepare(around, (byte) 4);
		for (int i = 0; i < catchCallback.size(); i++)
			prepare((CallbackToInstrument) catchCallback.get(i), (byte) 5);
		for (int i = 0; i < callCallback.size(); i++) {
			CallbackToInstrument call = (CallbackToInstrument) callCallback.get(i);
			// A null callPoint defaults to "before". The lookup is case-sensitive, so "after"
			// gives index 1 and type 7, while "After" is rejected.
			String point = (call.callPoint == null) ? "before" : call.callPoint; //$NON-NLS-1$
			int index = java.util.Arrays.asList(new String[] { "before", "after", "exception" }).indexOf(point); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (index < 0) {
				throw new XML2ObjectException("Invalid callPoint: " + point); //$NON-NLS-1$
			}
			prepare(call, (byte) (6 + index));
		}
	}

	/**
	 * An empty slot is skipped. prepare runs before the type is set, so an invalid callback throws
	 * before it gets a type.
	 */
	private static void prepare(CallbackToInstrument callback, byte type) throws Exception {
		if (callback != null) {
			callback.prepare();
			callback.setCallbackType(type);
		}
	}

	boolean matches(String name, String signature) {
		// A null signature mask matches every signature; methodName is non-null once prepare has
		// passed.
		return new StringMask(methodName, true).matches(name)
			&& (methodSignature == null || new StringMask(methodSignature, true).matches(signature));
	}

	public ICallbackToInstrument getBeforeCallback() {
		return before;
	}

	public ICallbackToInstrument getAfterCallback() {
		return after;
	}

	public ICallbackToInstrument getExceptionCallback() {
		return exception;
	}

	public ICallbackToInstrument getAroundCallback() {
		return around;
	}

	/**
	 * Has one or two entries: the name mask, then the signature mask only when one is given.
	 */
	public List getMethodIdentificationObjects() {
		List list = new ArrayList();
		list.add(methodName);
		if (methodSignature != null)
			list.add(methodSignature);
		return list;
	}

	public ICallbackToInstrument[] getCatchCallbacks() {
		return (ICallbackToInstrument[]) catchCallback.toArray(new ICallbackToInstrument[catchCallback.size()]);
	}

	public ICallbackToInstrument[] getCallCallbacks() {
		return (ICallbackToInstrument[]) callCallback.toArray(new ICallbackToInstrument[callCallback.size()]);
	}

	public boolean equals(Object o) {
		if (!(o instanceof MethodModification))
			return false;
		MethodModification other = (MethodModification) o;
		// Uses String.valueOf, so two null signatures compare as equal.
		return String.valueOf(methodName).equals(String.valueOf(other.methodName))
			&& String.valueOf(methodSignature).equals(String.valueOf(other.methodSignature));
	}
}
