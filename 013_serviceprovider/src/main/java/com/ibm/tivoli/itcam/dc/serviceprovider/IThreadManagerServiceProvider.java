package com.ibm.tivoli.itcam.dc.serviceprovider;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.IServiceProvider;

/**
 * Service provider interface for 
 * communication with thread manager.
 */
public interface IThreadManagerServiceProvider extends IServiceProvider {
    /**
     * Warning statements
     */
    public static final String COPYRIGHT =
            "Licensed Materials - Property of Sample Vendor\n\n\n(C) Copyright Sample Vendor 2004,2007 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";
    /**
     * ID fragment
     */
    public static final String ID =
            "@(#)36 1.1 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/serviceprovider/IThreadManagerServiceProvider.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 6/30/08 13:55:20";
    /**
     * Maintenance level
     */
    public static final String MAINT =
            "@(#) 184067";

    /**
     * Start Corba server request data collection
     *
     * @param corbaReqId
     *        Corba request ID
     * @param newThreadType
     *        Integer representation of thread type
     */
    public int startIIOPServerRequest(String corbaReqId, String newThreadType);

    /**
     * Finish IIOP server request data collection
     */
    public int finishIIOPServerRequest();

    /**
     * Start IIOP client request data collection
     *
     * @param corbaReqId
     *        Corba request ID
     * @param newThreadType
     *        Integer representation of thread type
     */
    public int startIIOPClientRequest(String corbaReqId, String newThreadType);

    /**
     * Finish IIOP client request data collection
     */
    public int finishIIOPClientRequest();
}
