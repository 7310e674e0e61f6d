package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

import java.util.List;

/**
 * This is the interface that is used for an inter-feature request, where one
 * feature wants another feature to make a particular "request" of it.
 */
public interface IEdgeRequest {

	String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
		+ "5724-L62\n\n"
		+ "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";	
	
	String ID = "@(#)60 1.6 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/IEdgeRequest.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/20/07 16:30:32";	
	
	String MAINT = "@(#) 150689,157956,172084";
	
	/**
	 * Gets the value of the request name.
	 * @return The request name
	 */
	public String getRequestName();
	
	/**
	 *  Get the name of the method
	 */
	public String getMethodName();
	
	/**
	 *  Get the list of remembered context objects
	 */
	public List getRememberedContextObjects();

	/**
	 * Takes a method name qualified with its class, unlike getMethodName, which returns the bare
	 * name held by the request.
	 */
	public boolean methodNameMatches(String fullyQualifiedMethodName);

	/**
	 *  Get the name of the class type
	 */
	public String getClassType();

	/**
	 * Determine if the class name and ClassInfo match what 
	 * was passed in on the request. 
	 * 
	 * @param classInfo
	 * @param className
	 * @return true if it's a match
	 */
	public boolean isMatch(IClassInfo classInfo, String className);


	/**
	 * Get the matching class results.
	 * @return An array of Strings 
	 */
	public String[] getMatchingClasses();
}
