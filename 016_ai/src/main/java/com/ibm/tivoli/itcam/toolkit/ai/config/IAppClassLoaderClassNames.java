package com.ibm.tivoli.itcam.toolkit.ai.config;

/**
 * This interface is used to determine whether the class loader for a class
 * in an application server domain is an application class loader.
 *
 */
public interface IAppClassLoaderClassNames {

    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)69 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IAppClassLoaderClassNames.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:47:50";
    String MAINT = "@(#) 150689";

    /**
     * Decides from the given class loader alone whether it counts as an application loader; the
     * classes being loaded play no part in the test.
     */
    boolean isApplicationClassLoader(ClassLoader cl);

}
