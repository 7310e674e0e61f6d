package com.ibm.tivoli.itcam.toolkit.ai.boot.rememberedobjects;

/**
 * Interface to a fake data source to be added if
 * a DataSource is created before the datasource details are known.
 * 
 */

public interface IFakeDataSource {

    /**
     * Identifies the source revision of this interface. It is a compile-time constant, so classes
     * that read it get the value inlined and need recompiling if it changes.
     */
    public static final String ID =
        "@(#)39 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/rememberedobjects/IFakeDataSource.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/28/08 11:53:17"; //$NON-NLS-1$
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
	 * Returns the driver as a plain Object, so callers must cast it and no driver type is needed
	 * to compile this interface.
	 */
	public Object getDriver();

}
