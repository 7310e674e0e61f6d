package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.List;
import java.util.Vector;

/**
 * Container for the special processing components parsed from the XML.
 */
class SpecialProcessingSet implements XMLParser.ParsableObject {
    public static final String ID = "@(#)32 1.2.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/SpecialProcessingSet.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:34";

    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.SpecialProcessingSet";

    public static final String MAINT = "@(#) 150689,189922";

    private static final ITraceLogger traceLogger = ProxyLogger
        .getTraceLogger(TRACE_LOGGER);

    /** Copyright notice */
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    /** Listing of special processing components */
    public Vector bciComponent = new Vector();

    /**
     * The type of object that the bciComponent field holds
     * 
     * @return String class name
     */
    public String getbciComponentClassName() {
        // Must name the class that prepare casts each element to. Any other element type makes
        // prepare throw ClassCastException.
        return "com.ibm.tivoli.itcam.toolkit.ai.xml.SpecialProcessingComponent";
    }

    /**
     * Runs after the parser is done with this object and all child
     * objects. Prepares each special processing component.
     * 
     * @see com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject#prepare()
     */
    public void prepare() throws Exception {
        // Components are prepared in list order. The first one that throws stops the rest.
        for (int i = 0; i < bciComponent.size(); i++) {
            SpecialProcessingComponent next = (SpecialProcessingComponent) bciComponent
                .get(i);
            next.prepare();
        } // End for loop through bciComponent vector
    }

    /**
     * Method to return the list of the <bci_component> objects set up
     * from the xml file
     * 
     * @return a List of SpecialProcessingComponent objects
     */
    List getSpecialProcessingComponents() {
        // Returns the live vector, not a copy, so changes made by callers show up here.
        return bciComponent;
    }// End method getSpecialProcessingComponents
} // End class SpecialProcessingSet
