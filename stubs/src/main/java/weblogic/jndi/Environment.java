/*
 * Stand-in for the WebLogic JNDI environment (weblogic.jndi): holds the SSL client identity used
 * for t3s connections.
 */
package weblogic.jndi;

import java.io.InputStream;

public class Environment {
	private InputStream[] sslClientCertificate;
	private String sslClientKeyPassword;

	public void setSSLClientCertificate(InputStream[] chain) {
		sslClientCertificate = chain;
	}

	public void setSSLClientKeyPassword(String password) {
		sslClientKeyPassword = password;
	}
}
