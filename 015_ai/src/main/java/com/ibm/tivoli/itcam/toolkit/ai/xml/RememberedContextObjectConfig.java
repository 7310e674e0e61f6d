/*
 * Turns the two parameter-number attributes into shorts in prepare. The short getters return those
 * parsed values, so they give 0 until prepare has succeeded.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IRememberedContextObject;

/**
 * &lt;rememberedContextObject&gt; of an edge request: the method parameter (inputParmNumber,
 * 1-based) whose object of class rememberedObjectClass is kept in context slot contextParmNumber.
 */
public class RememberedContextObjectConfig implements XMLParser.ParsableObject, IRememberedContextObject {

	public String inputParmNumber;

	public String contextParmNumber;

	public String rememberedObjectClass;

	/**
	 * Stays 0 until prepare parses inputParmNumber.
	 */
	private short inputParm;

	private short contextParm;

	public void prepare() throws Exception {
		if (inputParmNumber == null || contextParmNumber == null) {
			throw new XML2ObjectException("rememberedContextObject needs inputParmNumber and contextParmNumber"); //$NON-NLS-1$
		}
		// Values are trimmed, so " 2 " parses to 2. A value outside the short range, such as
		// 40000, throws NumberFormatException, which is reported as an XML2ObjectException.
		try {
			inputParm = Short.parseShort(inputParmNumber.trim());
			contextParm = Short.parseShort(contextParmNumber.trim());
		} catch (NumberFormatException nfe) {
			throw new XML2ObjectException("Invalid rememberedContextObject parameter number: " + inputParmNumber + ", " + contextParmNumber); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public short getInputParmNumber() {
		return inputParm;
	}

	public short getContextParmNumber() {
		return contextParm;
	}

	public String getRememberedObjectClassName() {
		return rememberedObjectClass;
	}

	public boolean equals(Object o) {
		if (!(o instanceof RememberedContextObjectConfig))
			return false;
		RememberedContextObjectConfig other = (RememberedContextObjectConfig) o;
		// String.valueOf turns null into "null", so two missing values compare equal. The raw
		// strings are compared, so "2" and " 2" differ, and rememberedObjectClass plays no part.
		return String.valueOf(inputParmNumber).equals(String.valueOf(other.inputParmNumber))
			&& String.valueOf(contextParmNumber).equals(String.valueOf(other.contextParmNumber));
	}
}
