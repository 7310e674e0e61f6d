package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Container for the classes to preload, as parsed from the XML.
 */
class StartupClassSet implements XMLParser.ParsableObject {
    public static final String ID = "@(#)34 1.2.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/StartupClassSet.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:36";

    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.StartupClassSet";

    public static final String MAINT = "@(#) 150689,189922";

    private static final ITraceLogger traceLogger = ProxyLogger
        .getTraceLogger(TRACE_LOGGER);

    /** Copyright notice */
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    /** Vector of the startup classes */
    public Vector startupClass = new Vector();

    /**
     * Runs after the parser is done with this object and all child
     * objects. Prepares each startup class.
     * 
     * @see com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject#prepare()
     */
    public void prepare() throws Exception {
        // Entries are prepared in list order. The first one that throws stops the rest.
        for (int i = 0; i < startupClass.size(); i++) {
            StartupClass next = (StartupClass) startupClass.get(i);
            next.prepare();
        } // End for loop through vector

    }// End method prepare

    /**
     * Returns the type that the vector will hold.
     * 
     * @return String class name
     */
    public String getstartupClassClassName() {
        return "com.ibm.tivoli.itcam.toolkit.ai.xml.StartupClass";
    }

    /**
     * Determine if the passed object is equal to this one. True if the
     * passed object is of the same type.
     * 
     * @return boolean true if the passed object is equal to this
     */
    public boolean equals(Object obj) {
        // Every StartupClassSet equals every other, whatever classes it holds.
        return (obj instanceof StartupClassSet) ? true : false;
    }// End method equals

    /**
     * Get the listing of the class names to auto load.
     * <p>
     * The returned String array will only contain the enabled class names
     * in the List.
     * </p>
     * 
     * @return String array
     */
    String[] getClassNames() {
        ArrayList listOfEnabledStartupClasses = new ArrayList();

        StartupClass next;
        for (int i = 0; i < startupClass.size(); i++) {
            next = (StartupClass) startupClass.get(i);
            // Disabled entries and entries without a name are skipped. Example: A enabled, B
            // disabled and C enabled give {"A", "C"}.
            if (next.isEnabled() && next.className != null) {
                listOfEnabledStartupClasses.add(next.className);
            }
        }

        // Sized to the enabled count, so an empty or all-disabled set gives a zero-length array,
        // never null.
        String[] enabledClassNames = new String[listOfEnabledStartupClasses
            .size()];

        for (int i = 0; i < enabledClassNames.length; i++) {
            enabledClassNames[i] = (String) listOfEnabledStartupClasses
                .get(i);
        }

        return enabledClassNames;
    }// End method getClassNames

}// End class StartupClassSet
