/*
 * Names a request filter and holds its Item entries; InflightRequest.getRequestFilterByName
 * matches this name case-insensitively, so the name is the lookup key.
 */
package com.ibm.tivoli.common.request;

import java.io.Serializable;

public class RequestFilter implements Serializable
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
	"@(#)48   1.2   common/src/java/com/ibm/tivoli/common/request/RequestFilter.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 3/26/06 00:54:32\n";

    public void setName(String val){
        name = val;
    }

    public String getName(){
        return name;
    }

    /**
     * Keeps the array reference as given; a null or empty array is accepted.
     */
    public void setItem(Item val[]){
	item = val;
    }

    public Item[] getItem(){
	return item;
    }

    public String name;
    public Item item[];
}
