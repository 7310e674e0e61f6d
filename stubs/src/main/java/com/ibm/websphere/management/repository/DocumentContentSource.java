/*
 * Stand-in for WebSphere's DocumentContentSource
 * (com.ibm.websphere.management.repository.DocumentContentSource): the content of one document
 * of the configuration repository.
 */
package com.ibm.websphere.management.repository;

import java.io.InputStream;

public interface DocumentContentSource {
	InputStream getSource() throws Exception;
}
