package com.ibm.tivoli.itcam.toolkit.ai.config;

/**
 * Describes the configuration for communicating with an external weaver.
 *
 */

public interface IExternalWeaverConfig {

    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)20 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IExternalWeaverConfig.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/13/07 20:00:19";
    String MAINT = "@(#) 171452";

    /**
     * Returns the command to invoke the external weaver process.
     *
     * @return the command to invoke the external weaver process.
     */
    String getJavaCommand();
    /**
     * Returns the name of the weaver's main class.
     *
     * @return the name of the weaver's main class.
     */
    String getMainClassName();
    /**
     * Returns the extra parameters to append to the java command.
     * 
     * @return the extra parameters to append to the java command
     */
    String getExtraParms();
    /**
     * This method is used to customize the class path that is used to start the
     * weaver.
     *
     * @param pathName the string to check.
     * @return true if this entry should be included, false if it should not
     * be.
     */
    boolean includeClassPathEntry(String pathName);
    /**
     * This returns the range of server socket ports to use.
     *
     * @return the range of server socket ports to use.
     */
    int[] getServerSocketRange();
    /**
     * Returns the number of seconds to wait for the first communication
     * with the weaver before declaring a timeout.
     *
     * @return the number of seconds to wait for the first communication
     * with the weaver before declaring a timeout.
     */
    int getWaitForRemoteConnectionTimeout();
    /**
     * Returns the number of seconds to wait before declaring a timeout
     * during a define class loader operation.
     *
     * @return the number of seconds to wait before declaring a timeout
     */
    int getDefineClassLoaderTimeout();
    /**
     * Returns the number of seconds to wait before declaring a timeout
     * during an instrument class operation.
     *
     * @return the number of seconds to wait before declaring a timeout
     */
    int getInstrumentClassTimeout();

    /**
     * Returns the class path to use for the weaver.
     */
    String getClassPath();

}
