/*
 * Builds the runtime MBean configuration when the object is constructed. The main XML file is
 * converted into a DomainListConfig and prepared, and any failure there is thrown out of the
 * constructor. Next, if the system property am.camtoolkit.jmxe.custom is set, the named file is
 * loaded in the same way into a separate list. A relative name is resolved against the
 * BcmBootstrap custom directory. Its domains are then marked as custom and appended after the main
 * ones. Problems with the custom file are only logged, so construction still succeeds with just
 * the main domains.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.config;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.jmxe.common.XML2Object;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.File;
import java.util.Vector;

/**
 * This class maintains the configuration of the MBeans.
 * 
 */

public class JMXMBeanConfig {
    public final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft"
            + "5724-N95 \n"
            + "(C) Copyright Examplesoft Inc. 2006 All Rights Reserved."
            + "US Government Users Restricted Rights - Use, duplication or"
            + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc."
            + "@(#)85   1.7   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/config/JMXMBeanConfig.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 6/26/06 14:48:17";

    private final static String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.config.JMXMBeanConfig";
    private final static IExtendedLogger traceLogger = LogUtil
            .getTraceLogger(TRACE_LOGGER);

    private String configFile;
    private File configFileDir;

    private boolean initialized = false;

    /**
     * Holds the main domains followed by any custom domains; it is filled only during construction
     * and is handed out as-is by getDomains.
     */
    private DomainListConfig domainList;

    /**
     * Constructor. Throws exceptions to caller to notify that the file
     * could not be parsed.
     * 
     * @param configFileName -
     *            name of XML file of JMXMBean metadata.
     */
    public JMXMBeanConfig(String configFileName) throws Exception {
        String method = "JMXMBeanConfig(String configFile)";

        boolean trace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        if (trace)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, configFileName);

        try {
            /*
             * Create the schema conversion object to use in method
             */
            domainList = new DomainListConfig();
            // Must run before initializeCustomMbeans, because the custom domains are appended to
            // the list this call fills; if this call throws, the constructor throws too and no
            // custom file is read.
            initialize(configFileName, domainList);

            // now initialize any custom definition
            initializeCustomMbeans();

        } catch (Exception e) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, method, e);
            }
            traceLogger.log(LogLevel.ALL, this, method,
                    " Error while initializing mbeans - " + e);

            throw e;
        }

        if (trace)
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);

    }

    /**
     * method to initialize the config object.
     */
    private void initialize(String configFileName, DomainListConfig domainList)
            throws Exception {
        String method = "initialize(String configFile)";

        boolean trace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        if (trace)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, configFileName);

        // Conversion has to come first, because prepare works on the domain and MBean vectors that
        // the conversion fills. Preparing afterwards links each MBean to its domain and creates
        // handler factories. Either step failing is logged and rethrown.
        try {

            // use the schema conversion process to create Config object
            XML2Object.convert(configFileName, domainList);

            // now prepare all mBeans
            domainList.prepare();

        } catch (Exception t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, method, t);
            }
            traceLogger.log(LogLevel.ALL, this, method,
                    "Error while initializing the main domain list - "
                            + configFileName + " - " + t);
            throw t;
        }

    }

    /**
     * method to initialize customMbeans definition that is defined by
     * am.camtoolkit.jmxe.custom
     */
    private void initializeCustomMbeans() {

        String method = "initializeCustomMbeans()";

        boolean trace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        if (trace)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

        try {
            // check if any custom mbeans defined
            String customMbeanFileName = System
                    .getProperty("am.camtoolkit.jmxe.custom");
            // When the property is not set, only a debug message is written and no custom domains
            // are added.
            if (customMbeanFileName != null) {

                if (traceLogger.isLogging(LogLevel.INFO)) {
                    traceLogger.log(LogLevel.INFO, this, method,
                            "Custom mbean file name is: "
                                    + customMbeanFileName);
                }

                File customFile = new File(customMbeanFileName);

                // A relative name such as custom.xml becomes the custom directory name, then
                // File.separator, then custom.xml; absolute names are used unchanged.
                if (!customFile.isAbsolute()) {
                    BcmBootstrap bcmBootStrap = BcmBootstrap.getBcmBootstrap();
                    String customDirName = bcmBootStrap
                            .getCustomDirectoryName();
                    customMbeanFileName = customDirName + File.separator
                            + customMbeanFileName;
                    customFile = new File(customMbeanFileName);
                    if (traceLogger.isLogging(LogLevel.INFO)) {
                        traceLogger.log(LogLevel.INFO, this, method,
                                "Custom File is: " + customFile);
                    }
                }

                // A directory or a file that does not exist is logged at INFO level, and nothing
                // is added to domainList.
                if (!customFile.isDirectory()) {

                    if (customFile.exists()) {
                        DomainListConfig tempDomainList = new DomainListConfig();
                        // The custom file is parsed into its own list, so its domains reach
                        // domainList only if the whole file converts and prepares without error.
                        initialize(customMbeanFileName, tempDomainList);

                        Vector domainConfigList = tempDomainList.getDomains();

                        for (int j = 0; j < domainConfigList.size(); j++) {
                            DomainConfig tempDomainConfig = (DomainConfig) domainConfigList
                                    .get(j);
                            // Marks each domain so that isItCustomMbean returns true, which tells
                            // custom domains apart from those in the main file after they are
                            // merged.
                            tempDomainConfig.setCustomMbean();
                            domainList.addDomains(tempDomainConfig);
                        }

                    } else {
                        // just log the message about the file not exists
                        traceLogger.log(LogLevel.INFO, this, method,
                                customFile + " does not exist");
                    }

                } else {
                    // just log the message about that it is a directory
                    traceLogger.log(LogLevel.INFO, this, method, customFile
                            + " is a directory");
                }

            } else {
                if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
                    traceLogger.log(LogLevel.DEBUG_MAX, this, method,
                            "No custom mbean property has defined");
            }

        } catch (Exception t) {

            // The exception is swallowed, so the constructor finishes with whatever domainList
            // already holds.
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this, method, t);
            }

            traceLogger.log(LogLevel.ALL, this, method,
                    "Error while initializing the custom mbeans - " + t);

        }

        if (trace)
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);

    }

    /**
     * Method to return all the domains configuration data.
     */
    public DomainListConfig getDomains() {
        // Returns the live list object rather than a copy, so changes made by callers affect this
        // configuration.
        return domainList;
    }

    // Prints the domain list configuration to standard output
    public void dumpConfig() {
        // Prints the whole tree through the chained toString methods of the domain list, each
        // domain and each MBean.
        System.out.println(domainList);
    }

}
