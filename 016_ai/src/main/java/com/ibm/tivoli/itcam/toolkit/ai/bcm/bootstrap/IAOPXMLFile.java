package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import java.net.URL;

/**
 * The interface to the XML file and its parsed equivalent.
 */
public interface IAOPXMLFile {

	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";

	public static final String ID = "@(#)85 1.5 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/IAOPXMLFile.java, gpe, camkit61fp5if11, 2010611_FP5IF11 6/20/07 19:11:16";
	public static final String MAINT = "@(#) F152645,158827,165942,157956,177406";

	/**
	 * Return the URL for the XML resource file
	 *
	 * @return the URL for the supporting file.
	 */
	URL getURL();

	/**
	 * Get a clean copy the AJ model from the pool.
	 *
	 * @return an AJ model for the XML resource file from the pool
	 */
	Object getAJFromPool();

	/**
	 * Return an AJ model to the pool when we are done using it.
	 *
	 * @param model the model we are finished with
	 */
	void returnAJToPool(Object model);

	/**
	 * Access to the AOP information from the XML.
	 *
	 * @return the object that describes the parsed version of the AOP portion of the XML file.
	 */
	IAOPInfo getAOPInfo();
}
