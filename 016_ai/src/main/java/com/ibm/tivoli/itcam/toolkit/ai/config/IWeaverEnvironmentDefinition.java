package com.ibm.tivoli.itcam.toolkit.ai.config;

/**
 * This interface corresponds to a weaver-environment-definition element in
 * the toolkit configuration XML file.
 *
 */
public interface IWeaverEnvironmentDefinition {

    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)96 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IWeaverEnvironmentDefinition.java, gpe, camkit61fp5if11, 2010611_FP5IF11 11/29/06 13:36:02";
    String MAINT = "@(#) 157956";

    /**
     * Returns the name of the environment.
     *
     * @return the name of the environment.
     */
    String getEnvironmentName();

    /**
     * Return true if this weaver environment applies to a class of this
     * class type.
     * 
     * @param classType "system", "application"
     * @return true if this weaver environment applies to a class of this
     * class type.
     */
    boolean doesClassTypeApply(String classType);

}
