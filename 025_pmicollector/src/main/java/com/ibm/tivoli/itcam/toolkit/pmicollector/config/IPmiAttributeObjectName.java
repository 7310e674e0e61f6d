package com.ibm.tivoli.itcam.toolkit.pmicollector.config;

import java.util.List;

/**
 * Object-name template and key for an attribute entry, with its attribute and operation aliases.
 */
public interface IPmiAttributeObjectName {
	/**
	 * Text constants kept in the class as is; nothing here reads them.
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
	"@(#)51 1.3 itm.probe/src/pmicollector/java/com/ibm/tivoli/itcam/toolkit/pmicollector/config/IPmiAttributeObjectName.java, am_itm.probe, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 12:57:08\n" +
	"\n";
	
	final static String ID =
		"@(#)51 1.3 itm.probe/src/pmicollector/java/com/ibm/tivoli/itcam/toolkit/pmicollector/config/IPmiAttributeObjectName.java, am_itm.probe, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 12:57:08\n";
		
	final static String MAINT = "@(#) 206387";

	
    public String getTemplate();

    public String getKey();
    
    public String getMapping();

    /**
     * Holds PmiObjAttr entries when built by PmiAttributeObjectName.
     */
    public List getAttribute();

    public List getOperation();
}
