package com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects;

/**
 * Manages FakeDatasources for caching by other agents  
 * when a connection is made to a database but details of the database are only 
 * obtained later.
 * 
 */

public interface IRememberedFakeDataSource
	extends com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject {

    /**
     * Identifies the source revision; as a constant it is inlined into any class that reads it.
     */
    public static final String ID =
        "@(#)41 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/rememberedobjects/IRememberedFakeDataSource.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/28/08 11:53:19"; //$NON-NLS-1$
    public static final String MAINT = "@(#) 183141";
    
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor\n"
			+ "\n"
			+ "5724-L62\n"
			+ "\n"
			+ "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";
	
	/**
	 * Same method as on IRememberedDataSource, so callers can read the name without knowing
	 * whether the details were known when it was created.
	 */
	public String getDataSourceName();

}
