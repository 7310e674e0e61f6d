package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

/**
 * One parameter passed to a callback. getCallbackParmType tells what is pushed: 1 a method
 * argument (getMethodParameterNumber), 2 the return value, 3 the exception, 4 the class name,
 * 5 the method name, 6 null, 7 a field value (getCallbackFieldName), 8 this, 9 the return value
 * of the before callback, 10 a string constant (getConstantString), 11 the arguments as
 * Object[], 12 the family consumer mask, 13 the method signature, 14 to 17 the target object,
 * class, method name and signature of a call.
 */
public interface ICallbackParm {

	public byte getCallbackParmType();

	/**
	 * @return the field name for a field parameter.
	 */
	public String getCallbackFieldName();

	/**
	 * @return the number (from 0) of the method argument for an argument parameter.
	 */
	public short getMethodParameterNumber();

	/**
	 * @return the string for a constant parameter.
	 */
	public String getConstantString();
}
