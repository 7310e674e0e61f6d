package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

/**
 * The environment in which classes are woven.
 */
public interface IWeaverEnvironment {

	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";

	public static final String ID = "@(#)15 1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/IWeaverEnvironment.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/12/07 11:28:06";
	public static final String MAINT = "@(#) 157956,169135,171452,180936";

	/**
	 * @param ici class information about the class to be woven.
	 * @param classfileBytes byte array containing the uninstrumented class image
	 * @param loader the class loader in effect for this class
	 * @param name the name of the class being woven
	 * @return the byte array that is to be loaded in this class's place.
	 */
	byte[] weaveClass(IClassInfo ici, byte[] classfileBytes, ClassLoader loader, String name);

	/**
	 * A quick yes/no answer as to whether we should consider weaving the class in question.
	 *
	 * @param className the class we are quizzing this weaver environment about
	 * @return true if this class type (as per this weaver environment) needs weaving; false if not
	 */
	boolean doesClassTypeApply(String className);

	/**
	 * Check whether this class requires special weaving.
	 *
	 * @param ici information about the class
	 * @param className the class we are quizzing this weaver environment about
	 * @return true if this class needs special weaving; false if not
	 */
	boolean specialWeavingRequired(IClassInfo ici, String className);

	/**
	 * Allow this weaver the opportunity to clean up any temporary data.
	 */
	void periodicCleanup();

	/**
	 * When the JVM is shutting down in an orderly fashion, this allows the weaver to clean up any resources it may have obtained.
	 */
	void shutdown();

	/**
	 * Allow this weaver the opportunity to revive any temporary data so we can start processing again.
	 *
	 * @return true if the resurrection was successful; false if not
	 */
	boolean resurrect();
}
