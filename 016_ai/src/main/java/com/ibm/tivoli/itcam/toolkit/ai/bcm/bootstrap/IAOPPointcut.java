package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * The interface to a Pointcut in the AOP file.
 */

public interface IAOPPointcut {
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";
	public static final String ID = "@(#)27 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/IAOPPointcut.java, gpe, camkit61fp5if11, 2010611_FP5IF11 6/20/07 19:00:24";
	public static final String MAINT = "@(#) 177406";

	/**
	 * Access the name of this pointcut.
	 * 
	 * @return the name
	 */
	String getName();

	/**
	 * Access the expression that describes this pointcut.
	 * 
	 * @return the expression
	 */
	String getExpression();
}
