package com.ibm.tivoli.itcam.dc.serviceprovider;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.IServiceProvider;

/**
 * Service provider interface for 
 * communication with command agent.
 */
public interface ICommandAgentServiceProvider extends IServiceProvider {
    /**
     * Warning statements
     */
    public static final String COPYRIGHT =
            "Licensed Materials - Property of Sample Vendor\n\n\n(C) Copyright Sample Vendor 2004,2007 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";
    /**
     * ID fragment
     */
    public static final String ID =
            "@(#)34 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/serviceprovider/ICommandAgentServiceProvider.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 6/30/08 13:55:18";
    /**
     * Maintenance level
     */
    public static final String MAINT =
            "@(#) 184067";

    /**
     * Start GPS request collection
     */
    public void startGpsRequest();

    /**
     * Gets GPS token (for use in native mode).
     *
     * @return GPS token bytes, NULL if not enabled
     */
    public byte[] getNativeGpsToken();

    /**
     * Finish GPS request collection
     */
    public void endGpsRequest();

    /**
     * Creates transaction context in JVM TLS
     *
     * @param tlsId
     *        Internal ID used in the TLS 
     *            to associate transaction context
     */
    public void connectGpsRequest(int tlsId);

    /**
     * End JVM TLS transaction context collection
     *
     * @param tlsId
     *        Internal ID used in the TLS 
     *            to associate transaction context
     */
    public void completeGpsRequest(int tlsId);

    /**
     * Get GPS token
     *
     * @return GPS token bytes, NULL if not enabled
     */
    public byte[] getGpsToken();
}
