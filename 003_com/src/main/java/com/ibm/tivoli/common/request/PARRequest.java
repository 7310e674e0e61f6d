/*
 * Holds one module's report request entries, which GenericRequest fills from reportrequest.xml
 * through XML2Object.convert. Its lookups scan the entries in order like InflightRequest's, but
 * with different defaults: 3 and REQUEST_TYPE_ANY. The two lookups that return a Request yield
 * null or the last entry scanned rather than a fresh object.
 */
package com.ibm.tivoli.common.request;

import java.io.Serializable;

public class PARRequest implements Serializable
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
	"@(#)38   1.4   common/src/java/com/ibm/tivoli/common/request/PARRequest.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 3/27/06 15:34:46\n";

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

    /**
     * Unlike InflightRequest, the call is made on the entry's type, so a null type throws; with no
     * match, or for an empty list, null is returned.
     */
    public Request getRequestByType(String val){
        Request listOfReqs[] = null;
        Request req = null;
        if(requests != null){
            listOfReqs = requests.getRequest();
            if(listOfReqs != null && listOfReqs.length > 0){
		    for(int i=0; i < listOfReqs.length; i++){
                    req = listOfReqs[i];
                    String type = req.getReqType();
                    if(type.equalsIgnoreCase(val)) {
			return req;
		    }
                }
            }
        }
        return null;
    }

    /**
     * Compares by calling equalsIgnoreCase on each entry's type id, so a null id throws. With no
     * match it returns the last entry scanned, not null; null comes back only when the list is
     * null or empty.
     */
    public Request getRequestById(String val){
        Request listOfReqs[] = null;
        Request req = null;
        if(requests != null){
            listOfReqs = requests.getRequest();
            if(listOfReqs != null && listOfReqs.length > 0){
                for(int i=0; i < listOfReqs.length; i++){
                    req = listOfReqs[i];
		    String id = req.getTypeId();
		    if(id.equalsIgnoreCase(val)) {
			return req;
		    }
		}
            }
        }
        return req;
    }

    /**
     * Parses only the matched entry's type id; returns 3 when the list is missing or nothing
     * matches.
     */
    public int getRequestIdByType(String val){
	Request listOfReqs[] = null;
	int typeId=3;
        String type="REQUEST_TYPE_ANY";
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
     * Parses each entry's type id until one equals val, so a non-numeric id before the match
     * throws NumberFormatException; REQUEST_TYPE_ANY is the default.
     */
    public String getRequestTypeById(int val){
	Request listOfReqs[] = null;
	String type="REQUEST_TYPE_ANY";
	int typeId=3;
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
     * Returns the matched type id unparsed, or "3" with no match; for example, val "any" matches
     * an entry whose request type is "ANY".
     */
    public String getRequestTypeIdByType(String val){
	Request listOfReqs[] = null;
        String type="REQUEST_TYPE_ANY";
	String typeId="3";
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
     * Public, so code can replace these without the setters.
     */
    public String module;
    public Requests requests;
}
