package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.ISortableTag;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Vector that can be reordered by ISortableTag priority, lowest first. Elements are only reordered
 * when sort is called.
 */
public class SortableList extends Vector {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    public static final String ID = "@(#)27 1.1.2.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/SortableList.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:44:12";

    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.SortableList";

    public static final String MAINT = "@(#) 158408,180473,189922";

    private static final ITraceLogger traceLogger = ProxyLogger
        .getTraceLogger(TRACE_LOGGER);

    /** Default priority value */
    private static final int DEFAULT_PRIORITY = 5;

    /**
     * Default ctor for a Vector.
     */
    public SortableList() {
        super();
    }

    /**
     * Sorts, if necessary, the vector based on the
     * ISortableTag.getPriority() method. Lowest to highest.
     * Will use 5 as the default priority.
     */
    public void sort() {
        sort(DEFAULT_PRIORITY);
    }

    /**
     * Sorts, if necessary, the vector based on the
     * ISortableTag.getPriority() method.
     * 
     * @param defaultPriority
     *                Default value of priority. Comparisons will be done
     *                on what the object returns as a priority value.
     */
    public void sort(final int defaultPriority) {
        // Collections.sort is stable, so elements with equal priority keep the order they were
        // added in.
        Collections.sort(this, new Comparator() {
            /**
             * Core sort method.
             * 
             * @param o1
             *                First object to compare
             * @param o2
             *                Second object to compare.
             * 
             * @return -1 if first is lower than second, 1 if first is
             *                 greater than second and 0 if they're equal
             */
            public int compare(Object o1, Object o2) {
                // Elements that do not implement ISortableTag sort as if they had defaultPriority.
                // With the default of 5, such an element goes after priority 3 and before priority
                // 7.
                int prio1 = defaultPriority;
                int prio2 = defaultPriority;

                // Pull out priorities from the first and second
                // objects. If these fail or they don't implement the
                // proper interface, then just use the defaults.
                try {
                    if (o1 instanceof ISortableTag) {
                        ISortableTag ist1 = (ISortableTag) o1;
                        prio1 = ist1.getPriority();
                    }
                    if (o2 instanceof ISortableTag) {
                        ISortableTag ist2 = (ISortableTag) o2;
                        prio2 = ist2.getPriority();
                    }
                } catch (Throwable t) {
                    if (traceLogger.isLogging(LogLevel.ERROR)) {
                        traceLogger.exception(LogLevel.ERROR, this,
                            "sort(final int defaultPriority)", t);
                    }
                }
                // Priorities are compared rather than subtracted, so extreme values cannot
                // overflow and flip the sign. The -1 stands when prio1 is lower.
                int iReturn = -1;
                // Decide what value to return based on the
                // comparison of priorities
                if (prio1 == prio2) {
                    iReturn = 0;
                } else if (prio1 > prio2) {
                    iReturn = 1;
                }
                return iReturn;
            }
        });
    }
}
