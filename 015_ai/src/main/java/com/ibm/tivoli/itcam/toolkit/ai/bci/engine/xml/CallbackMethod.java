package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.xml.EnableableXMLTag;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;

/**
 * &lt;callbackMethod&gt; of a &lt;callbackClass&gt;: a static method (methodName,
 * methodSignature) that injected code calls, known to the callbacks by its callbackId.
 */
public class CallbackMethod extends EnableableXMLTag implements ICallbackMethod {

	public String callbackId;

	public String methodName;

	public String methodSignature;

	private transient ICallbackClass callbackClass;

	private transient JavaType[] parms;

	private transient JavaType returnType;

	public void prepare() throws Exception {
		super.prepare();
		if (callbackId == null || methodName == null || methodSignature == null) {
			throw new XML2ObjectException("callbackMethod needs callbackId, methodName and methodSignature"); //$NON-NLS-1$
		}
		try {
			parms = JavaType.getParmsFromMethodSignature(methodSignature);
			returnType = JavaType.getReturnFromMethodSignature(methodSignature);
		} catch (Exception e) {
			throw new XML2ObjectException("Invalid callbackMethod signature " + methodSignature + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (parms == null || returnType == null) {
			throw new XML2ObjectException("Invalid callbackMethod signature " + methodSignature); //$NON-NLS-1$
		}
	}

	void setCallbackClass(ICallbackClass callbackClass) {
		this.callbackClass = callbackClass;
	}

	/** Links a method merged in from another file, or read back from the checkpoint, to its class. */
	public void setCallbackClassOf(CallbackClass owner) {
		this.callbackClass = owner;
	}

	public String getClassName() {
		return callbackClass == null ? null : callbackClass.getClassName();
	}

	public String getMethodName() {
		return methodName;
	}

	public String getMethodSignature() {
		return methodSignature;
	}

	public ICallbackClass getCallbackClass() {
		return callbackClass;
	}

	public JavaType[] getParms() {
		if (parms == null) {
			try {
				parms = JavaType.getParmsFromMethodSignature(methodSignature);
			} catch (JavaType.InvalidInternalType e) {
				// checked by prepare()
			}
		}
		return parms;
	}

	public JavaType getReturnType() {
		if (returnType == null) {
			try {
				returnType = JavaType.getReturnFromMethodSignature(methodSignature);
			} catch (JavaType.InvalidInternalType e) {
				// checked by prepare()
			}
		}
		return returnType;
	}

	public String getCallbackId() {
		return callbackId;
	}

	/**
	 * @return true when the callback class is declared (runtimeEnabledField="true") to have a
	 *         static boolean field "enabled" that the injected code tests before calling
	 */
	public boolean doesCallbackClassHaveRuntimeEnabledMethod() {
		return callbackClass instanceof CallbackClass && ((CallbackClass) callbackClass).hasRuntimeEnabledMethod();
	}

	public boolean equals(Object o) {
		return (o instanceof CallbackMethod) && callbackId != null
			&& callbackId.equals(((CallbackMethod) o).callbackId);
	}
}
