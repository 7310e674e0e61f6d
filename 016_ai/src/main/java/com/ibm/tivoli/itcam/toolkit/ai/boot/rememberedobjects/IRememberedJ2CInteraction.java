package com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;

/**
 * Manages Interactions that use a connection to an Enterprise information system
 *
 * Identifies information that can then be used to aggregate performance of the
 * interactions with the same system using the same connection factory.
 * 
 */

public interface IRememberedJ2CInteraction extends IRememberedObject {

    public static final String ID =
        "@(#)44 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/rememberedobjects/IRememberedJ2CInteraction.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/28/08 11:53:21"; //$NON-NLS-1$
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
	
	/**
	 * Same key as on the connection and factory, letting interactions with one system be grouped
	 * by factory.
	 */
	public String getConnectionFactoryLookupName();
	/**
	 * Link back to the connection this interaction used, giving access to its resource and product
	 * details.
	 */
	public IRememberedJ2CConnection getRememberedConnection();
	

}
