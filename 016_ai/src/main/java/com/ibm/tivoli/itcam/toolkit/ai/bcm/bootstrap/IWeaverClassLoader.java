package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * The minimum requirements for any class loader that does custom weaving.
 */

public interface IWeaverClassLoader {

	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";

	public static final String ID = "@(#)14 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/IWeaverClassLoader.java, gpe, camkit61fp5if11, 2010611_FP5IF11 6/16/07 15:24:24";
	public static final String MAINT = "@(#) 157956,176908";

	/**
	 * Remember the context class loader.
	 */
	void rememberContextClassLoader();

	/**
	 * Forget the remembered context class loader.
	 */
	void forgetContextClassLoader();

	/**
	 * Set the indication of whether the classes are to be woven.
	 *
	 * @param w true if the weave should be active now; false if not.
	 */
	void setWeaveActive(boolean w);
}
