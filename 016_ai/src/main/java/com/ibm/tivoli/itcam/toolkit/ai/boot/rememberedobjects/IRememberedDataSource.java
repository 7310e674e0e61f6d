/*
 * Describes a remembered data source that other agents can cache once a connection to a database
 * is made, adding to the general remembered-object contract. An implementation reports its data
 * source name and can produce another remembered data source for a given data source object.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects;

/**
 * Manages remembered Datasources for caching by other agents  
 * when a connection is made to a database.
 * 
 */

public interface IRememberedDataSource extends com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject {

    /**
     * Source-control identification string; treat it as opaque text.
     */
    public static final String ID =
        "@(#)40 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/rememberedobjects/IRememberedDataSource.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/3/08 19:04:25"; //$NON-NLS-1$
    public static final String MAINT = "@(#) 183141,192360";
    
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor\n"
			+ "\n"
			+ "5724-L62\n"
			+ "\n"
			+ "(C) Copyright Example Vendor 2004, 2008 All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";
	
	/**
	 * Returns an IRememberedDataSource for the given data source. The parameter is typed Object,
	 * so this contract does not tie callers to any particular data source class.
	 */
	public IRememberedDataSource createClonedRememberedDataSourceFor(Object dataSource);
	public String getDataSourceName();

}
