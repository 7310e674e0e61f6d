/*
 * Stand-in for the CICS Transaction Gateway's gateway connection (com.ibm.ctg.client.JavaGateway):
 * flow runs an ECI request against the programs installed in this JVM (a program takes the
 * COMMAREA and returns the new one); an unknown program gives ECI_ERR_NO_CICS (-3).
 */
package com.ibm.ctg.client;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JavaGateway {
	public static final int ECI_ERR_NO_CICS = -3;

	/** The programs a flow can call */
	public interface Program {
		byte[] run(byte[] commarea);
	}

	private static final Map programs = new HashMap();

	private final String url;

	public JavaGateway(String url, int port) {
		this.url = url + ":" + port;
	}

	public static synchronized void install(String server, String program, Program code) {
		programs.put(server + "/" + program, code);
	}

	public int flow(GatewayRequest request) throws IOException {
		ECIRequest eci = (ECIRequest) request;
		Program program;
		synchronized (JavaGateway.class) {
			program = (Program) programs.get(eci.Server + "/" + eci.Program);
		}
		if (program == null) {
			eci.Cics_Rc = ECI_ERR_NO_CICS;
		} else {
			eci.Commarea = program.run(eci.Commarea);
			eci.Cics_Rc = 0;
		}
		return eci.Cics_Rc;
	}

	public String getAddress() {
		return url;
	}
}
