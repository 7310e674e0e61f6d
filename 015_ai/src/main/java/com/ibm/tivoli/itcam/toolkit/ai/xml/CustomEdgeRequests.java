package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IEdgeRequest;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

import java.util.ArrayList;
import java.util.Vector;

/**
 * CustomEdgeRequests provide custom edge request information to BCM.
 */
class CustomEdgeRequests implements XMLParser.ParsableObject {
	
	public static final String
		COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final  String
		ID = "@(#)18 1.5.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/CustomEdgeRequests.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:16";

	public static final  String
		MAINT = "@(#) 150689,154859,160307,157956,189922";

	public static final String
		TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.CustomEdgeRequests"; //$NON-NLS-1$
	
	private static final  ITraceLogger traceLogger =
		ProxyLogger.getTraceLogger(TRACE_LOGGER);
	
	/**
	 * Every element must be an EdgeRequest. prepare and both lookups cast each element without
	 * checking.
	 */
	public Vector edgeRequest = new Vector();

	/**
	 * Prepares each of the edge requests in the edgeRequest vector.
	 */
	public void prepare() throws Exception {

		// A failing edge request stops the loop, so later requests are left unprepared.
		for (int i=0; i<edgeRequest.size(); i++)
		{
			EdgeRequest next = (EdgeRequest) edgeRequest.get(i);
			next.prepare();
		}
		
	}
	
	/**
	 * Returns the name of the class that should be used to parse 
	 * the sub-objects in the edgeRequest vector
	 * 
	 * @return the name of the class that should be used to parse 
	 * 			the sub-objects in the edgeRequest vector
	 */
	public String getedgeRequestClassName()
	{
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.EdgeRequest"; //$NON-NLS-1$
	}

	/**
	 * Compares the object that is passed in; The only factor that differentiates 
	 * one object of this type from another is whether the object passed in
	 * is of this type or not.
	 * 
	 * @param obj - the object to compare with this one
	 * @return boolean - true if the obj is of type CustomEdgeRequests; 
	 * 		false otherwise.
	 */
	public boolean equals(Object obj) {
		// All CustomEdgeRequests instances are equal to one another, whatever edge requests they
		// hold.
		return  (obj instanceof CustomEdgeRequests);
	}
	
	// ========================== Custom Edge Request Methods ======================== */

	/**
	 * Returns an IEdgeRequest[] with the list of custom edge requests for the 
	 * loadedClass passed in.
	 * 
	 * @param loadedClass
	 * @return IEdgeRequest[] containing the list of edge requests for
	 * 		this class.  This method can return null if there are no
	 * 		edge requests for the class.
	 */
	IEdgeRequest[] getEdgeRequestMatching(IClassInfo loadedClass,
										String type){
		// Returns null, not an empty array, when no edge request matches. Callers must check for
		// null.
		IEdgeRequest[] returnObject = null;

		ArrayList listOfMatchingEdgeRequests = null;
		
		// Go through the list one by one to check if it matches.
		for (int i=0; i<edgeRequest.size(); i++)
		{
			EdgeRequest next = (EdgeRequest) edgeRequest.get(i);
			// isMatch applies each request's enabled flag and type filter, so disabled requests
			// never match.
			if (next.isMatch(loadedClass, type))
			{
				if (listOfMatchingEdgeRequests == null)
					listOfMatchingEdgeRequests = new ArrayList();
				// Matching requests keep the order they have in edgeRequest.
				listOfMatchingEdgeRequests.add(next);
			}
		}
		
		if (listOfMatchingEdgeRequests != null && 
			listOfMatchingEdgeRequests.size() > 0)
		{
			returnObject =
				new IEdgeRequest[listOfMatchingEdgeRequests.size()];
			listOfMatchingEdgeRequests.toArray(returnObject);
		}
		
		return returnObject;
	}
	
	private volatile IEdgeRequest[] arrayOfEdgeRequests;

	/**
	 * Returns an IEdgeRequest[] with the entire list of enabled edge requests.
	 * 
	 * @return IEdgeRequest[] containing the entire list of enabled 
	 * 		edge requests. 
	 */
	public IEdgeRequest[] getAllEdgeRequests()
	{
		// Built once on first call. Later changes to edgeRequest or to a request's enabled state
		// are not reflected. When none are enabled, the result is an empty array, not null.
		if (arrayOfEdgeRequests == null)
			getSyncAllEdgeRequests();
		return arrayOfEdgeRequests;
	}

	private synchronized void getSyncAllEdgeRequests()
	{
		if (arrayOfEdgeRequests == null)
		{
			// Filled in a local list and converted in full before it is assigned, so the field
			// goes straight from null to the complete array.
			ArrayList listOfEnabledEdgeRequests = new ArrayList();
			
			// Iterate through the list and ignore all elements that are disabled.
			for (int i = 0; i < edgeRequest.size(); i++)
			{
				EdgeRequest next = (EdgeRequest) edgeRequest.get(i);
				if (next.isEnabled())
				{
					listOfEnabledEdgeRequests.add(next);
				}
			}				
			// Convert listOfEnabledEdgeRequests to an array
			IEdgeRequest[] newArrayOfEdgeRequests = 
					new IEdgeRequest[listOfEnabledEdgeRequests.size()];
			listOfEnabledEdgeRequests.toArray(newArrayOfEdgeRequests);
			// Now make arrayOfEdgeRequests reference it rather than null;
			arrayOfEdgeRequests = newArrayOfEdgeRequests;
		}
		
	}
		
}
