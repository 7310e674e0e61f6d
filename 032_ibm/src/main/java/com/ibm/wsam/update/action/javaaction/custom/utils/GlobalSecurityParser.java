package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.logging.Logger;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads whether global security is enabled in the configuration of a WebSphere cell
 * (attribute "enabled" of the root element of config/cells/&lt;cell&gt;/security.xml).
 */
public class GlobalSecurityParser {
	private static Logger logger = Logger.get(GlobalSecurityParser.class);

	/**
	 * @return 0 if global security is disabled, 1 if it is enabled, -1 if that can't be told.
	 */
	public static int isWSGSEnabled(String wasHome, String cell) {
		File securityXml = new File(wasHome + File.separator + "config" + File.separator + "cells"
				+ File.separator + cell + File.separator + "security.xml");
		if (!securityXml.isFile()) {
			logger.info("No security configuration {0}", securityXml);
			return -1;
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(securityXml).getDocumentElement();
			String enabled = root.getAttribute("enabled");
			if (enabled.equalsIgnoreCase("true")) {
				return 1;
			} else if (enabled.equalsIgnoreCase("false")) {
				return 0;
			}
		} catch (Exception e) {
			logger.warn("Failed to read {0}: {1}", new Object[] {securityXml, e});
		}
		return -1;
	}
}
