package com.ibm.tivoli.itcam.toolkit.ai.config;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;

/**
 * Describes the class map manager configuration.
 *
 */
public interface IClassMapManager {
    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "\ufffd Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)73 1.3.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IClassMapManager.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/09 16:39:31";
    String MAINT = "@(#) 150689,185473,205439";

    /**
     * The poll and idle delete times are returned as plain ints; their unit is not fixed here.
     */
    boolean isEnabled();
    int getPollTime();
    int getIdleDeleteTime();
    /**
     * Return true if the class map should be reinitialized at startup from
     * the data in a previous invocation.
     */
    boolean shouldReadPersistenceFileAtStartup();
    /**
     * Returns the exclude masks for what classes should be excluded from
     * the class map.
     *
     * @return class names to exclude.
     */
    StringMask[] getClassesToExcludeFromMap();
}
