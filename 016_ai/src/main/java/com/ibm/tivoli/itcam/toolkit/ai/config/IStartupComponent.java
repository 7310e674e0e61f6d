package com.ibm.tivoli.itcam.toolkit.ai.config;

import java.net.URL;

/**
 *  Describes configuration information for invoking a startup component
 * during startup.
 *
 */

public interface IStartupComponent {

    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)71 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IStartupComponent.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/9/08 19:23:02";
    String MAINT = "@(#) F188265,191238";


    /**
     * Returns the component's name.
     */
    String getName();

    /**
     * Returns the class to instantiate for the component.
     */
    String getClassName();

    /**
     * Returns the class path needed to instantiate this object.
     *
     * @return the class path needed to instantiate this object.
     */
    URL[] getClassPath();
    /**
     * The init parameters are untyped Objects; the component must know their order and types.
     */
    Object[] getInitConfigurationParms();
    boolean isEnabled();
    /**
     * Returns true if the XML class loader should be used to load the
     * component's classes.
     */
    boolean useXMLClassLoader();





}
