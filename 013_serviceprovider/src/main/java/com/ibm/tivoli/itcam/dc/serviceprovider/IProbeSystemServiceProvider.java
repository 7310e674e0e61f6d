package com.ibm.tivoli.itcam.dc.serviceprovider;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.IServiceProvider;

import java.util.Properties;

/**
 * Service provider interface giving access to 
 * the probe's internal system services.
 */
public interface IProbeSystemServiceProvider extends IServiceProvider {
    /**
     * Warning statements
     */
    public static final String COPYRIGHT =
            "Licensed Materials - Property of Sample Vendor\n\n\n(C) Copyright Sample Vendor 2004,2007 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";
    /**
     * ID fragment
     */
    public static final String ID =
            "@(#)35 1.4 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/serviceprovider/IProbeSystemServiceProvider.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 11/11/08 12:13:26";
    /**
     * Maintenance level
     */
    public static final String MAINT =
            "@(#) 184067,191723,191853,192047";

    /**
     * Gets the command agent id.
     *
     * @return command agent id
     */
    public String getCommandAgentId();

    /**
     * Gets the enabled flag for the probe.
     *
     * @return probe's enabled flag
     */
    public boolean isProbeEnabled();

    /**
     * Gets probe properties.
     *
     * @return probe properties object
     */
    public Properties getProperties();

    /**
     * TTAPI callback
     *
     * @param serviceQName
     *                 name of the endpoint service (QName)
     */
    public void wsHelperClientRequest(String serviceQName,
            String portQName, String operationName);

    /**
     * TTAPI callback
     *
     * @param serviceQName
     *                 name of the endpoint service (QName)
     */
    public void wsHelperClientResponse(String serviceQName,
            String portQName, String operationName);

    /**
     * TTAPI callback
     *
     * @param serviceQName
     *                 name of the endpoint service (QName)
     */
    public void wsHelperProviderRequest(String serviceQName,
            String portQName, String operationName);

    /**
     * TTAPI callback
     *
     * @param serviceQName
     *                 name of the endpoint service (QName)
     */
    public void wsHelperProviderResponse(String serviceQName,
            String portQName, String operationName);

    /**
     * TTAPI callback
     *
     * @param serviceQName
     *                 name of the endpoint service (QName)
     */
    public void wsHelperClientFault(String serviceQName,
            String portQName, String operationName);

    /**
     * TTAPI callback
     *
     * @param serviceQName
     *                 name of the endpoint service (QName)
     */
    public void wsHelperProviderFault(String serviceQName,
            String portQName, String operationName);
}
