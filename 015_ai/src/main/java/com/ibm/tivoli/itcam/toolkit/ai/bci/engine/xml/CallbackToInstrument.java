package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;

import java.util.Vector;

/**
 * A callback injected into a method (&lt;before&gt;, &lt;after&gt;, &lt;exception&gt;,
 * &lt;around&gt;, &lt;catch&gt;, &lt;call&gt;): the callbackId of a &lt;callbackMethod&gt;, the
 * parms passed, whether it only runs while its family is enabled (condition="familyEnabled"),
 * for a catch the exception class mask, and for a call the called class/method/signature masks
 * and callPoint (before, after or exception).
 * The callback type is set by the slot it appears in.
 */
public class CallbackToInstrument implements XMLParser.ParsableObject, ICallbackToInstrument {

	public String callbackName;

	public String condition;

	public String catchClassnameMask;

	public String calledClassName;

	public String calledMethodName;

	public String calledMethodSignature;

	public String verifyClassName;

	/** For a call callback: before (default), after or exception of the call. */
	public String callPoint;

	public Vector parm = new Vector();

	private byte callbackType;

	private transient ICallbackMethod callbackMethod;

	private transient ICallbackParm[] parms;

	public String getparmClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.CallbackParm"; //$NON-NLS-1$
	}

	public void prepare() throws Exception {
		if (callbackName == null) {
			throw new XML2ObjectException("callbackName is missing"); //$NON-NLS-1$
		}
		if (condition != null && !condition.equalsIgnoreCase("always") && !condition.equalsIgnoreCase("familyEnabled")) { //$NON-NLS-1$ //$NON-NLS-2$
			throw new XML2ObjectException("Invalid callback condition: " + condition); //$NON-NLS-1$
		}
		for (int i = 0; i < parm.size(); i++)
			((XMLParser.ParsableObject) parm.get(i)).prepare();
	}

	void setCallbackType(byte type) {
		callbackType = type;
	}

	public ICallbackMethod getCallbackMethod(IBCMConfigRoot bcmConfigRoot) {
		if (callbackMethod == null)
			callbackMethod = bcmConfigRoot.getCallbackMethod(callbackName);
		return callbackMethod;
	}

	public String getCallbackName() {
		return callbackName;
	}

	public byte getCallbackType() {
		return callbackType;
	}

	public ICallbackParm[] getCallbackParms() {
		if (parms == null) {
			ICallbackParm[] newParms = new ICallbackParm[parm.size()];
			parm.toArray(newParms);
			parms = newParms;
		}
		return parms;
	}

	public byte getCallbackConditionType() {
		return "familyEnabled".equalsIgnoreCase(condition) ? (byte) 1 : (byte) 0; //$NON-NLS-1$
	}

	public String getCatchClassnameMask() {
		return catchClassnameMask;
	}

	public boolean doesCallMatch(String calledClass, String calledMethod, String calledSignature) {
		return matches(calledClassName, calledClass) && matches(calledMethodName, calledMethod)
			&& matches(calledMethodSignature, calledSignature);
	}

	public String callMatchVerifyClassName(String calledClass, String calledMethod, String calledSignature) {
		return doesCallMatch(calledClass, calledMethod, calledSignature) ? verifyClassName : null;
	}

	private static boolean matches(String mask, String value) {
		if (mask == null)
			return true;
		if (value == null)
			return false;
		return new StringMask(mask, true).matches(value.replace('/', '.')) || new StringMask(mask, true).matches(value);
	}

	public boolean equals(Object o) {
		return (o instanceof CallbackToInstrument) && callbackName != null
			&& callbackName.equals(((CallbackToInstrument) o).callbackName);
	}
}
