/*
 * Describes remembered data for a statement run on a database connection. Setters attach the
 * remembered SQL connection and the SQL text, and getters read them back. The getters also report
 * the data source object and name, which IRememberedSQLConnection declares as well.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IRememberedObject;

/**
 * Keeps info associated with a statement using a connection to a database 
 * to enable monitoring of the environment
 * 
 */

public interface IRememberedSQLStatement extends IRememberedObject {

    public static final String ID =
        "@(#)50 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/rememberedobjects/IRememberedSQLStatement.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/28/08 11:53:25"; //$NON-NLS-1$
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
	
	public IRememberedSQLConnection getRememberedSQLConnection();
	public IRememberedObject getRememberedDataSource();
	public String getDataSourceName();
	/**
	 * Takes the typed SQL connection, while the data source is returned only as a general
	 * IRememberedObject.
	 */
	public void setSQLConnection(IRememberedSQLConnection RemSQL);
	public void setSQLText(String sqlName);
	public String getSQLText();

}
