/*
 * Read-only view of one action inside an IBMAllocationFailure. It reports available and total
 * pairs at three heap scopes, together with a numeric code for the action.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

public interface IBMAFAction {
    public static String COPYRIGHT = "Licensed Materials - Property of IBM\n"+
            "\n"+
            "5724-L62\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"+
            "\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
            "\n"+
            "@(#)18 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/IBMAFAction.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:26\n\n"; 
    
    public int getHeapAvailable();
    
    public int getHeapTotal();
    
    public int getMainHeapAvailable();
    
    public int getMainHeapTotal();
    
    /**
     * The code is a bare int; no constants for its values are declared here.
     */
    public int getActionCode();
	
	public int getWildernessHeapAvailable();
	
	public int getWildernessHeapTotal();
	
}
