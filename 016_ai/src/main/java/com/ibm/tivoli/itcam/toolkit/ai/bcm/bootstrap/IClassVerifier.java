package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * This interface is implemented by whomever knows how to verify the proper format of a class.
 */

public interface IClassVerifier {
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";

	public static final String ID = "@(#)13 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/IClassVerifier.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/11/06 14:30:55";
	public static final String MAINT = "@(#) 157956";

	/**
	 * Verify that the specified byte array contains a valid class file image.
	 *
	 * @param className the name of the class.
	 * @param classBytes the byte array containing the class file image.
	 * @return true if the class file image looks valid; false if it looks questionable.
	 */
	boolean verifyClass(String className, byte[] classBytes);
}
