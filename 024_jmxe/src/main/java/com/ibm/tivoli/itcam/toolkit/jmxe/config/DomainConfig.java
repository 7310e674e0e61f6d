package com.ibm.tivoli.itcam.toolkit.jmxe.config;

import com.ibm.tivoli.itcam.toolkit.jmxe.generic.HandlerFactory;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Vector;

/**
 * One domain from the XML. MBean and m_mbeans start as the same vector, so elements added through
 * either one are seen by prepare().
 */
public class DomainConfig {
    public final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft"
            + "5724-N95 \n"
            + "(C) Copyright Examplesoft Inc. 2006 All Rights Reserved."
            + "US Government Users Restricted Rights - Use, duplication or"
            + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc."
            + "@(#)79   1.5.1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/config/DomainConfig.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 7/31/08 15:44:09";
    static final public String MAINT = "@(#)188215";
    private final static String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.config.DomainConfig";
    private final static IExtendedLogger traceLogger = LogUtil
            .getTraceLogger(TRACE_LOGGER);

    /**
     * Shares its object with m_mbeans from the constructor. setMBeans() replaces only m_mbeans and
     * breaks that link.
     */
    public Vector MBean;
    private boolean m_jsr77Compliant;
    private boolean m_customMbean;
    private Vector m_mbeans;
    private String m_domainName;
    private String m_description;

    private String m_handlerFactory;
    private String m_handlerType;
    private String m_type;

    private HandlerFactory m_handlerFactoryObj;

    public String getMBeanClassName() {
        return "com.ibm.tivoli.itcam.toolkit.jmxe.config.MBeanConfig";
    }

    public DomainConfig() {
        String method = "DomainConfig()";

        boolean trace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        if (trace)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

        m_customMbean = false;
        // When no JSR77 attribute is given, the domain is treated as compliant.
        m_jsr77Compliant = true;
        m_mbeans = new Vector();
        MBean = m_mbeans;

        m_handlerFactoryObj = null;

        if (trace)
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
    }

    /**
     * Convenience method to prepare the MBeans and the handler factory
     * 
     * @throws Exception
     */
    public void prepare() throws Exception {
        String method = "prepare()";

        boolean trace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        if (trace)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

        try {
            // Every MBean receives this domain before its prepare(), so each can reach the
            // domain's handler factory and properties.
            for (int i = 0; i < m_mbeans.size(); i++) {
                MBeanConfig mbean = (MBeanConfig) m_mbeans.get(i);
                // set the domain config so I can access the handler list
                // and other properties
                mbean.setDomainConfig(this);
                mbean.prepare();
            }

            if (m_handlerFactory != null) {
                // create an handlerFactory object based on the handlerFactory
                // class name
                Class cls = Class.forName(m_handlerFactory);
                m_handlerFactoryObj = (HandlerFactory) cls.newInstance();

                // populate the handlerFactory
                m_handlerFactoryObj.setHandlers();
            }
        } catch (Exception e) {
            throw e;
        }
        if (trace)
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);

    }

    public void setName(String name) {
        m_domainName = name;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    /**
     * Method for JSR77Compliant. A null string or absent attribute will set
     * this to be true. Any other case will convert the string to a boolean.
     * 
     * @param compliant
     */
    public void setJSR77Compliant(String compliant) {
        String method = "setJSR77Compliant(String compliant)";
        boolean trace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        if (trace)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method, compliant);

        // Null or empty means true. Any other text is trimmed, so " TRUE " is true, while "yes" is
        // false.
        if (compliant == null || compliant.length() == 0) {
            m_jsr77Compliant = true;
        } else {
            m_jsr77Compliant = Boolean.valueOf(compliant.trim()).booleanValue();
        }

        if (trace)
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method, compliant);

    }

    public boolean isJSR77Compliant() {
        return m_jsr77Compliant;
    }

    public String getDomainName() {
        return m_domainName;
    }

    public Vector getMBeans() {
        return m_mbeans;
    }

    public void setMBeans(Vector mbeans) {
        m_mbeans = mbeans;
    }

    public String toString() {
        String method = "toString()";

        boolean trace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        if (trace)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

        StringBuffer buff = new StringBuffer();
        buff.append("Domain name=");
        buff.append(m_domainName);
        buff.append('\n');
        buff.append("JSR77 compliant=");
        buff.append(m_jsr77Compliant);
        buff.append("\n[");
        for (int i = 0; i < m_mbeans.size(); i++) {
            buff.append(m_mbeans.get(i));
            buff.append('\n');
        }
        buff.append(']');
        if (trace)
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method, buff
                    .toString());

        return buff.toString();
    }

    /**
     * Method to store the handlerFactory pattern
     * 
     * @param name
     *            of HandlerFactory pattern
     */
    public void setHandlerFactory(String name) {
        m_handlerFactory = name;
    }

    /**
     * Method to store the handlerType of the domain
     * 
     * @param type
     *            of MBean
     */
    public void setHandlerType(String type) {
        m_handlerType = type;
    }

    /**
     * Method to store the type of the domain
     * 
     */
    public void setType(String type) {
        m_type = type;
    }

    /**
     * Method indicates the MBean was defined as a custom MBean
     */
    public void setCustomMbean() {
        m_customMbean = true;
    }

    /**
     * Method to check if the CustomMbean is declared.
     * 
     * @return boolean value
     */
    public boolean isItCustomMbean() {
        return m_customMbean;
    }

    /**
     * Method to get the handler Factory object
     * 
     * @return handlerFactory object
     */
    public HandlerFactory getHandlerFactory() {
        return m_handlerFactoryObj;
    }

    /**
     * Method used to add mbeanConfig object
     * 
     * @param mbeanConfig
     *            object
     */
    public void addMbeanConfig(MBeanConfig mbeanConfig) {
        m_mbeans.addElement(mbeanConfig);
    }
}
