/*
 * Stand-in for WebSphere's ConfigRepositoryFactory
 * (com.ibm.websphere.management.repository.ConfigRepositoryFactory): the repository is the
 * directory <user.install.root>/config; extract opens the document file.
 */
package com.ibm.websphere.management.repository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ConfigRepositoryFactory {
	public static ConfigRepository getConfigRepository() {
		final File root = new File(System.getProperty("user.install.root", "."), "config");
		return new ConfigRepository() {
			public DocumentContentSource extract(String uri) throws Exception {
				final File file = new File(root, uri);
				if (!file.isFile()) {
					throw new FileNotFoundException(file.getPath());
				}
				return new DocumentContentSource() {
					public InputStream getSource() throws Exception {
						return new FileInputStream(file);
					}
				};
			}
		};
	}
}
