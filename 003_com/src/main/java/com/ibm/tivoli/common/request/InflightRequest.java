/*
 * Holds one module's request setup: a list of request entries, a list of events and a list of
 * named request filters, which GenericRequest fills from inflightrequest.xml through
 * XML2Object.convert. Each lookup walks its list in order and returns the first case-insensitive
 * or numeric match. When nothing matches, it returns a default such as type id 8,
 * REQUEST_TYPE_UNKNOWN or a fallback object instead of null.
 */
package com.ibm.tivoli.common.request;

import java.io.Serializable;

public class InflightRequest implements Serializable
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
	"@(#)37   1.5   common/src/java/com/ibm/tivoli/common/request/InflightRequest.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 8/21/06 06:57:30\n";

    public void setModule(String val)
    {
	module = val;
    }

    public String getModule()
    {
	return module;
    }

    public void setRequests(Requests val)
    {
	requests = val;
    }

    public Requests getRequests()
    {
	return requests;
    }

    public void setEvents(Events val)
    {
	events = val;
    }

    public Events getEvents()
    {
	return events;
    }

    public void setRequestFilters(RequestFilters val)
    {
	requestfilters = val;
    }

    public RequestFilters getRequestFilters()
    {
	return requestfilters;
    }

    /**
     * Matches request type case-insensitively; with no match, or when the list is empty, it
     * returns a new empty Request.
     */
    public Request getRequestByType(String val){
	Request listOfReqs[] = null;
	Request req = new Request();
	String type="REQUEST_TYPE_UNKNOWN";
	if(requests != null){
	    listOfReqs = requests.getRequest();
	    if(listOfReqs != null && listOfReqs.length > 0){
		for(int i=0; i < listOfReqs.length; i++){
		    type = listOfReqs[i].getReqType();
		    if(val.equalsIgnoreCase(type))
		    	return listOfReqs[i];
		}
	    }
	}
	return req;
    }

    /**
     * With no match it falls back to the last entry whose type id is "8", else a new empty
     * Request; for ids "1", "8", "3" and val "5" it returns the "8" entry. Each scanned entry must
     * have a non-null type id.
     */
    public Request getRequestById(String val){
	Request listOfReqs[] = null;
	Request req = new Request();
	String typeId="8";
	Request reqNA = new Request();
	if(requests != null){
	    listOfReqs = requests.getRequest();
	    if(listOfReqs != null && listOfReqs.length > 0){
		for(int i=0; i < listOfReqs.length; i++){
		    req = listOfReqs[i];
		    typeId = req.getTypeId();
		    if(val.equalsIgnoreCase(typeId))
		    	return req;
		    if(typeId.equals("8"))
			reqNA = req;
		}
	    }
	}
	return reqNA;
    }

    /**
     * Parses only the matched entry's type id, so non-numeric ids elsewhere are never parsed;
     * returns 8 when nothing matches.
     */
    public int getRequestIdByType(String val){
	Request listOfReqs[] = null;
	int typeId=8;
        String type="REQUEST_TYPE_UNKNOWN";
	Request req = new Request();
	if(requests != null){
	    listOfReqs = requests.getRequest();
	    if(listOfReqs != null && listOfReqs.length > 0){
	    	for(int i=0; i < listOfReqs.length; i++){
		    req = listOfReqs[i];
		    type = req.getReqType();
		    if(val.equalsIgnoreCase(type)){
			typeId = Integer.parseInt(req.getTypeId());
			return typeId;
		    }
		}
	    }
	}
	return typeId;
    }

    /**
     * String form of getRequestIdByType: the matched type id is returned unparsed, and "8" is the
     * default.
     */
    public String getRequestTypeIdByType(String val){
	Request listOfReqs[] = null;
        String type="REQUEST_TYPE_UNKNOWN";
	String typeId="8";
	Request req = new Request();
	if(requests != null){
	    listOfReqs = requests.getRequest();
	    if(listOfReqs != null && listOfReqs.length > 0){
		for(int i=0; i < listOfReqs.length; i++){
		    req = listOfReqs[i];
		    type = req.getReqType();
		    if(val.equalsIgnoreCase(type)){
			typeId = req.getTypeId();
			return typeId;
		    }
		}
	    }
	}
	return typeId;
    }

    /**
     * Parses each entry's type id until one equals val, so a non-numeric id before the match
     * throws NumberFormatException; the default is REQUEST_TYPE_UNKNOWN.
     */
    public String getRequestTypeById(int val){
	Request listOfReqs[] = null;
	String type="REQUEST_TYPE_UNKNOWN";
	int typeId=8;
	Request req = new Request();
	if(requests != null){
	    listOfReqs = requests.getRequest();
	    if(listOfReqs != null && listOfReqs.length > 0){
		for(int i=0; i<listOfReqs.length; i++){
		    req = listOfReqs[i];
		    typeId = Integer.parseInt(req.getTypeId());
		    if(val == typeId){
			type = req.getReqType();
			return type;
		    }
		}
	    }
	}
	return type;
    }

    /**
     * Same walk as getRequestTypeById, but returns the method type, or an empty string when
     * nothing matches.
     */
    public String getMethodTypeById(int val){
	Request listOfReqs[] = null;
	int id=0;
	String mType = "";
	Request req = new Request();
	if(requests != null){
	    listOfReqs = requests.getRequest();
	    if(listOfReqs != null && listOfReqs.length > 0){
		for(int i=0; i<listOfReqs.length; i++){
		    req = listOfReqs[i];
		    id = Integer.parseInt(req.getTypeId());
		    if(val == id){
			mType = req.getMethodType();
			return mType;
		    }
		}
	    }
	}
	return mType;
    }

    /**
     * A null filter name just fails to match. With no match it returns the last filter scanned,
     * and a new empty RequestFilter only when the list is null or empty.
     */
    public RequestFilter getRequestFilterByName(String name){
	RequestFilter filterList[] = null;
	String fName = "";
	RequestFilter filter = new RequestFilter();
	if(requestfilters != null){
	    filterList = requestfilters.getRequestFilter();
	    if(filterList != null && filterList.length > 0){
		for(int i=0; i<filterList.length; i++){
		    filter = filterList[i];
		    fName = filter.getName();
		    if(name.equalsIgnoreCase(fName))
			return filter;
		}
	    }
	}
	return filter;
    }

    /**
     * Public, so code can replace these without the setters; each lookup reads them afresh on
     * every call.
     */
    public String module;
    public Requests requests;
    public Events events;
    public RequestFilters requestfilters; 
}
