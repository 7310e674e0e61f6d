/*
 * Describes the handling around a JNDI lookup. It names the interface the looked-up object
 * implements, plus the class, class type and link field name of an object to be remembered.
 */
package com.ibm.tivoli.itcam.toolkit.ai.config;

/**
 * Describes the configuration used when there is a JNDI lookup.
 *
 */
public interface IJNDILookup {

    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)76 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IJNDILookup.java, gpe, camkit61fp5if11, 2010611_FP5IF11 8/30/06 17:55:18";
   String MAINT = "@(#) 150689,160441";

    String getImplementedInterfaceName();
    String getRememberedObjectClassName();
    /**
     * The class type is a plain String. IAspectDefinition defines "system" and "application" as
     * class type values, but nothing here enforces them.
     */
    String getRememberedObjectClassType();
    String getRememberedObjectLinkFieldName();
}
