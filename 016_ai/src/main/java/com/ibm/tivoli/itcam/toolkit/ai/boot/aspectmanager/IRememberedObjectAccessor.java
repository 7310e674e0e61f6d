/*
 * Gives access to the IRememberedObject associated with an instance through one getter and one
 * setter; the interface keeps no state, so the implementing class owns where that object is
 * stored.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * An accessor for the remembered object associated with an instance
 */
public interface IRememberedObjectAccessor {
	final static String ID =  "@(#)56 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IRememberedObjectAccessor.java, itcam.toolkit, camkit61fp5if11, 2010611_FP5IF11 4/28/08 13:22:17";

	static final String MAINT = "@(#) 184117";
	
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$
	
	/**
	 * Nothing in this declaration rules out a null result.
	 */
	public IRememberedObject _cyn_getRememberedObject();
	
	public void _cyn_setRememberedObject(IRememberedObject ro);
}
