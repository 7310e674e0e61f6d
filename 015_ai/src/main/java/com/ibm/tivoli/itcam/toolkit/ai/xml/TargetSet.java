package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.Vector;

/**
 * Class selections for a special processing component. A class applies if any selection matches.
 * Unlike WeaveFilterSet, the list is not sorted.
 */
class TargetSet implements XMLParser.ParsableObject {
    public static final String ID = "@(#)35 1.2.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/TargetSet.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:37";

    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.TargetSet";

    public static final String MAINT = "@(#) 150689,189922";

    private static final ITraceLogger traceLogger = ProxyLogger
        .getTraceLogger(TRACE_LOGGER);

    /** Copyright notice */
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    /** Listing of ClassSelection objects */
    public Vector selectClass = new Vector();

    /**
     * 
     * @see com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject#prepare()
     */
    public void prepare() throws Exception {
        // Elements must be ClassSelection objects, or the cast throws. The first failing prepare
        // stops the rest.
        for (int i = 0; i < selectClass.size(); i++) {
            ClassSelection next = (ClassSelection) selectClass.get(i);
            next.prepare();
        }// End looping through members
    }

    /**
     * Indicates the type of the object that this vector will contain
     * 
     * @return String class name
     */
    public String getselectClassClassName() {
        return "com.ibm.tivoli.itcam.toolkit.ai.xml.ClassSelection";
    }// End method getselectClassClassName

    /**
     * Class filter based on this object.
     * <p>
     * The class applies if any of the class selections says it should be
     * modified.
     * </p>
     * 
     * @param className
     *                Full name of the class to check
     * @param classBytes
     *                Byte array of the class. Can be null if we don't have
     *                it.
     * @param classLoader
     *                Pointer to the class loader that has the class. Can
     *                be null if we don't have it.
     * @param classType
     *                Type of class. Will be null if unknown.
     * 
     * @return boolean true if this matched and should therefore, be
     *         instrumented.
     */
    boolean doesItApply(String className, byte[] classBytes,
        ClassLoader classLoader, String classType) {
        boolean bReturn = false;

        // Stops at the first matching selection. An empty set never applies.
        for (int i = 0; i < selectClass.size(); i++) {
            ClassSelection next = (ClassSelection) selectClass.get(i);
            if (next.shouldClassBeModified(className, classBytes,
                classLoader, classType)) {
                bReturn = true;
                break;
            }
        }

        return bReturn;
    }// End method doesItApply

    /**
     * Determine if the passed object is equal to this one. true if the
     * passed object is of the same type.
     * 
     * @return boolean true if the passed object is equal to this
     */
    public boolean equals(Object o) {
        // Every TargetSet equals every other, whatever selections it holds.
        return (o instanceof TargetSet) ? true : false;
    }// End method equals

}// End class TargetSet
