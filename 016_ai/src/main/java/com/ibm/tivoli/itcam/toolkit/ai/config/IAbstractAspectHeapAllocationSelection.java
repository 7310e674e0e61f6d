/*
 * Read-only view of one heap-allocation selection. It pairs a single mask for the class that does
 * the allocating with a list of masks for the classes being allocated. Both members are plain
 * accessors with no setters.
 */
package com.ibm.tivoli.itcam.toolkit.ai.config;

import java.util.List;

/**
 * This interface corresponds to an abstract-aspect/heap-allocation-selection
 * element in the toolkit configuration XML file.
 *
 */
public interface IAbstractAspectHeapAllocationSelection {

    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)26 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IAbstractAspectHeapAllocationSelection.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/22/06 13:18:56";
    String MAINT = "@(#) ";

    String getAllocatingClassNameMask();

    /**
     * Returns a raw List, so the signature does not fix the element type.
     */
    List getAllocatedClassNameMasks();

}
