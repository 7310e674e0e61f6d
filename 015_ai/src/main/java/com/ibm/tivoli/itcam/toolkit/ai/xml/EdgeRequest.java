/*
 * Defines a custom edge request with a required request name, a method-name pattern and remembered
 * context objects, together with the class selection lists of ClassSelectionBase. prepare() checks
 * both names, prepares each context object, then the base selection. methodNameMatches builds a
 * StringMask from the configured method name on first use. getMatchingClasses collects the
 * Implements, Extends and Matches patterns into an array once and caches it, so later edits to the
 * method name or to those lists are not seen.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IEdgeRequest;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.common.MessageFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class EdgeRequest extends ClassSelectionBase implements XMLParser.ParsableObject, IEdgeRequest {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n" +
	"5724-L62\n\n" +
	"(C) Copyright Example Corp. 2006 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	public static final String ID = "@(#)22 1.9.2.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/EdgeRequest.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:42:09";
	public static final String MAINT = "@(#) 150689,154859,157956,172084,181312,181420,189922";

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.EdgeRequest";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	public String requestName;
	public String methodName;
	/**
	 * Each element must implement XMLParser.ParsableObject, or the cast in prepare() fails;
	 * getrememberedContextObjectClassName names the class they are built as.
	 */
	public Vector rememberedContextObject = new Vector();

	/**
	 * Built on the first call to methodNameMatches and reused afterwards.
	 */
	private StringMask methodNameStringMask;
    /**
     * Filled once by getMatchingClasses; null until then.
     */
    private String[] matchingClassesAndInterfaces;
	
	/**
	 * @see XMLParser.ParsableObject
	 */
	public void prepare() throws Exception {
		
		// Request name to be specified
		if (requestName == null) {
			throw new XML2ObjectException(MessageFormatter.getString("MISSING_CUSTOMEDGEREQUESTNAME"));
		}

		// Method name to be specified
		if (methodName == null) {
			throw new XML2ObjectException(MessageFormatter.getString("MISSING_CUSTOMEDGEREQUESTMETHODNAME"));
		}

		// prepare the remembered context objects if any
		for(int i=0; i<rememberedContextObject.size(); i++) {
			XMLParser.ParsableObject po = (XMLParser.ParsableObject)rememberedContextObject.get(i);
			po.prepare();
		}

		super.prepare();
	}

	public String getMatchesClassName() {
		// Names the class of the Matches entries, which getMatchingClasses casts to this type.
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.SelectByNameMatchForAspectj";
	}

	//
	//	Methods used to implement IEdgeRequest
	//
	/**
	 * @see IEdgeRequest
	 */
	public String getrememberedContextObjectClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.RememberedContextObjectConfig";
	}

	/**
	 * @see IEdgeRequest
	 */
	public String getRequestName() {
		return requestName;
	}

	/**
	 * @see IEdgeRequest
	 */
	public String getMethodName() {
		return methodName;
	}
	
	/**
	 * @see IEdgeRequest
	 */
	public List getRememberedContextObjects() {
		return rememberedContextObject;
	}

	public boolean equals(Object o) {
		boolean bReturn = false;
		
		try {
			EdgeRequest other = (EdgeRequest)o;
			// Only requestName is compared; a null argument, a non-EdgeRequest argument or a null
			// requestName ends in the catch and gives false.
			bReturn = (requestName.equals(other.requestName));
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return bReturn;
	}
	
	public boolean methodNameMatches(String methodName) {
		boolean bReturn = false;
		
		if (methodNameStringMask == null) {
			// this.methodName is the configured pattern, while the parameter is the name to test
			// against it.
			methodNameStringMask = new StringMask(this.methodName, true);
		}
	
		bReturn = methodNameStringMask.matches(methodName);
		
		return bReturn;
	}

	/**
	 * @see IEdgeRequest
	 */
	public String getClassType() {
		// Returns the type field inherited from ClassSelectionBase.
		return type;
	}

	/**
	 * Synchronized so that concurrent callers see one array built once. Patterns come in order
	 * Implements, Extends, Matches; one interface and two name matches give {iface, m1, m2}.
	 * Callers share the cached array.
	 */
	public synchronized String[] getMatchingClasses() {
	    if (matchingClassesAndInterfaces == null) {
            ArrayList listOfClasses = new ArrayList();
            // Collect the patterns of classes/interfaces into the array.
            SelectByInterface next;
            for (int i = 0; i < Implements.size(); i++) {
                next = (SelectByInterface) Implements.get(i);
                listOfClasses.add(next.Implements);
            }
            SelectBySuperClass nextSuperClass;
            for (int i = 0; i < Extends.size(); i++) {
            	nextSuperClass = (SelectBySuperClass) Extends.get(i);
            	listOfClasses.add(nextSuperClass.Extends);
            }
            SelectByNameMatchForAspectj nextNameMatch;
            for (int i = 0; i < Matches.size(); i++) {
            	nextNameMatch = (SelectByNameMatchForAspectj) Matches.get(i);
            	listOfClasses.add(nextNameMatch.Matches);
            }
            matchingClassesAndInterfaces = new String[listOfClasses.size()];
            listOfClasses.toArray(matchingClassesAndInterfaces);
	    }
	    return matchingClassesAndInterfaces;
	}

}
