package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * This interface must be implemented by the custom weaver.
 */

public interface ICustomWeaver {
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";

	public static final String ID = "@(#)19 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/ICustomWeaver.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/13/07 20:00:18";
	public static final String MAINT = "@(#) 171452";

	/**
	 * Delivery of class bytes that the custom weaver may weave and optionally change.
	 *
	 * <P>Return either the input value that was passed in or another byte array.
	 *
	 * @param className the name of the class (as per the standard Java class loading protocol).
	 * @param classFileImage the current image of the class file before it is loaded into the JVM.
	 * @param classLoader the class loader we use in the current context (or will use).
	 * @param XMLFileUsed an object that describes the XML model in effect.
	 * @return the byte array that we will use for the class.
	 */
	byte[] weaveBytes(String className, byte[] classFileImage, ClassLoader classLoader, IAOPXMLFile XMLFileUsed);

	/**
	 * An orderly shutdown of the JVM is starting.
	 */
	void shutdown();

	/**
	 * A request has been made to release all resources held for this loader.
	 *
	 * @param classLoader the class loader that the JVM is giving up resources for.
	 * @return true if the weaver has resources it can give up for this loader.
	 */
	boolean releaseClassLoader(ClassLoader classLoader);

	/**
	 * Indicate whether verification is required.
	 *
	 * @param verifyRequired is true if verification is required
	 */
	void setVerificationRequired(boolean verifyRequired);

	/**
	 * Set the name of the weaver.
	 *
	 * @param name value specified for name attribute
	 */
	void setName(String name);
}
