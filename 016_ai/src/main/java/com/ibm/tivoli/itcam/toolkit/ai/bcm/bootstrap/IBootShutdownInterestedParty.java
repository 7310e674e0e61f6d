package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * This interface is implemented by those who are interested in shutting down orderly.
 * The only method in the interface tells the implementer that the JVM is starting an orderly shutdown.
 */

public interface IBootShutdownInterestedParty {
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n\n(C) Copyright Acme Ltd. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n@(#)                      \n";

	public static final String ID = "@(#)57 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/IBootShutdownInterestedParty.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/7/08 19:53:08";
	public static final String MAINT = "@(#) 187206";

	/**
	 * An orderly shutdown of the JVM is starting.
	 */
	void notifyShutdownInProgress();
}
