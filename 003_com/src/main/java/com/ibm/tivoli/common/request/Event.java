/*
 * Holds one event record of three strings, a type id, a request type and an event type, as a plain
 * serializable bean that Events groups into an array. The values can be set through the
 * three-argument constructor, through the setters, or straight on the public fields. No value is
 * checked, so any of them may be null.
 */
package com.ibm.tivoli.common.request;

import java.io.Serializable;

public class Event implements Serializable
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
	"@(#)34   1.2   common/src/java/com/ibm/tivoli/common/request/Event.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 3/26/06 00:54:21\n";

    public Event()
    {
    }

    public Event(String typeId, String reqType, String eventType)
    {
	typeid = typeId;
	reqtype = reqType;
	eventtype = eventType;
    }

    public void setTypeId(String val)
    {
	typeid = val;
    }

    public String getTypeId()
    {
	return typeid;
    }

    public void setReqType(String val)
    {
	reqtype = val;
    }

    public String getReqType()
    {
	return reqtype;
    }

    public void setEventType(String val){
	eventtype = val;
    }

    public String getEventType(){
	return eventtype;
    }


    public String typeid;
    public String reqtype;
    public String eventtype;
}
