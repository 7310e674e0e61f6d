package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

/**
 * This is the interface that is used to determine if anything has been 
 * specified by the customer as a request to remember the 
 * context object.
 */
public interface IRememberedContextObject {
	
	String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
		+ "5724-L62\n\n"
		+ "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";	
	
	String ID = "@(#)45 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/IRememberedContextObject.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:52:18";	
	
	String MAINT = "@(#) 150689";
		
	/**
	 * Get the parameter number (zero-based) of the input parameter
	 * that is to be remembered.
	 * @return the input parameter number
	 */
	public short getInputParmNumber();

	/**
	 * Get the parameter number (zero-based) of the context parameter
	 * that is to be remembered.
	 * @return the context parameter number
	 */
	public short getContextParmNumber();

	/**
	 * Get the class name of the remembered object
	 * @return The class name
	 */
	public String getRememberedObjectClassName();

}
