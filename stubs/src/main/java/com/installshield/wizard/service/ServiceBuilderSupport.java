/*
 * Stand-in for the installer framework's archive builder hand-on
 * (com.installshield.wizard.service): takes the classes and resources a platform service needs
 * into the installer archive being built.
 */
package com.installshield.wizard.service;

import java.io.IOException;
import java.net.URL;

public interface ServiceBuilderSupport {
	void putClass(String className) throws IOException;

	void putResource(URL resource, String name) throws IOException;
}
