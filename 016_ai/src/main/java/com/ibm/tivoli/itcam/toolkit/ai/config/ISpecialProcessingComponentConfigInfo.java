package com.ibm.tivoli.itcam.toolkit.ai.config;

/**
 * Describes a special processing component.
 *
 */

public interface ISpecialProcessingComponentConfigInfo {

    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)80 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/ISpecialProcessingComponentConfigInfo.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:48:14";
    String MAINT = "@(#) 150689";



    /**
     * Returns whether this special processing component applies to the
     * particular class loading.
     *
     * @param className the name of the class being loaded
     * @param classBytes the raw class bytes
     * @param cl the ClassLoader the class is being loaded into
     * @param domain the domain of the class being loaded
     */
    boolean doesItApply(String className, byte[] classBytes, ClassLoader cl,
        String domain);
    /**
     *
     * Returns the name of the special processing component.
     *
     * @return the name of the special processing component.
     */
    String getSpecialProcessingComponentName();
    /**
     * Returns the name of the special processing component's configuration
     * property.
     * 
     * @return the name of the special processing component's configuration
     * property.
     */
    String getSpecialProcessingComponentConfigPropName();

}
