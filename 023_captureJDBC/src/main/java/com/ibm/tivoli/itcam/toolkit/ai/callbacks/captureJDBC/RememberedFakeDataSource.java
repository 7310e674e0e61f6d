/*
 * Remembered record for an IFakeDataSource whose single name field serves as both lookup text and
 * data source name. The fake data source object is handed to RememberedObject through super, and
 * this class keeps only the name. Because both getters read the same field, setLookupText changes
 * what getDataSourceName returns as well.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJDBC;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IFakeDataSource;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IRememberedFakeDataSource;

public class RememberedFakeDataSource extends RememberedObject implements IRememberedFakeDataSource {

    public final static String COPYRIGHT = 
    	"Licensed Materials - Property of Examplesoft\n\n5724-L62\n\n" +
    	"(C) Copyright Examplesoft 2004, 2006 All Rights Reserved.\n\n" +
    	"US Government Users Restricted Rights - Use, duplication or" +
    	"\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n";
    public static final String ID =
		"@(#)65 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJDBC/RememberedFakeDataSource.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/26/08 19:33:28";
    public static final String MAINT = "@(#) 179065,183141";
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJDBC.RememberedFakeDataSource";    
    private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    
    static {
    	// Initialize the class.
    	BcmBootstrap.registerProductClass(RememberedFakeDataSource.class);
    }
    
    /**
     * Package-private, so code in this package can read or change it directly without going
     * through setLookupText.
     */
    String dataSourceName;
    
    /**
     * Package-private constructor; the name may be null, and both getters then return null.
     */
    RememberedFakeDataSource(IFakeDataSource fakeDataSource, String dataSourceName)
    {
    	super(fakeDataSource);
    	this.dataSourceName = dataSourceName;
    }

	/**
	 * Overwrites the shared name; for example, after setLookupText("jdbc/orders") both
	 * getLookupText and getDataSourceName return "jdbc/orders".
	 */
	public void setLookupText(String lookupText) {
		this.dataSourceName = lookupText;		
	}

	public String getLookupText() {
		return dataSourceName;
	}
	
	public String getDataSourceName() {
		return dataSourceName;
	}
}
