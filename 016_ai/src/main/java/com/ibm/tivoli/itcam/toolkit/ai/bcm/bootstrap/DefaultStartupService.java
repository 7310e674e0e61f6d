/*
 * Gives startup services a base that keeps a settable name, always reports itself enabled, and
 * does nothing on initialize or performService. Subclasses override only the steps they need.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * This class is the default, do-nothing implementation of the startup service.
 */

public abstract class DefaultStartupService implements IStartupService {
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";

	public static final String ID = "@(#)68 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/DefaultStartupService.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/25/08 13:31:47";
	public static final String MAINT = "@(#) F188265";

	/**
	 * Stays null until setName is called, and getServiceProviderName returns it unchanged.
	 */
	protected String name;

	protected DefaultStartupService() {
		super();
	}

	public String getServiceProviderName() {
		return name;
	}

	public boolean isServiceProviderEnabled() {
		return true;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void initialize(Object[] initParms) {
	}

	/**
	 * Returns null for every service name and parameter set.
	 */
	public Object performService(String serviceName, Object[] serviceParms) {
		return null;
	}
}
