package com.ibm.tivoli.itcam.toolkit.ai.xml;

/**
 * Reports a configuration file that cannot be read or a tag whose value is not valid
 * (thrown by XMLParser and by the prepare() methods of the tag classes).
 */
public class XML2ObjectException extends Exception {

	public XML2ObjectException(String message) {
		super(message);
	}
}
