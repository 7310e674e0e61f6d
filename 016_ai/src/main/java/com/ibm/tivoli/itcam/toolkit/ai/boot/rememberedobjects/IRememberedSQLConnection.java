/*
 * Describes remembered data for a database connection used in monitoring. A data source is
 * attached after the connection exists, through setDataSource or setFakeDataSource, so a
 * connection can be remembered before its data source details are known. getRememberedDataSource
 * and getDataSourceName read back what was attached.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;

/**
 * Keeps info associated with a Connection to a database to enable monitoring of the environment
 * 
 */
public interface IRememberedSQLConnection extends IRememberedObject {

    public static final String ID =
        "@(#)49 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/rememberedobjects/IRememberedSQLConnection.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/28/08 11:53:25"; //$NON-NLS-1$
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
	public IRememberedObject getRememberedDataSource();
	public String getDataSourceName();
	public void setDataSource(IRememberedObject rdSource);
	/**
	 * Takes an IFakeDataSource, which exposes only a driver object, for the case where the real
	 * data source details are not yet available.
	 */
	public void setFakeDataSource(IFakeDataSource fds);

}
