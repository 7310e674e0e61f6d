/*
 * Holds one name and value pair of strings; RequestFilter keeps an array of these as its items,
 * and both fields are public, unchecked and may be null.
 */
package com.ibm.tivoli.common.request;

import java.io.Serializable;

public class Item implements Serializable
{
    public final static String COPYRIGHT = 
	"Licensed Materials - Property of Example Vendor\n" +
	"\n" +
	"\n" +
	"(C) Copyright Example Vendor 2006 All Rights Reserved.\n" +
	"\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n" +
	"\n" +
	"@(#)52   1.1   common/src/java/com/ibm/tivoli/common/request/Item.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 3/26/06 00:56:17\n";

    public void setName(String val){
        name = val;
    }

    public String getName(){
        return name;
    }

    public void setValue(String val){
        value = val;
    }

    public String getValue(){
        return value;
    }

    /**
     * Public fields, so code may read or write them without the accessors.
     */
    public String name;
    public String value;
}
