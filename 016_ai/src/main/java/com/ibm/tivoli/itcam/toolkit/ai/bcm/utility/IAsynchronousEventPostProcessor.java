package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

/**
 * This is the interface that can be implemented by a customer-supplied class
 * that wishes to be notified of an asynchronous "event".
 */

public interface IAsynchronousEventPostProcessor {

	String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
		+ "5724-L62\n\n"
		+ "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	String ID = "@(#)58 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/IAsynchronousEventPostProcessor.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/25/06 20:30:27";
	
	String MAINT = "@(#) 150689,167440";

	/**
	 * This is the method that will be called following an asynchronous event.
	 * @param optionalEventSource this is an optional id of the event that
	 * caused this postprocessor to be driven.  It could be a servlet request
	 * object, but may also be null.
	 */
	
	void eventPostProcessor(Object optionalEventSource);

}
