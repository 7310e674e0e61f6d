/*
 * Holds one flag recording whether the bootstrap classes were instrumented for lock analysis.
 * Callers reach it through a lazily created single instance, and loading the class also registers
 * it with BcmBootstrap as a product class.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * This singleton class allows us to access (at runtime) whether the bootstrap classes were modified for
 * the purpose of Lock Analysis.
 */

public class LockAnalysisBootstrap {
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Ltd. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";

	public static final String ID = "@(#)22 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/LockAnalysisBootstrap.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/20/06 14:00:50";
	public static final String MAINT = "@(#) 150689,165187";

	/**
	 * Created on the first call to getLockAnalysisBootstrap and then reused by later calls.
	 */
	private static LockAnalysisBootstrap theOneAndOnly;

	/**
	 * Defaults to false until setLockAnalysisInstrumentationPerformed is called.
	 */
	private boolean lockAnalysisInstrumentationPerformed;

	static {
		// Runs once, when the class is first initialized.
		BcmBootstrap.registerProductClass(LockAnalysisBootstrap.class);
	}

	private LockAnalysisBootstrap() {
	}

	public static LockAnalysisBootstrap getLockAnalysisBootstrap() {
		if (theOneAndOnly == null) {
			theOneAndOnly = new LockAnalysisBootstrap();
		}
		return theOneAndOnly;
	}

	public boolean wasLockAnalysisInstrumentationPerformed() {
		return lockAnalysisInstrumentationPerformed;
	}

	public void setLockAnalysisInstrumentationPerformed(boolean set) {
		lockAnalysisInstrumentationPerformed = set;
	}
}
