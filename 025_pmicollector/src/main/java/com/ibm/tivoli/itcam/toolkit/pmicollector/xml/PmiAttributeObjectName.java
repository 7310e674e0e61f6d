/*
 * Holds one object-name entry: a template, a key, an optional mapping, and child attribute and
 * operation entries. prepare() requires the template and key, then prepares each child in turn, so
 * one bad child fails the whole entry. The getters hand back the stored values and the vectors
 * themselves, so callers see and can change the parsed children.
 */
package com.ibm.tivoli.itcam.toolkit.pmicollector.xml;

import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IPmiAttributeObjectName;

import java.util.List;
import java.util.Vector;

public class PmiAttributeObjectName implements IPmiAttributeObjectName,
        ParsableObject {
	/**
	 * These public constants hide the same-named fields inherited from IPmiAttributeObjectName.
	 */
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
	"@(#)58 1.2 itm.probe/src/pmicollector/java/com/ibm/tivoli/itcam/toolkit/pmicollector/xml/PmiAttributeObjectName.java, am_itm.probe, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 05:44:51\n" +
	"\n";
	
	public final static String ID =
		"@(#)58 1.2 itm.probe/src/pmicollector/java/com/ibm/tivoli/itcam/toolkit/pmicollector/xml/PmiAttributeObjectName.java, am_itm.probe, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 05:44:51\n";
		
	public final static String MAINT = "@(#) 206387";

	
	private static final long serialVersionUID = 1L;

    public String objectNameTemplate;

    public String key;
    
    public String mapping;
    
    /**
     * Created at construction, so an entry without children gives empty lists rather than null.
     */
    public Vector attribute = new Vector();

    public Vector operation = new Vector();
    
    
    
    public String getKey() {
        return key;
    }

    /**
     * Reads objectNameTemplate, the field that prepare() checks.
     */
    public String getTemplate() {
        return objectNameTemplate;
    }

    public void prepare() throws Exception {
        if (objectNameTemplate == null || key == null) {
            throw new XML2ObjectException(
                    "Incorrect <objectName> in <attribute>");
        } else {
            for (int i = 0; i < attribute.size(); i++) {
                ((ParsableObject) attribute.get(i)).prepare();
            }

            for (int i = 0; i < operation.size(); i++) {
                ((ParsableObject) operation.get(i)).prepare();
            }

        }
    }

    public List getAttribute() {
        return attribute;
    }

    /**
     * Names PmiObjAttr as the class for attribute entries; getoperationClassName() names
     * PmiObjOper for operation entries.
     */
    public String getattributeClassName() {
        return "com.ibm.tivoli.itcam.toolkit.pmicollector.xml.PmiObjAttr";
    }

    public String getoperationClassName() {
        return "com.ibm.tivoli.itcam.toolkit.pmicollector.xml.PmiObjOper";
    }

    public String getMapping() {
        return mapping;
    }

	public List getOperation() {
		return operation;
	}
    
}
