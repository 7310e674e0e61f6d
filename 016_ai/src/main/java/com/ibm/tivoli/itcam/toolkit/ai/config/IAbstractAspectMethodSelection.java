package com.ibm.tivoli.itcam.toolkit.ai.config;

import java.util.List;

/**
 * One class/method selection of an aspect definition (IAspectDefinition.getSelectedClassesAndMethods).
 */
public interface IAbstractAspectMethodSelection {

    String getClassNameMask();

    boolean includeTrivialMethods();

    /** @return the method name masks (Strings); a leading '!' excludes */
    List getMethodNameMasks();
}
