/*
 * Describes one request type entry as eight strings: a type id, request type, request name,
 * application name, URL name, method type, method entry and method exit. InflightRequest and
 * PARRequest keep arrays of these and search them by request type or type id, returning either the
 * whole entry or one of its fields.
 */
package com.ibm.tivoli.common.request;

import java.io.Serializable;

public class Request implements Serializable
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
	"@(#)39   1.2   common/src/java/com/ibm/tivoli/common/request/Request.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 3/26/06 00:54:29\n";

    public Request()
    {
    }

    /**
     * Sets all eight fields at once in the listed order; since every parameter is a String,
     * swapping two arguments still compiles.
     */
    public Request(String typeId, String reqType, String reqName, String appName, String urlName, String methodType, String methodEntry, String methodExit)
    {
	typeid = typeId;
	reqtype = reqType;
	reqname = reqName;
	appname = appName;
	urlname = urlName;
	methodtype = methodType;
	methodentry = methodEntry;
	methodexit = methodExit;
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

    public void setReqName(String val)
    {
	reqname = val;
    }

    public String getReqName()
    {
	return reqname;
    }

    public void setAppName(String val)
    {
	appname = val;
    }

    public String getAppName()
    {
	return appname;
    }

    public void setUrlName(String val)
    {
	urlname = val;
    }

    public String getUrlName()
    {
	return urlname;
    }

    public void setMethodType(String val)
    {
	methodtype = val;
    }

    public String getMethodType()
    {
	return methodtype;
    }

    public void setMethodEntry(String val)
    {
	methodentry = val;
    }

    public String getMethodEntry()
    {
	return methodentry;
    }

    public void setMethodExit(String val)
    {
	methodexit = val;
    }

    public String getMethodExit()
    {
	return methodexit;
    }

    /**
     * Several lookups in InflightRequest and PARRequest parse this with Integer.parseInt, so it
     * must hold a decimal integer or those calls throw NumberFormatException.
     */
    public String typeid;
    public String reqtype;
    public String reqname;
    public String appname;
    public String urlname;
    public String methodtype;
    public String methodentry;
    public String methodexit;
}
