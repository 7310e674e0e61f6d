/*
 * Finds the files that the running server's standard output and standard error are redirected to.
 * initialize builds the server.xml path from the user.install.root system property and the
 * AdminService's cell, node and process names, then parses the file. It takes the fileName
 * attribute of the first redirect element of each kind and expands its ${...} variables. The
 * getters return null before initialize has run or when no name was found.
 */
package com.ibm.tivoli.itcam.tema.was;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the running server's configuration document
 * (USER_INSTALL_ROOT/config/cells/CELL/nodes/NODE/servers/SERVER/server.xml, the identity taken
 * from the AdminService) for the file names of the outputStreamRedirect and errorStreamRedirect
 * elements. ${USER_INSTALL_ROOT}, ${LOG_ROOT} (USER_INSTALL_ROOT/logs) and ${SERVER_LOG_ROOT}
 * (LOG_ROOT/SERVER) are resolved, other variables from the system properties. The version
 * specific classes (was5.Was5Config, was6.Was6Config) are loaded by name.
 */
public abstract class WasConfig implements WasConfigMBean {

	private String m_stdoutFileName;
	private String m_stderrFileName;

	/**
	 * Throws when user.install.root is unset or the file cannot be parsed. In that case the fields
	 * keep their earlier values.
	 */
	public void initialize() throws Exception {
		AdminService adminService = AdminServiceFactory.getAdminService();
		String root = System.getProperty("user.install.root");
		if (root == null) {
			throw new Exception("user.install.root is not set");
		}
		String server = adminService.getProcessName();
		File serverXml = new File(root, "config" + File.separator + "cells" + File.separator + adminService.getCellName()
				+ File.separator + "nodes" + File.separator + adminService.getNodeName()
				+ File.separator + "servers" + File.separator + server + File.separator + "server.xml");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(serverXml);
		m_stdoutFileName = resolve(redirectFileName(doc, "outputStreamRedirect"), root, server);
		m_stderrFileName = resolve(redirectFileName(doc, "errorStreamRedirect"), root, server);
	}

	/**
	 * Only the first matching element counts. A missing element gives null, and so does an absent
	 * fileName, because DOM getAttribute returns "" for it.
	 */
	private static String redirectFileName(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		if (list.getLength() == 0) {
			return null;
		}
		String name = ((Element) list.item(0)).getAttribute("fileName");
		return name.length() == 0 ? null : name;
	}

	/**
	 * Example: "${SERVER_LOG_ROOT}/SystemOut.log" with root /opt/was and server server1 becomes
	 * "/opt/was/logs/server1/SystemOut.log". An unknown variable with no system property becomes
	 * "". A "${" without a closing brace ends expansion, and the rest of the text is copied
	 * unchanged.
	 */
	private static String resolve(String value, String root, String server) {
		if (value == null) {
			return null;
		}
		// Joined with "/" rather than File.separator, so on Windows the result mixes separators.
		String logRoot = root + "/logs";
		StringBuffer buff = new StringBuffer();
		int pos = 0;
		int start;
		while ((start = value.indexOf("${", pos)) != -1) {
			int end = value.indexOf('}', start);
			if (end == -1) {
				break;
			}
			buff.append(value.substring(pos, start));
			String var = value.substring(start + 2, end);
			String varValue;
			if (var.equals("USER_INSTALL_ROOT")) {
				varValue = root;
			} else if (var.equals("LOG_ROOT")) {
				varValue = logRoot;
			} else if (var.equals("SERVER_LOG_ROOT")) {
				varValue = logRoot + "/" + server;
			} else {
				varValue = System.getProperty(var, "");
			}
			buff.append(varValue);
			pos = end + 1;
		}
		buff.append(value.substring(pos));
		return buff.toString();
	}

	public String getJVStdoutFileName() {
		return m_stdoutFileName;
	}

	public String getJVStderrFileName() {
		return m_stderrFileName;
	}
}
