package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

/**
 * This class is the default implementation of the custom weaver interface.
 */

public class CustomWeaverDefaultImpl implements ICustomWeaver {
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";

	public static final String ID = "@(#)18 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/CustomWeaverDefaultImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/13/07 20:00:17";
	public static final String MAINT = "@(#) 171452";

	/**
	 * Public constructor.
	 */
	public CustomWeaverDefaultImpl() {
		// Holds no state, so one instance can be shared freely.
		super();
	}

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
	public byte[] weaveBytes(String className, byte[] classFileImage, ClassLoader classLoader, IAOPXMLFile XMLFileUsed) {
		// nothing to change here
		return classFileImage;
	}

	/**
	 * An orderly shutdown of the JVM is starting.
	 */
	public void shutdown() {
		// nothing to change here
	}

	/**
	 * A request has been made to release all resources held for this loader.
	 *
	 * @param classLoader the class loader that the JVM is giving up resources for.
	 * @return true if the weaver has resources it can give up for this loader.
	 */
	public boolean releaseClassLoader(ClassLoader classLoader) {
		// nothing to change here
		return false;
	}

	/**
	 * Indicate whether verification is required.
	 *
	 * @param verifyRequired is true if verification is required
	 */
	public void setVerificationRequired(boolean verifyRequired) {
		// nothing to change here
	}

	/**
	 * The name is ignored, so this weaver has no identity of its own.
	 */
	public void setName(String name) {
		// nothing to change here
	}
}
