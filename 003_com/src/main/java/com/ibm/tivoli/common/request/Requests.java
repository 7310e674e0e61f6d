/*
 * Serializable holder pairing a title with an array of Request objects; each field is public and
 * also reachable through a setter and getter that assign or return it directly.
 */
package com.ibm.tivoli.common.request;

import java.io.Serializable;

public class Requests implements Serializable {
	public final static String COPYRIGHT = 
		"Licensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. All Rights Reserved.\n"; 
    
    public java.lang.String title;
    /**
     * Null until set; the getter returns this same array, so changes made through it show here.
     */
    public Request[] request;

    //
    // Main setters and getters.
    //
    public void setTitle(java.lang.String title) { this.title = title; };
    public java.lang.String getTitle() { return title; };

    public void setRequest(Request[] request) { this.request = request; };   
    public Request[] getRequest() { return request; };
}
