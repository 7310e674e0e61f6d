package com.ibm.tivoli.itcam.toolkit.ai.management;

import java.util.List;

/**
 * Interface used to return data samples for a Historical Statistics Provider.
 */
public interface ISampleSource {

	final static String COPYRIGHT = 
	"Licensed Materials - Property of Example Vendor\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Example Vendor 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n"+
	"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

	final static String ID = "@(#)90 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/management/ISampleSource.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:52:00";
	
	/**
	 * returnSamples uses a raw List, so callers cast each element. The int applUID selects which
	 * application's samples are returned.
	 */
	final static String MAINT = "@(#) 150689";
	
	/**
	 * Return a List of Samples collected for an application.
	 * 
	 * @param applUID The M_UID of the application
	 * @return List of Samples
	 */
	public List returnSamples(int applUID);
}
