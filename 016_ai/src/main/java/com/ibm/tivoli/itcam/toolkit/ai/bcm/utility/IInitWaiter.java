package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

/**
 * Single-method callback that runs a deferred initialization step.
 */
public interface IInitWaiter {
	String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
		+ "5724-L62\n\n"
		+ "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	String ID = "@(#)61 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/IInitWaiter.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:47:28";
	
	String MAINT = "@(#) 150689";

	void run();

}
