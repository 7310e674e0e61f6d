/*
 * Root of the GPE configuration tree. It hands out the BCM configuration and the runtime
 * configuration, along with a product list and a digest value. Because it extends Serializable, an
 * implementation can only be written out if its non-transient fields are serializable too.
 */
package com.ibm.tivoli.itcam.toolkit.ai.config;

import java.io.Serializable;

/**
 * This is the root interface for all the GPE configuration information.
 *
 */

public interface IGPEConfigInfoRoot extends Serializable {

    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)75 1.3.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IGPEConfigInfoRoot.java, gpe, camkit61fp5if11, 2010611_FP5IF11 8/4/08 13:53:31";
    String MAINT = "@(#) 150689,158827,F188444";


    /**
     * Returns the BCM configuration.
     */
    IBCMConfigRoot getBCMConfigRoot();

    String[] getProducts();
    /**
     * Returns the digest as raw bytes. Arrays use identity for ==, so compare contents with
     * java.util.Arrays.equals.
     */
    byte[] getDigestValue();

    IRuntimeConfiguration getRuntimeConfiguration();


}
