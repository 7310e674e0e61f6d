package com.ibm.tivoli.itcam.toolkit.ai.config;

import java.util.List;

/**
 * Describes the MBean configuration.
 *
 */

public interface IMBeanConfiguration {

    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)77 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IMBeanConfiguration.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:48:08";
    String MAINT = "@(#) 150689";


    /**
     * Return a list of all defined MBeans.
     */
    List getDefinedMBeans();

    /**
     * Get the default mbean type.
     */
    String getDefaultMBeanType();

    /**
     * Returns the class name of the MBean server to use.
     *
     * @return the class name of the MBean server to use.
     */
    String getDefaultMBeanServerClassName();

    /**
     * Returns the class name of the MBean Registration Engine to use.
     *
     * @return the class name of the MBean Registration Engine to use.
     */
    String getRegistrationEngineClassName();

}
