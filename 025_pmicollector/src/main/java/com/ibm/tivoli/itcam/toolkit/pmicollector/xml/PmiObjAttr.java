/*
 * Holds the name and alias of one attribute listed under an object name. prepare() rejects the
 * entry unless both are set, and PmiAttributeObjectName.prepare() relies on this when it walks its
 * attribute list.
 */
package com.ibm.tivoli.itcam.toolkit.pmicollector.xml;

import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IPmiObjAttr;

public class PmiObjAttr implements IPmiObjAttr, ParsableObject {
	public final static String COPYRIGHT = 
	"Licensed Materials - Property of IBM\n" +
	"\n" +
	"5724-L62\n" +
	"\n" +
	"(C) Copyright IBM Corp. 2006, 2008 All Rights Reserved.\n" +
	"\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
	"\n" +
	"@(#)14 1.1 itm.probe/src/pmicollector/java/com/ibm/tivoli/itcam/toolkit/pmicollector/xml/PmiObjAttr.java, am_itm.probe, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 05:29:52\n" +
	"\n";
	
	public final static String ID =
		"@(#)14 1.1 itm.probe/src/pmicollector/java/com/ibm/tivoli/itcam/toolkit/pmicollector/xml/PmiObjAttr.java, am_itm.probe, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 05:29:52\n";
		
	public final static String MAINT = "@(#) 206387";

	private static final long serialVersionUID = 1L;

	public String name;

	public String alias;

	public String getAlias() {
		return alias;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only null fails; an empty name or alias passes.
	 */
	public void prepare() throws Exception {
		if (name == null || alias == null) {
			throw new XML2ObjectException("Missing <name> or <alias> in <attribute>");
		}
	}

}
