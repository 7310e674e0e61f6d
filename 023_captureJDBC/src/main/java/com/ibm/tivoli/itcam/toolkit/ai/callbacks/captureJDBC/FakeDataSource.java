/*
 * Holds a data source name together with a JDBC driver that is reachable only through a
 * WeakReference, so this object never keeps the driver alive on its own. Loading the class
 * registers it with BcmBootstrap in the static block. The constructor is package-private, so only
 * code in this package creates instances, and getDriver can return null once the driver has been
 * garbage-collected.
 */
package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureJDBC;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects.IFakeDataSource;

import java.lang.ref.WeakReference;
import java.sql.Driver;

public class FakeDataSource implements IFakeDataSource {

    public final static String COPYRIGHT = 
    	"Licensed Materials - Property of Examplesoft\n\n5724-L62\n\n" +
    	"(C) Copyright Examplesoft 2004, 2006 All Rights Reserved.\n\n" +
    	"US Government Users Restricted Rights - Use, duplication or" +
    	"\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n";
    public static final String ID =
		"@(#)64 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/captureJDBC/FakeDataSource.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/26/08 19:33:27";
    public static final String MAINT = "@(#) 179065,183141";
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.callbacks.captureJDBC.FakeDataSource";     
    private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    
    static {
    	// Initialize the class.
    	BcmBootstrap.registerProductClass(FakeDataSource.class);
    }
    
    /**
     * Name of the datasource
     */
    private String dataSourceName;
    
    /**
     * WeakReference to the JDBC driver
     */
    private WeakReference refToDriver;
    
	/**
	 * Passing a null driver is accepted: the WeakReference then wraps null and getDriver returns
	 * null from the start.
	 */
	FakeDataSource(String dataSourceName,Driver driver) { 
		super();
		this.dataSourceName = dataSourceName;
		this.refToDriver = new WeakReference(driver);		
	}

	/**
	 * @return the JDBC driver, or null if it is no longer available
	 */
	public Object getDriver() {
		// The constructor always sets refToDriver, so a null result normally means the driver was
		// collected; callers must expect null on every call.
		if (refToDriver != null) {
			return refToDriver.get();
		} else {
			return null;
		}
	}
}
