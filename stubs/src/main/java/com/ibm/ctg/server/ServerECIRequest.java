/*
 * Stand-in for the CICS Transaction Gateway daemon's ECI request (com.ibm.ctg.server.ServerECIRequest):
 * a request the gateway daemon has read from a client, which executeECI runs against CICS through
 * the daemon's local gateway.
 */
package com.ibm.ctg.server;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGateway;

import java.io.IOException;

public class ServerECIRequest extends ECIRequest {

	public int executeECI() throws IOException {
		return new JavaGateway("local", 0).flow(this);
	}
}
