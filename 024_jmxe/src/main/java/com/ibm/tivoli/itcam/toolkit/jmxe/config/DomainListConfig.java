/*
 * Holds the list of DomainConfig objects that JMXMBeanConfig fills from an XML file through
 * XML2Object.convert, and prepares each one in turn. The public Domain field and the private
 * m_domains vector start as the same Vector, so elements added through either one are visible
 * through the other and through getDomains. prepare must run after the list is filled: it walks
 * the domains in list order, and each DomainConfig in turn prepares its MBeans and builds its
 * handler factory.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.config;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Vector;

public class DomainListConfig {
    public final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft"
            + "5724-N95 \n"
            + "(C) Copyright Examplesoft Inc. 2006 All Rights Reserved."
            + "US Government Users Restricted Rights - Use, duplication or"
            + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc."
            + "@(#)81   1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/config/DomainListConfig.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 16:00:34";
    private final static String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.config.DomainListConfig";
    private final static IExtendedLogger traceLogger = LogUtil
            .getTraceLogger(TRACE_LOGGER);

    /**
     * Refers to the same Vector as m_domains once the constructor has run, so this list and the
     * one getDomains returns are one object.
     */
    public Vector Domain;

    private Vector m_domains;
    private String m_description;
    private String m_version;

    /**
     * Names the class that elements of the domain list are expected to be; prepare casts every
     * element to DomainConfig, so an element of any other type fails there with a
     * ClassCastException.
     */
    public String getDomainClassName() {
        return "com.ibm.tivoli.itcam.toolkit.jmxe.config.DomainConfig";
    }

    public DomainListConfig() {
        String method = "DomainListConfig()";

        boolean trace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        if (trace)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

        m_domains = new Vector();
        // Sharing one Vector means any element added through the public field is also seen by
        // prepare, toString and addDomains, with no copying step.
        Domain = m_domains;

        if (trace)
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
    }

    /**
     * 
     * Convenience method call prepare for all domains
     * 
     * @throws Exception
     */

    public void prepare() throws Exception {
        String method = "prepare()";

        boolean trace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        if (trace)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

        try {
            // Domains are prepared in list order; an empty list does nothing and returns normally.
            for (int i = 0; i < m_domains.size(); i++) {
                DomainConfig domain = (DomainConfig) m_domains.get(i);
                domain.prepare();
            }
        } catch (Exception e) {
            // The first failing domain stops the loop, so domains after it stay unprepared; the
            // error is logged only when ERROR tracing is on, and is always rethrown to the caller.
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.log(LogLevel.ERROR, this, method,
                        "Error while preparing Configuration - " + e);
                traceLogger.exception(LogLevel.ERROR, this, method, e);
            }
            throw e;
        }

        if (trace)
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
    }

    public void setVersion(String version) {
        m_version = version;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public String getVersion() {
        return m_version;
    }

    public Vector getDomains() {
        return m_domains;
    }

    public void setDomains(Vector domains) {
        m_domains = domains;
    }

    /**
     * Method used to add a domainConfig object
     * 
     * @param domainConfig
     */
    public void addDomains(DomainConfig domainConfig) {
        // Appends at the end without checking for duplicates; JMXMBeanConfig uses this to put
        // custom domains after those read from the main file.
        m_domains.addElement(domainConfig);
    }

    public String toString() {
        String method = "toString()";

        boolean trace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        if (trace)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

        StringBuffer buff = new StringBuffer();
        buff.append("Domain list");
        buff.append("       version=");
        buff.append(m_version);
        buff.append("\n[");
        // Each domain is rendered through its own toString, one per line; with no domains and no
        // version the result is "Domain list       version=null\n[]".
        for (int i = 0; i < m_domains.size(); i++) {
            buff.append(m_domains.get(i));
            buff.append('\n');
        }
        buff.append(']');

        if (trace)
            traceLogger
                    .exit(LogLevel.DEBUG_MAX, this, method, buff.toString());

        return buff.toString();
    }
}
