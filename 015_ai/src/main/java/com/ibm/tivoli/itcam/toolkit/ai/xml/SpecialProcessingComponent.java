package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.common.MessageFormatter;
import com.ibm.tivoli.itcam.toolkit.ai.config.ISpecialProcessingComponentConfigInfo;

/**
 * Named special processing component from the XML. It applies to a class only when it is enabled
 * and its target set matches.
 */
class SpecialProcessingComponent extends EnableableXMLTag implements
    XMLParser.ParsableObject, ISpecialProcessingComponentConfigInfo {
    public static final String ID = "@(#)31 1.3.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/SpecialProcessingComponent.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:32";

    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.SpecialProcessingComponent";

    public static final String MAINT = "@(#) 150689,163180,189922";

    private static final ITraceLogger traceLogger = ProxyLogger
        .getTraceLogger(TRACE_LOGGER);

    /** Copyright notice */
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    /** Specifies the special processing component name **/
    public String componentName;

    /** Name of the config setting associated with this component. **/
    public String configProperty;

    /** The target set */
    public TargetSet targets;

    /**
     * 
     * @see com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject#prepare()
     */
    public void prepare() throws Exception {
        // Parent preparation runs before the name check, so its errors surface first.
        super.prepare();
        // The name is required, and a null name fails parsing. configProperty is optional and may
        // stay null.
        if (componentName == null) {
            throw new XML2ObjectException(MessageFormatter
                .getString("MISSING_SPECIAL_PROCESSING_COMPONENT_NAME"));
        }
        // The target set is optional. Without it, doesItApply always returns false.
        if (targets != null) {
            targets.prepare();
        }
    }

    /**
     * Determine if the specified qualifies for additional special processing.
     * 
     * @param className
     *            Name of the class
     * @param classFileImage
     *            Byte array with the image
     * @param classLoader
     *            Class loading object
     * @param classType
     *            Type of class being processed (Servlet, EJB etc)
     * 
     * @return boolean true if this component is applicable for this class
     */
    public boolean doesItApply(String className, byte[] classFileImage,
        ClassLoader classLoader, String classType) {
        boolean bReturn = false;
        // A disabled component never applies, and its targets are not even consulted.
        if (isEnabled() && targets != null) {
            // One matching class selection in the target set is enough.
            bReturn = targets.doesItApply(className, classFileImage,
                classLoader, classType);
        }
        return bReturn;
    }// End method doesItApply

    /**
     * 
     * @see com.ibm.tivoli.itcam.toolkit.ai.config.ISpecialProcessingComponentConfigInfo#getSpecialProcessingComponentName()
     */
    public String getSpecialProcessingComponentName() {
        return componentName;
    }

    /**
     * Determine if the passed object is equal to this one. true if the
     * passed object is of the same type and the name of the component is
     * the same.
     * 
     * @return boolean true if the passed object is equal to this
     */
    public boolean equals(Object o) {
        boolean bReturn = false;
        SpecialProcessingComponent other;
        try {
            other = (SpecialProcessingComponent) o;
            // Equality uses the component name only; configProperty and targets are not compared.
            bReturn = componentName.equals(other.componentName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bReturn;
    }

    /**
     * 
     * @see com.ibm.tivoli.itcam.toolkit.ai.config.ISpecialProcessingComponentConfigInfo#getSpecialProcessingComponentConfigPropName()
     */
    public String getSpecialProcessingComponentConfigPropName() {
        return configProperty;
    }
}
