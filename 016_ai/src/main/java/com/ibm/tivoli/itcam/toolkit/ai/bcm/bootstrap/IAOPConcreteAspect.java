package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import java.util.List;

/**
 * The interface to a Concrete Aspect in the AOP file.
 */

public interface IAOPConcreteAspect {
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";
	public static final String ID = "@(#)25 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/IAOPConcreteAspect.java, gpe, camkit61fp5if11, 2010611_FP5IF11 6/20/07 19:00:22";
	public static final String MAINT = "@(#) 177406";

	/**
	 * Access the name of this concrete aspect.
	 * 
	 * @return the name
	 */
	String getName();

	/**
	 * Return the name of the abstract aspect from which this one is derived.
	 * 
	 * @return the name of the abstract aspect from which this one is derived.
	 */
	String getExtends();

	/**
	 * Return the list of the pointcuts that are associated with this aspect.
	 * 
	 * @return the list of the pointcuts that are associated with this aspect.
	 */
	List getPointcuts();
}
