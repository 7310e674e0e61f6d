package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * This interface must be implemented by a startup service.
 */

public interface IStartupService extends IServiceProvider {
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";

	public static final String ID = "@(#)69 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/IStartupService.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/25/08 13:31:48";
	public static final String MAINT = "@(#) F188265";

	/**
	 * Initialize the service.
	 *
	 * @param initParms optional initialization parameters.
	 */
	void initialize(Object[] initParms);

	/**
	 * The setting of the name.
	 *
	 * @param name in the object
	 */
	void setName(String name);

	/**
	 * Actual logic of the startup service.
	 *
	 * @param serviceName the point in the startup sequence at which this method was called.
	 * @param serviceParms optional parameters
	 * @return an indication to the caller of how things went.
	 */
	Object performService(String serviceName, Object[] serviceParms);
}
