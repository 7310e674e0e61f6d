/*
 * Marks an aspect as lock instrumentation: it adds no methods to IAppInstrumentationAspect, only
 * string constants that implementing classes inherit.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * The lock aspect interface.
 */
public interface ILockAspect extends IAppInstrumentationAspect {
	/**
	 * Declared without public, but as interface fields ID and MAINT are still public static final.
	 */
	final static String ID =  "@(#)78 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ILockAspect.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/25/06 12:35:18";
	static final String MAINT = "@(#) 154203";

	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$
}
