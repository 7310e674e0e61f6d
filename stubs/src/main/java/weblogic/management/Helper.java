/*
 * Stand-in for the WebLogic management helper (weblogic.management.Helper). No WebLogic admin
 * server runs here: the stand-in admin server is the domain file named by the system property
 * "weblogic.standin.domain" (see MBeanHome); without it the admin server counts as unreachable.
 */
package weblogic.management;

import java.io.File;

public class Helper {
	public static MBeanHome getAdminMBeanHome(String user, String password, String url) {
		String domain = System.getProperty("weblogic.standin.domain");
		if (domain == null || !new File(domain).isFile()) {
			throw new IllegalArgumentException("Cannot connect to the admin server at " + url);
		}
		return new MBeanHome(new File(domain));
	}
}
