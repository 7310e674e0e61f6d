package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * This interface must be implemented by the object responsible for noting interested parties in an orderly shutdown of the JVM.
 */

public interface IShutdownNotifier {
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n\n(C) Copyright Acme Ltd. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n@(#)                      \n";

	public static final String ID = "@(#)58 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/IShutdownNotifier.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/7/08 19:53:09";
	public static final String MAINT = "@(#) 187206";

	/**
	 * Register an interested party.
	 *
	 * @param obj the party interested in knowing that an orderly shutdown is in progress.
	 */
	void registerShutdownInterestedParty(IBootShutdownInterestedParty obj);
}
