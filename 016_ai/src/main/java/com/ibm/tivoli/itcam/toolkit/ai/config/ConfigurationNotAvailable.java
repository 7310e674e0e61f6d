/*
 * Signals that the toolkit configuration is needed but cannot be obtained. It extends Exception,
 * so it is a checked exception that callers must catch or declare. It holds no state other than
 * its fixed message.
 */
package com.ibm.tivoli.itcam.toolkit.ai.config;

/**
 * This exception is thrown whenever the toolkit configuration is
 * needed, but is not available.
 *
 */
public class ConfigurationNotAvailable extends Exception {

    /**
     * This no-argument constructor is the only constructor, so every instance carries the same
     * message and no cause can be attached.
     */
    public ConfigurationNotAvailable() {
        super("Toolkit configuration not available");
    }

    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    public static final String ID = "@(#)76 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/ConfigurationNotAvailable.java, gpe, camkit61fp5if11, 2010611_FP5IF11 8/4/08 13:56:12";
    public static final String MAINT = "@(#) F188444";

}
