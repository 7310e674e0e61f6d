/*
 * Read-only description of one MBean whose notifications can be routed. It gives the MBean's class
 * name, name, type and an enabled flag.
 */
package com.ibm.tivoli.itcam.toolkit.ai.config;

/**
 * This defines an MBean that we can route notifications for.
 *
 */

public interface IDefinedMBean {
    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)74 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IDefinedMBean.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:48:02";
    String MAINT = "@(#) 150689";
    /**
     * The class name and the MBean name come from separate accessors, so they are configured
     * independently of each other.
     */
    String getClassName();
    boolean isEnabled();
    String getName();
    String getType();
}
