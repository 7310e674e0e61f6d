/*
 * Getter-only view of the name and alias pair for one attribute listed under an object name.
 */
package com.ibm.tivoli.itcam.toolkit.pmicollector.config;

public interface IPmiObjAttr {
	/**
	 * Interface fields are implicitly public static final, so these constants are inherited by
	 * implementers that do not redeclare them.
	 */
	final static String COPYRIGHT = 
	"Licensed Materials - Property of IBM\n" +
	"\n" +
	"5724-L62\n" +
	"\n" +
	"(C) Copyright IBM Corp. 2006, 2008 All Rights Reserved.\n" +
	"\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
	"\n" +
	"@(#)16 1.2 itm.probe/src/pmicollector/java/com/ibm/tivoli/itcam/toolkit/pmicollector/config/IPmiObjAttr.java, am_itm.probe, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 12:54:53\n" +
	"\n";
	
	final static String ID =
		"@(#)16 1.2 itm.probe/src/pmicollector/java/com/ibm/tivoli/itcam/toolkit/pmicollector/config/IPmiObjAttr.java, am_itm.probe, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 12:54:53\n";
		
	final static String MAINT = "@(#) 206387";

	
    public String getName();

    public String getAlias();
}
