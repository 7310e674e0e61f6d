/*
 * Stand-in for the WebLogic PEM certificate stream (weblogic.security): passes the PEM text of a
 * certificate or key file on to the SSL setup.
 */
package weblogic.security;

import java.io.FilterInputStream;
import java.io.InputStream;

public class PEMInputStream extends FilterInputStream {
	public PEMInputStream(InputStream in) {
		super(in);
	}
}
