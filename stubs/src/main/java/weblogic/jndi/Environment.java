/*
 * Stand-in for the WebLogic JNDI environment (weblogic.jndi): holds the SSL client identity used
 * for t3s connections, handed to the initial context as environment properties.
 */
package weblogic.jndi;

import java.io.InputStream;
import java.util.Hashtable;

public class Environment {
	private InputStream[] sslClientCertificate;
	private String sslClientKeyPassword;

	public void setSSLClientCertificate(InputStream[] chain) {
		sslClientCertificate = chain;
	}

	public void setSSLClientKeyPassword(String password) {
		sslClientKeyPassword = password;
	}

	public Hashtable getProperties() {
		Hashtable properties = new Hashtable();
		if (sslClientCertificate != null) {
			properties.put("weblogic.jndi.sslClientCertificate", sslClientCertificate);
		}
		if (sslClientKeyPassword != null) {
			properties.put("weblogic.jndi.sslClientKeyPassword", sslClientKeyPassword);
		}
		return properties;
	}
}
