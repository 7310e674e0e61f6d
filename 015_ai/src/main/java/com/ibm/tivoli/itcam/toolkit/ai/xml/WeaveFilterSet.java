package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

/**
 * Class that will configure which classes should be weaved for BCI.
 * <p>
 * Holds the class selections parsed from the XML file, sorted by
 * priority.
 * </p>
 */
class WeaveFilterSet implements XMLParser.ParsableObject {
    public static final String ID = "@(#)36 1.4.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/WeaveFilterSet.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:39";

    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.WeaveFilterSet";

    public static final String MAINT = "@(#) 150689,158408,160307,189922";

    private static final ITraceLogger traceLogger = ProxyLogger
        .getTraceLogger(TRACE_LOGGER);

    /** Copyright notice */
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    /** Listing of ClassSelection objects */
    public SortableList selectClass = new SortableList();

    /**
     * Callback method after all members have their data set. Prepares
     * each selection, then sorts them by priority.
     * 
     * @see com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject#prepare()
     */
    public void prepare() throws Exception {
        // Sorting happens only after every selection has prepared without error, so a failure
        // leaves the list in parsed order.
        for (int i = 0; i < selectClass.size(); i++) {
            ClassSelection next = (ClassSelection) selectClass.get(i);
            next.prepare();
        }// End looping through members
        // Sorts lowest priority first, and entries without a priority count as 5. The sort is
        // stable, so equal priorities keep their XML order. The first-match loops below depend on
        // this order.
        selectClass.sort();
    }// End method prepare

    /**
     * Indicates the type of the object that this vector will contain
     * 
     * @return String class name
     */
    public String getselectClassClassName() {
        return "com.ibm.tivoli.itcam.toolkit.ai.xml.ClassSelection";
    }// End method getselectClassClassName

    /**
     * Determine if the passed object is equal to this one. true if the
     * passed object is of the same type.
     * 
     * @return boolean true if the passed object is equal to this
     */
    public boolean equals(Object obj) {
        // Every WeaveFilterSet equals every other, whatever selections it holds.
        return (obj instanceof WeaveFilterSet) ? true : false;
    }// End method equals

    /**
     * Determines if the class should be modified.
     * <p>
     * First found wins.
     * </p>
     * 
     * @param loadedClass
     *                Information about the class being loaded
     * @param classType
     *                Type of the class being checked. May be null if the
     *                type could not be determined.
     * @param newClassType
     *                Buffer passed on to each class selection.
     * @return boolean true if the specified class should be instrumented.
     */
    boolean shouldClassBeModified(IClassInfo loadedClass,
        String classType, StringBuffer newClassType) {
        boolean bReturn = false;

        // Selections are asked in priority order, and the first match ends the loop. Later
        // selections never see the class or the newClassType buffer.
        for (int i = 0; i < selectClass.size(); i++) {
            ClassSelection cfb = (ClassSelection) selectClass.get(i);

            if (cfb.shouldClassBeModified(loadedClass, classType,
                newClassType)) {
                bReturn = true;
                // We're done
                break;
            }// End if statement that the class matches a selection
        }// End for loop through selections

        return bReturn;
    }// End method shouldClassBeModified

    /**
     * Determines if the class should be modified.
     * <p>
     * First found wins.
     * </p>
     * 
     * @param className
     *                Full name of the class being load
     * @param classBytes
     *                Array of bytes that are the class
     * @param classLoader
     *                Load doing the loading
     * @param type
     *                Type of the class being checked which is the factory
     *                key. May be null.
     * @return boolean true if the specified class should be instrumented.
     */
    boolean shouldClassBeModified(String className, byte[] classBytes,
        ClassLoader classLoader, String type) {
        // Same first-match rule without the buffer. An empty list always gives false.
        boolean bReturn = false;

        for (int i = 0; i < selectClass.size(); i++) {
            ClassSelection cfb = (ClassSelection) selectClass.get(i);

            if (cfb.shouldClassBeModified(className, classBytes,
                classLoader, type)) {
                bReturn = true;
                // We're done
                break;
            }// End if statement that the class matches a selection
        }// End for loop through selections

        return bReturn;
    }// End method shouldClassBeModified

}// end class WeaveFilterSet
