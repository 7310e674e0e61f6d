/*
 * Declares the two calls used to wait on an asynchronous trigger: waitUntilReady takes the
 * trigger's configuration together with an IAsynchronousEventPostProcessor, and notifyReady takes
 * an optional event source and answers true or false.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.config.IAsynchronousTriggerConfigInfo;

public interface IAsynchronousTriggerWaiter {

	String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
		+ "5724-L62\n\n"
		+ "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	String ID = "@(#)59 1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/IAsynchronousTriggerWaiter.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/17/07 11:24:54";
	
	String MAINT = "@(#) 150689,167440,176135";

	public void waitUntilReady(
		IAsynchronousTriggerConfigInfo configInfo,
		IAsynchronousEventPostProcessor postProcessor);

	/**
	 * The event source has the same optional role as in eventPostProcessor, so callers may pass
	 * null.
	 */
	public boolean notifyReady(Object optionalEventSource);

}
