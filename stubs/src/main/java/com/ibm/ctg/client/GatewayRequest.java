/*
 * Stand-in for the CICS Transaction Gateway's client request (com.ibm.ctg.client.GatewayRequest):
 * what a JavaGateway flows to CICS.
 */
package com.ibm.ctg.client;

public abstract class GatewayRequest {
}
