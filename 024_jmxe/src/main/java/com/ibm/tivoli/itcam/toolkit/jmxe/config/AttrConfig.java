package com.ibm.tivoli.itcam.toolkit.jmxe.config;

import com.ibm.tivoli.itcam.toolkit.jmxe.generic.HandlerFactory;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Vector;

/**
 * One configured attribute. The public MBean and JavaBean vectors are filled from XML, and
 * prepare() then keeps only the first element of each.
 */
public class AttrConfig {
    public final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft"
            + "5724-N95 \n"
            + "(C) Copyright Examplesoft Inc. 2006 All Rights Reserved."
            + "US Government Users Restricted Rights - Use, duplication or"
            + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc."
            + "@(#)73   1.4   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/config/AttrConfig.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 6/11/08 11:19:29";
    private final static String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.config.AttrConfig";
    private final static IExtendedLogger traceLogger = LogUtil
            .getTraceLogger(TRACE_LOGGER);
    static final public String MAINT = "@(#)186438";

    private String m_name;
    private String m_displayName;
    private String m_action;
    private String m_targetType;
    private String m_description;
    private boolean m_enabled = true; /* DEFAULT is true */
    private boolean m_isStats = false; /*
                                         * DEFAULT is false - indicate if the
                                         * attribute is statistic category or
                                         * not
                                         */
    private String m_mappedKey;
    private String m_handlerType = null;

    public String getMBeanClassName() {
        return "com.ibm.tivoli.itcam.toolkit.jmxe.config.MBeanConfig";
    }

    public String getJavaBeanClassName() {
        return "com.ibm.tivoli.itcam.toolkit.jmxe.config.JavaBeanConfig";
    }

    /**
     * Public and capitalized, apparently so the XML conversion can fill it by name.
     * getMBeanClassName() names the element type. Only element 0 is used.
     */
    public Vector MBean;

    private MBeanConfig m_nestedMBean;

    private DomainConfig m_domainConfig;

    /**
     * Filled the same way as MBean, with the element type given by getJavaBeanClassName(). Only
     * element 0 is used by prepare().
     */
    public Vector JavaBean;

    private JavaBeanConfig m_javaBean;

    /**
     * Convenience method to prepare object
     * 
     * @throws Exception
     */
    public void prepare() throws Exception {
        String method = "prepare()";

        boolean trace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        if (trace)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

        try {
            if (MBean != null && MBean.size() != 0) {
                // Any elements after the first are ignored. An element that is not an MBeanConfig
                // throws ClassCastException.
                m_nestedMBean = (MBeanConfig) MBean.get(0);
                // set the domain config so I can access the handler list
                m_nestedMBean.setDomainConfig(m_domainConfig);
                // Runs after setDomainConfig so the nested prepare can reach the domain's handler
                // list.
                m_nestedMBean.prepare();
            }

            if (JavaBean != null && JavaBean.size() != 0) {
                m_javaBean = (JavaBeanConfig) JavaBean.get(0);
                m_javaBean.setDomainConfig(m_domainConfig);
                m_javaBean.prepare();
            }
        } catch (Exception e) {
            // Rethrown unchanged. The trace exit is then skipped, so a trace shows entry without
            // exit on failure.
            throw e;
        }
        if (trace)
            traceLogger.exit(LogLevel.DEBUG_MAX, this, method);

    }

    public void setName(String name) {
        m_name = name;
    }

    public void setDisplayName(String name) {
        m_displayName = name;
    }

    public void setAction(String action) {
        m_action = action;
    }

    public void setTargetType(String type) {
        m_targetType = type;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public String getName() {
        return m_name;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public String getAction() {
        return m_action;
    }

    public String getTargetType() {
        return m_targetType;
    }

    public String getDescription() {
        return m_description;
    }

    public String toString() {
        String method = "toString()";

        boolean trace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        if (trace)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

        // The nested MBean text is appended without a newline or indent of its own, and action and
        // targetType lines appear only when they are non-null.
        StringBuffer buff = new StringBuffer();
        buff.append("Attribute name = ");
        buff.append(m_name);
        buff.append('\n');
        buff.append("          mapped key = ");
        buff.append(m_mappedKey);
        buff.append('\n');
        if (m_action != null) {
            buff.append("          action = ");
            buff.append(m_action);
            buff.append('\n');
        }
        if (m_targetType != null) {
            buff.append("          targetType = ");
            buff.append(m_targetType);
            buff.append('\n');
        }
        if (m_nestedMBean != null) {
            buff.append(m_nestedMBean.toString());
        }

        if (trace)
            traceLogger
                    .exit(LogLevel.DEBUG_MAX, this, method, buff.toString());

        return buff.toString();
    }

    /**
     * Method to get the enabled flag
     * 
     * @return boolean, true or false
     */
    public boolean isEnabled() {
        return m_enabled;
    }

    /**
     * Method to set the enabled flag, default is true.
     * 
     * @param enabled
     *            - true or false
     */
    public void setEnable(boolean enabled) {
        m_enabled = enabled;
    }

    /**
     * Method to get the isStats flag
     * 
     * @return boolean, true or false
     */
    public boolean isStats() {
        return m_isStats;
    }

    /**
     * Method to set the isStats flag, default is false.
     * 
     * @param isStats
     *            - true or false
     */
    public void setStats(boolean isStats) {
        m_isStats = isStats;
    }

    /**
     * Method to set the isStats flag, default is false.
     * 
     * @param stats
     *            - true or false (String format)
     */
    public void setStats(String stats) {
        m_isStats = new Boolean(stats).booleanValue();
    }

    /**
     * method to set the mappedKey
     * 
     * @param key
     *            String for a mappedKey
     */
    public void setMappedKey(String key) {
        m_mappedKey = key;
    }

    /**
     * Method to get the mapped key
     * 
     * @return String mappedKey
     */
    public String getMappedKey() {
        return m_mappedKey;
    }

    /**
     * Method to set the handlerType
     * 
     * @param type
     *            - String for handlerType
     */
    public void setHandlerType(String type) {
        m_handlerType = type;
    }

    /**
     * Retrieve the handler based on the handlerType
     * 
     * @return Object - handler
     */
    public Object getHandler() {
        String method = "getHandler()";

        boolean trace = traceLogger.isLogging(LogLevel.DEBUG_MAX);
        if (trace)
            traceLogger.entry(LogLevel.DEBUG_MAX, this, method);

        Object handler = null;

        if (m_handlerType != null) {
            // Throws NullPointerException if a handler type is set but setDomainConfig() was never
            // called.
            HandlerFactory hFactory = m_domainConfig.getHandlerFactory();
            if (hFactory != null) {
                handler = hFactory.getHandler(m_handlerType);
            }
        }

        return handler;
    }

    public MBeanConfig getNestedMBean() {
        return m_nestedMBean;
    }

    public JavaBeanConfig getJavaBean() {
        return m_javaBean;
    }

    public void setDomainConfig(DomainConfig domainConfig) {
        m_domainConfig = domainConfig;
    }
}
