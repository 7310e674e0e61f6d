package com.ibm.tivoli.itcam.toolkit.ai.config;

/**
 * Describes a way to get (or create) a runtime component.
 *
 */

public interface IRuntimeComponentConfigInfo {

    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)78 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IRuntimeComponentConfigInfo.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:48:10";
    String MAINT = "@(#) 150689";


    /**
     * Returns the component's name.
     */
    String getComponentName();

    /**
     * Returns the class to instantiate for the component.
     */
    String getClassName();

    /**
     * Returns whether this component is enabled.
     */
    boolean isEnabled();

}
