/*
 * Describes a remembered J2C connection that other agents can cache. It exposes the lookup name of
 * its connection factory, a resource name, a product name and version, and the remembered
 * connection factory. IRememberedJ2CConnectionFactory and IRememberedJ2CInteraction declare the
 * same lookup name getter.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;

/**
 * Manages J2C Connections for caching by other agents.
 * 
 */

public interface IRememberedJ2CConnection extends IRememberedObject {

    public static final String ID =
        "@(#)42 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/rememberedobjects/IRememberedJ2CConnection.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/28/08 11:53:19"; //$NON-NLS-1$
    public static final String MAINT = "@(#) 183141";
    
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor\n"
			+ "\n"
			+ "5724-L62\n"
			+ "\n"
			+ "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";
	
	public String getConnectionFactoryLookupName();
	public String getResourceName();
	public String getProductName();
	public String getProductVersion();
	/**
	 * Typed as the general IRememberedObject rather than IRememberedJ2CConnectionFactory, so a
	 * caller must check the type before casting.
	 */
	public IRememberedObject getRememberedConnectionFactory();
	

}
