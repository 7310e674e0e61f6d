package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;

/**
 * &lt;parm&gt; of a callback: what the injected code passes, by type name or number
 * (methodParm 1 with parmNumber, returnValue 2, exception 3, className 4, methodName 5, null 6,
 * field 7 with fieldName, this 8, beforeCallbackReturn 9, constant 10 with constant,
 * methodParms 11, familyMask 12, methodSignature 13, target 14, targetClass 15,
 * targetMethodName 16, targetMethodSignature 17).
 */
public class CallbackParm implements XMLParser.ParsableObject, ICallbackParm {

	static final String[] TYPE_NAMES = { null, "methodParm", "returnValue", "exception", "className", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		"methodName", "null", "field", "this", "beforeCallbackReturn", "constant", "methodParms", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		"familyMask", "methodSignature", "target", "targetClass", "targetMethodName", "targetMethodSignature" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	public String type;

	public String parmNumber;

	public String fieldName;

	public String constant;

	private byte parmType;

	private short methodParmNumber;

	public void prepare() throws Exception {
		if (type == null) {
			throw new XML2ObjectException("Callback parm type is missing"); //$NON-NLS-1$
		}
		parmType = 0;
		for (int i = 1; i < TYPE_NAMES.length; i++) {
			if (TYPE_NAMES[i].equalsIgnoreCase(type.trim()) || Integer.toString(i).equals(type.trim()))
				parmType = (byte) i;
		}
		if (parmType == 0) {
			throw new XML2ObjectException("Invalid callback parm type: " + type); //$NON-NLS-1$
		}
		if (parmType == 1) {
			try {
				methodParmNumber = Short.parseShort(String.valueOf(parmNumber).trim());
			} catch (NumberFormatException nfe) {
				throw new XML2ObjectException("Invalid callback parmNumber: " + parmNumber); //$NON-NLS-1$
			}
		}
		if (parmType == 7 && fieldName == null) {
			throw new XML2ObjectException("Callback field parm needs fieldName"); //$NON-NLS-1$
		}
	}

	public byte getCallbackParmType() {
		return parmType;
	}

	public String getCallbackFieldName() {
		return fieldName;
	}

	public short getMethodParameterNumber() {
		return methodParmNumber;
	}

	public String getConstantString() {
		return constant;
	}

	public boolean equals(Object o) {
		if (!(o instanceof CallbackParm))
			return false;
		CallbackParm other = (CallbackParm) o;
		return String.valueOf(type).equals(String.valueOf(other.type))
			&& String.valueOf(parmNumber).equals(String.valueOf(other.parmNumber))
			&& String.valueOf(fieldName).equals(String.valueOf(other.fieldName))
			&& String.valueOf(constant).equals(String.valueOf(other.constant));
	}
}
