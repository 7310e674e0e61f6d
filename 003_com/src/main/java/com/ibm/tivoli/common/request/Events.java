/*
 * Pairs a title with an array of Event records, the form in which InflightRequest keeps its
 * events; neither value is checked or defaulted.
 */
package com.ibm.tivoli.common.request;

import java.io.Serializable;

public class Events implements Serializable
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
	"@(#)35   1.2   common/src/java/com/ibm/tivoli/common/request/Events.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 3/26/06 00:54:23\n";

    public void setTitle(String title)
    {
	this.title = title;
    }

    public String getTitle()
    {
	return title;
    }

    /**
     * Stores the array reference itself, not a copy, so later changes to the caller's array show
     * through getEvent; null is accepted.
     */
    public void setEvent(Event val[])
    {
	event = val;
    }

    public Event[] getEvent()
    {
	return event;
    }

    public String title;
    public Event event[];
}
