package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.SortableMaskInterface;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.SortableStringMask;
import com.ibm.tivoli.itcam.toolkit.ai.common.MessageFormatter;

/**
 * One class loader class name mask from the XML.
 */
public class SubstituteClassLoaderClassName implements XMLParser.ParsableObject,
    ISingleStringFieldTag {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    public static final String ID = "@(#)88 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/SubstituteClassLoaderClassName.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:59";

    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.SubstituteClassLoaderClassName";

    public static final String MAINT = "@(#) 169971,189922";

    private static final ITraceLogger traceLogger = ProxyLogger
        .getTraceLogger(TRACE_LOGGER);

    /** Internal mask */
    private SortableStringMask mask;

    /** Class loader class mask */
    public String classLoaderClassName;

    /**
     * 
     * @see com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject#prepare()
     */
    public void prepare() throws Exception {
        // The mask is built once here. getMask returns null until prepare has run.
        if (classLoaderClassName != null) {
            mask = new SortableStringMask(classLoaderClassName, true);
        } else {
            // A missing name fails parsing instead of leaving a member without a mask.
            throw new XML2ObjectException(MessageFormatter
                .getString("CLASS_LOADER_CLASS_NAME_MISSING"));
        }// End if/else statement on the class loader class name being
         // null
    }// End method prepare

    /**
     * Non public method to get the mask from this class.
     * 
     * @return SortableMaskInterface object
     */
    SortableMaskInterface getMask() {
        // Null until prepare has run.
        return mask;
    }// End method getMask

}// End class SubstituteClassLoaderClassName
