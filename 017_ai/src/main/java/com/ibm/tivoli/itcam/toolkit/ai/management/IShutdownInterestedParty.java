package com.ibm.tivoli.itcam.toolkit.ai.management;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.IBootShutdownInterestedParty;

/**
 * Interface exposed by entities that are interested in hearing about agent shutdowns.
 * 
 */
public interface IShutdownInterestedParty extends IBootShutdownInterestedParty {

	/**
	 * This interface declares no methods of its own. Its callbacks come from
	 * IBootShutdownInterestedParty, so an implementation can be passed wherever either type is
	 * expected.
	 */
	final static String COPYRIGHT = 
	"Licensed Materials - Property of Example Vendor\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Example Vendor 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n"+
	"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

	final static String ID = "@(#)97 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/management/IShutdownInterestedParty.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/3/08 11:15:50";
	
	final static String MAINT = "@(#) 150689";
}
