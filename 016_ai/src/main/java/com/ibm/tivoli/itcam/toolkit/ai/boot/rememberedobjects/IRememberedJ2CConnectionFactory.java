/*
 * Holds what is kept for a J2C connection factory so that statistics about connection use can be
 * aggregated. Besides its constants, it declares only the factory's lookup name.
 * IRememberedJ2CConnection and IRememberedJ2CInteraction declare the same getter, so remembered
 * records of all three kinds can be matched on that name.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;

/**
 * Keeps info associated with a ConnectionFactory so that statistics about the use of the
 * connection can be aggregated.
 * 
 */

public interface IRememberedJ2CConnectionFactory
	extends IRememberedObject{
	
    public static final String ID =
        "@(#)43 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/rememberedobjects/IRememberedJ2CConnectionFactory.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/28/08 11:53:20"; //$NON-NLS-1$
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


}
