package com.ibm.tivoli.itcam.dc.orbinterpretor;

/**
 * The thread-local of Interceptor.SerialNum: a thread starts out not entered (Integer 0).
 */
class InterceptorClosure extends ThreadLocal {

	private final Object serialNum;

	/** @param serialNum the Interceptor.SerialNum that owns this thread-local */
	InterceptorClosure(Object serialNum) {
		this.serialNum = serialNum;
	}

	protected Object initialValue() {
		return new Integer(0);
	}
}
