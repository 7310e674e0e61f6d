/*
 * Describes remembered data for a JMS queue used in monitoring. It reports the queue name and
 * provider URL and links to the remembered JMS session. IRememberedJMSAccessor declares the same
 * session and provider URL getters.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;

/**
 * Keeps info associated with a JMS Queue object to enable monitoring of the environment
 * 
 */
public interface IRememberedJMSQueue extends IRememberedObject {

    public static final String ID =
        "@(#)47 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/rememberedobjects/IRememberedJMSQueue.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/28/08 11:53:23"; //$NON-NLS-1$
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
	 * The queue name is the only member here that IRememberedJMSAccessor does not also declare.
	 */
	public String getQueueName();
	public IRememberedJMSSession getRememberedSession();
	public String getProviderURL();
}
