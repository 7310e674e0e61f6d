/*
 * Declares a single initialization callback for runtime components. It takes a base instance name,
 * a runtime configuration and a raw Map of properties, and reports the outcome as a boolean.
 */
package com.ibm.tivoli.itcam.toolkit.ai.management;

import com.ibm.tivoli.itcam.toolkit.ai.config.IRuntimeConfiguration;

import java.util.Map;

/**
 * This interface defines the essentials for a runtime component.
 * 
 */
public interface IRuntimeComponent {

	final static String COPYRIGHT = 
	"Licensed Materials - Property of Example Vendor\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Example Vendor 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n"+
	"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

	final static String ID = "@(#)96 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/management/IRuntimeComponent.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:49:57";
	
	final static String MAINT = "@(#) 150689";

	/**
	 * The Map parameter is raw, so implementations receive untyped keys and values and must cast
	 * them themselves.
	 */
	public boolean initialize(String baseInstanceName, IRuntimeConfiguration runtimeConfig, Map properties);

}
