/*
 * Stand-in for the CICS Transaction Gateway's ECI request (com.ibm.ctg.client.ECIRequest): the
 * server and program to call with a COMMAREA, which the call replaces by the program's answer,
 * and the CICS return code.
 */
package com.ibm.ctg.client;

public class ECIRequest extends GatewayRequest {
	public String Server;
	public String Program;
	public byte[] Commarea;
	public int Cics_Rc;

	public ECIRequest(String server, String program, byte[] commarea) {
		Server = server;
		Program = program;
		Commarea = commarea;
	}

	public int getCicsRc() {
		return Cics_Rc;
	}
}
