package com.ibm.tivoli.itcam.toolkit.ai.config;

import java.util.List;

/**
 * This interface provides information on a GPE aspect.
 *
 */
public interface IAspectDefinition {
    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)70 1.7 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IAspectDefinition.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/12/06 10:32:36";
    String MAINT = "@(#) 150689,151612,154203,157367,157956";

    /**
     * Class type value for system classes.
     */
    String SYSTEM_TYPE = "system";
    /**
     * Class type value for application classes.
     */
    String APPLICATION_TYPE = "application";
    /**
     * Return true if this aspect can be woven into a class of this class type.
     * 
     * @param classType "system", "application"
     * @return true if this aspect can be woven into a class of this class type.
     */
    boolean isTypeWeavable(String classType);
    /**
     * Get the class types this aspect applies to.
     * 
     * @return the class types this aspect applies to.
     */
    String[] getClassTypes();

    /**
     * Aspect identity and enablement as read from the configuration; a disabled aspect is still
     * returned by the root's aspect list.
     */
    String getAspectName();

    boolean isEnabled();

    String getAspectFamilyName();

    String getIntendedApplication();

    String getAbstractPointcutName();

    /**
     * The List getters below are raw Lists, so the element type is an agreement with the
     * implementation that the compiler does not check.
     */
    List getSelectedClassesAndMethods();

    List getHeapAllocationTargets();

    String getConcretizePointcutObjectClassName();

    String getReplaceXmlHeaderResource();

    List getLockingClassMasks();

    List getVerifyClassLoadNames();

}
