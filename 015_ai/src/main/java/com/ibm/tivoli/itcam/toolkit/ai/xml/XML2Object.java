package com.ibm.tivoli.itcam.toolkit.ai.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.ErrorHandler;

/**
 * Hands out the DOM document builders used by XMLParser and by the JMX engine's XML2Object.
 */
public class XML2Object {

	/**
	 * Returns a new non-validating, namespace-unaware document builder.
	 *
	 * @param errorHandler an org.xml.sax.ErrorHandler to install, or null for none
	 */
	public static DocumentBuilder getDocumentBuilder(Object errorHandler) throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(false);
		factory.setIgnoringComments(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		if (errorHandler instanceof ErrorHandler) {
			builder.setErrorHandler((ErrorHandler) errorHandler);
		}
		return builder;
	}
}
