package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import java.util.List;

/**
 * The interface to the Aspect-Oriented Programming information in the XML file.
 */

public interface IAOPInfo {
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";
	public static final String ID = "@(#)26 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/IAOPInfo.java, gpe, camkit61fp5if11, 2010611_FP5IF11 6/20/07 19:00:23";
	public static final String MAINT = "@(#) 177406";

	/**
	 * Return the weaver options string from this XML file.
	 * 
	 * @return the weaver options
	 */
	String getWeaverOptions();

	/**
	 * Return the list of names of the aspects that are mentioned in this parsed XML file.
	 * 
	 * @return the list of strings that name the aspects.
	 */
	List getAspectNames();

	/**
	 * Return the list of concrete aspects that are described in the AOP file
	 * 
	 * @return the list of concrete aspects
	 */
	List getConcreteAspects();
}
