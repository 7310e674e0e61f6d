/*
 * Gathers the runtime side of the configuration: MBean setup, runtime and startup components, JNDI
 * lookup descriptions, startup and aspect helper class names, an ARM application name, and a
 * request mapper looked up per application. It is reached through
 * IGPEConfigInfoRoot.getRuntimeConfiguration.
 */
package com.ibm.tivoli.itcam.toolkit.ai.config;

import com.ibm.tivoli.itcam.toolkit.ai.requestmapper.config.IRequestMapper;

import java.util.List;

/**
 * Describes the runtime configuration.
 *
 */

public interface IRuntimeConfiguration {

    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)79 1.4.2.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IRuntimeConfiguration.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/22/09 18:22:03";
    String MAINT = "@(#) 150689,159654,F150694,F188265,201676";



    IMBeanConfiguration getMBeanConfiguration();

    /**
     * These lists are raw, so their element types are not fixed by the signatures.
     */
    List getRuntimeComponents();

    List getJNDILookupObjects();

    String[] getStartupClasses();
    /**
     * Returns the names of the aspect helper classes.
     *
     * @return the names of the aspect helper classes.
     */
    String[] getAspectHelperClassNames();
    String getARMApplicationName();
    /**
     * This is the only accessor here that takes an argument. The mapper is chosen by application
     * name rather than returned as one fixed object.
     */
    IRequestMapper getRequestMapper(String applicationName);
    List getStartupComponents();
}
