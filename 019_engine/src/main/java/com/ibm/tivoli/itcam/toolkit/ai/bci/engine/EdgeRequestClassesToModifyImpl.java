package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassSelection;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassesToModify;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineIfMissingMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IFindSetField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IForceClassDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IMethodModification;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IEdgeRequest;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

import java.util.List;

/**
 * Handle the edge requests for a class by implementing all the
 * IClassesToModify entries to be called by the BCI system.
 */

public class EdgeRequestClassesToModifyImpl implements IClassesToModify {

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Corp" +
		"\n" +
		"\n5724-L62" +
		"\n" +
		"\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved." +
		"\n" +
		"\nUS Government Users Restricted Rights - Use, duplication or" +
		"\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	
    // Release identifier
    public static final String ID =
        "@(#)18 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/" +
        "engine/EdgeRequestClassesToModifyImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:27:01";

    // Maintenance identifier
    public static final String MAINT = "@(#) 179065,189922";

    // Trace logger name
    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.bci.engine.EdgeRequestClassesToModifyImpl";

    // Make the Logger for messages
    private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(
        EdgeRequestClassesToModifyImpl.TRACE_LOGGER);

    /**
     * The array is used as given; a null array makes getMethodModification throw
     * NullPointerException, and an empty one makes it return null.
     */
    private IEdgeRequest[] edgeRequests;

    /**
     * classInfo and classType are the class-level values each edge request is matched against, so
     * every method of this class is checked against the same class identity.
     */
    private IClassInfo classInfo;

    private String classType;
    
    /**
     * Constructor.
     *
     * @param edgeRequests the requests that may handle the method modification
     * @param classInfo the class info object for the class
     * @param classType the type of the class
     */

    EdgeRequestClassesToModifyImpl (IEdgeRequest[] edgeRequests, IClassInfo classInfo, String classType) {

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(
                LogLevel.DEBUG_MID,
                this, "EdgeRequestClassesToModifyImpl(IEdgeRequest[] edgeRequests, IClassInfo classInfo, String classType)",
                new Object[]{
                  BCIHelper.createStringFromArray(edgeRequests), classInfo, classType
                });
        }
        
        // The array reference is kept, not copied, so later changes to its elements by the caller
        // change which requests match.
        this.edgeRequests = edgeRequests;
        this.classInfo = classInfo;
        this.classType = classType;

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(
                LogLevel.DEBUG_MID, 
                this, "EdgeRequestClassesToModifyImpl(IEdgeRequest[] edgeRequests, IClassInfo classInfo, String classType)");
        }

    }
    
     /**
     * Return the custom instrumenter class
     *
     * @return null (no custom instrumenter)
     */
    
    public String getCustomInstrumenterClass() {
    
        return null;
        
    }
    
    /**
     * Get the set of custom instrumeter setup parms
     *
     * @return null (no custom instrumenter)
     */
     
    public Object[] getCustomInstrumenterParms() {
 
        return null;
    }

    /**
     * Returns the class selection.
     *
     * @return null.  Always return null.
     */

    public IClassSelection getClassSelectionObject() {

        return null;
    }
    
    /**
     * Returns a list of all the method modifications for the class.
     *
     * @return null.  Always return null.
     */

    public List getAllMethodModifications() {

        return null;
    }

    /**
    * Implementation for the getMethodModification: returns the modification
    * of the first edge request that matches the class and method name.
    *
    * @param methodName name of the method
    * @param methodDescription JVM descriptor of the method signature
    * @param access access flags of the method
    *
    * @return the implementation of this method modification or null if not
    *    modification available.
    */

    public IMethodModification getMethodModification(String methodName,
        String methodDescription, int access) {

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {

             traceLogger.entry(
                LogLevel.DEBUG_MID, 
                this, "getMethodModification(String methodName, " +
                "String methodSignature, int access)", 
                new Object[] {
                    methodName,
                    methodDescription,
                    new Integer(access)
                });
        }

        // Stays null when no request matches, which tells the caller to leave the method
        // unchanged.
        IMethodModification returnObject = null ;
        
    	// Requests are tried in array order and the first match wins, so when two requests cover
    	// the same class and method, only the earlier one is instrumented; reordering the array
    	// changes the result.
    	for (int i = 0; i < edgeRequests.length; i++) {
    		//see if the edge request is for the current class, and that the method
    		//is one we need to modify.
    		if (edgeRequests[i].isMatch(classInfo, classType) //is the class right?
    			&&
    			edgeRequests[i].methodNameMatches(methodName) //is the method name right?
    		) {
    			// Only the method name is compared; methodDescription and access are ignored, so
    			// every overload of a matching name gets the same modification.
    			returnObject = new EdgeRequestMethodModificationImpl(edgeRequests[i]);
    			break;
    		}
    	}
     
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(
                LogLevel.DEBUG_MID,
                this, "getMethodModification(String methodName, " +
                "String methodSignature, int access)", returnObject);
        }

        return returnObject;
    }
    

    /**
     * Get the new parent class for this class.
     *
     * @return null.  Always return null.
     */

    public String newParentClass() {

        return null;
    }

    /**
     * Get the new interface(s) to be inserted.
     *
     * @return null.  Always return null.
     */

    public String[] newInterface() {

        return null;
    }

    /**
     * Returns array of methods to define if missing.
     *
     * @return null. Always return null.
     */

    public IDefineIfMissingMethod[] getDefineIfMissing() {

        return null;
    }
    
    
    /**
     * Return newly defined field definitions.
     *
     * @return null.  Always return null.
     */

    public IDefineNewField[] getNewFieldsToDefine() {

        return null;
    }

    /**
     * Return field set to find definitions.
     *
     * @return null.  Always return null.
     */

    public IFindSetField[] getFindSetFields() {

        return null;
    }
    
    /**
     * Returns an array of classes that must be defined.
     *
     * @return null. Always return null.
     */

    public IForceClassDefinition[] getForcedClassDefinitions() {

        return null;
    }

	/**
	 * Starts true, so instrumentation for these classes is on until setEnabled(false) is called.
	 */
	private boolean enabled = true;

    /**
     * True if these class(es) are enabled.
     *
     * @return enabled flag
     */

    public boolean isEnabled() {

        return enabled;
    }

    /**
     * Sets whether the instrumentation to be done is enabled or not.
     *
     * @param b boolean true if enabled, false if not
     */

    public void setEnabled(boolean b) {

        // Set the value
        enabled = b;
    }
    
    /**
     * Return the interface class(es) to match.
     *
     * @param CI the class info object for the class
     * @param classname the classname for the class
     *
     * @return null.  Always return null.
     */

    public String[] getMatchingInterfacesForClass(IClassInfo CI, String classname) {

        return null;
    }
}
