/*
 * Stand-in for the CICS Transaction Gateway's gateway interface (com.ibm.ctg.client.GatewayInterface):
 * the factory of the real gateway connection for a URL and port.
 */
package com.ibm.ctg.client;

public class GatewayInterface {

	public JavaGateway realInstance(String url, int port) {
		return new JavaGateway(url, port);
	}
}
