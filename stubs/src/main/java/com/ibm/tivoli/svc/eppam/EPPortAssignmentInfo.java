/*
 * Stand-in for the end-point port assignment service's entry (com.ibm.tivoli.svc.eppam):
 * one registered product/program/instance/service and its port.
 */
package com.ibm.tivoli.svc.eppam;

public class EPPortAssignmentInfo {
	private final String product, program, instance, service;
	private final int port;

	public EPPortAssignmentInfo(String product, String program, String instance, String service, int port) {
		this.product = product;
		this.program = program;
		this.instance = instance;
		this.service = service;
		this.port = port;
	}

	public String getProduct() {
		return product;
	}

	public String getProgram() {
		return program;
	}

	public String getInstance() {
		return instance;
	}

	public String getService() {
		return service;
	}

	public int getPort() {
		return port;
	}
}
