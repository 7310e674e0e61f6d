/*
 * Serializable holder for an array of RequestFilter objects; the setter stores the given array
 * reference as is and the getter returns that same reference.
 */
package com.ibm.tivoli.common.request;

import java.io.Serializable;

public class RequestFilters implements Serializable {
	public final static String COPYRIGHT = 
		"Licensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. All Rights Reserved.\n"; 
    
    /**
     * Public, so code can read or replace it without the accessors; it stays null until assigned.
     */
    public RequestFilter[] requestfilter;

    //
    // Main setters and getters.
    //
    public void setRequestFilter(RequestFilter[] requestfilter) { this.requestfilter = requestfilter; };   
    public RequestFilter[] getRequestFilter() { return requestfilter; };
}
